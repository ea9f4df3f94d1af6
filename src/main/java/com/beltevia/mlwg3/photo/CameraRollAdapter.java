/*
 * Supplies the camera roll grid's cells, each showing a thumbnail of the MediaItem at that
 * position. In select mode a cell also shows a check or uncheck mark. getView reuses cells through
 * a ViewHolder stored as the view's tag and sizes each cell to the grid's column width and row
 * height. It then starts a thumbnail load by the item's store id. The adapter reads the fragment's
 * items, selectMode and albumGrid directly on every bind.
 */
package com.beltevia.mlwg3.photo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltevia.mlwg3.R;

/**
 * Grid adapter over the fragment's items. The cell count always equals that list's size.
 */
final class CameraRollAdapter extends BaseAdapter {

    CameraRollAdapter(CameraRollAlbumFragment cameraRollAlbumFragment, byte b) {
        this.fragment = cameraRollAlbumFragment;
    }

    @Override
    public final int getCount() {
        return fragment.items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns null for any position; getView reads the item from fragment.items by position
        // instead.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when there is no recycled view to reuse. Its ViewHolder is
        // stored as the tag so later binds can skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(fragment.getContext(), R.layout.list_item_camera_roll, null); 
            ViewHolder viewHolder = new ViewHolder(fragment);                        
            viewHolder.item = CameraRollAlbumFragment.selectionItemAt(position);                    
            viewHolder.imageView = (RecyclingImageView) convertView.findViewById(R.id.list_item_icon);
            viewHolder.actionView = (ImageView) convertView.findViewById(R.id.list_item_action);            
            convertView.setTag(viewHolder);            
        }
        // A freshly inflated cell can have no layout params, so MATCH_PARENT by WRAP_CONTENT
        // params are created, and the size check below then overwrites both values.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        // Layout params are reset only when the size differs, so a cell already sized, say 240 by
        // 240 on a grid with 240 wide columns and 240 high rows, is not laid out again.
        if (params.height != fragment.albumGrid.rowHeight || params.width != fragment.albumGrid.getColumnWidth()) {
            params.width = fragment.albumGrid.getColumnWidth();
            params.height = fragment.albumGrid.rowHeight;
            convertView.setLayoutParams(params);            
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final MediaItem mediaItem = (MediaItem) fragment.items.get(position);
        // The placeholder is shown with FIT_CENTER until the thumbnail arrives; CENTER_CROP is
        // passed along as the scale type for the loaded image.
        viewHolder.imageView.setImageResource(R.drawable.b_3_1_4_file_image);
        viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewHolder.imageView.loadResource(mediaItem.id, ImageView.ScaleType.CENTER_CROP);

        // The mark reflects the selection at bind time, so the grid must be rebound, for example
        // through notifyDataSetChanged, for a change to show.
        if (fragment.selectMode) {
            viewHolder.actionView.setVisibility(View.VISIBLE);
            if (CameraRollAlbumFragment.isItemSelected(fragment, CameraRollAlbumFragment.selectionItemAt(position))) {
                viewHolder.actionView.setImageResource(R.drawable.b_3_check);
            } else {
                viewHolder.actionView.setImageResource(R.drawable.b_3_uncheck);
            }
        } else {
            viewHolder.actionView.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    final CameraRollAlbumFragment fragment;
}
