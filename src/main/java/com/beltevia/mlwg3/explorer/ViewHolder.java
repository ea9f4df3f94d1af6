/*
 * Holds one explorer item's icon, thumbnail, name and date views, plus the ItemKey it shows, tied
 * to its fragment.
 */
package com.beltevia.mlwg3.explorer;

import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.files.ItemKey;
import com.beltevia.mlwg3.photo.RecyclingImageView;

final class ViewHolder
{
  final FileExplorerFragment fragment;
  ImageView selectIcon;
  ImageView typeIcon;
  RecyclingImageView thumbnail;
  TextView nameView;
  TextView dateView;
  ItemKey item;

  ViewHolder(FileExplorerFragment fragment)
  {
    this.fragment = fragment;
  }
}
