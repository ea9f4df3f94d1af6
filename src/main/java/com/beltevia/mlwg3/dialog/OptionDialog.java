/*
 * Shows a list of OptionItem choices with check-box icons, in single-select or multi-select mode.
 * setItems copies the choices and makes sure one is checked. createContentView sizes the list to
 * fit the screen and attaches an adapter and a click listener. toggleItem keeps the checked flags
 * and the visible icons in step when a row is tapped. items is shared by all three, so it must be
 * filled before the view is created or the list height will be wrong.
 */
package com.beltevia.mlwg3.dialog;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.view.DialogButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OptionDialog
  extends MessageDialog
{
  protected ListView listView;
  private OptionListAdapter adapter;
  /**
   * Package-private. setItems replaces the contents of this same list object rather than swapping
   * in a new list.
   */
  List<OptionItem> items = new ArrayList();
  public boolean multiSelect = false;
  
  // Toggles the tapped item; in single-select mode all other items are cleared.
  static void toggleItem(OptionDialog dialog, View view, int position)
  {
    int childIndex = 0;
    OptionItem item = dialog.items.get(position);
    // In single-select mode, tapping the row that is already checked does nothing, so one item
    // always stays checked. In multi-select mode every tap flips the row.
    if ((dialog.multiSelect) || (!item.checked))
    {
      item.checked = !item.checked;
      // The tapped row's icon is updated directly through its view holder rather than by
      // refreshing the adapter.
      OptionViewHolder holder = (OptionViewHolder)view.getTag();
      if (item.checked) {
        holder.icon.setImageResource(R.drawable.b_8_select_box_select);
      } else {
        holder.icon.setImageResource(R.drawable.b_8_select_box);
      }
      if (!dialog.multiSelect)
      {
        // Clears the flag on every other item, including rows scrolled out of view.
        for (int i = 0; i < dialog.items.size(); i++)
        {
          OptionItem other = dialog.items.get(i);
          if (other != item) {
            other.checked = false;
          }
        }
        // Only rows currently attached to the ListView are redrawn here. For other rows, only the
        // flags cleared above change.
        for (; childIndex < dialog.listView.getChildCount(); childIndex++)
        {
          View child = dialog.listView.getChildAt(childIndex);
          if (child != view) {
            ((OptionViewHolder)child.getTag()).icon.setImageResource(R.drawable.b_8_select_box);
          }
        }
      }
    }
  }
  
  @Override
  protected final View createContentView(LayoutInflater inflater)
  {
    View view = inflater.inflate(R.layout.dialog_list, null);
    this.iconView = ((ImageView)view.findViewById(R.id.dlg_icon));
    this.titleView = ((TextView)view.findViewById(R.id.dlg_title));
    this.messageView = ((TextView)view.findViewById(R.id.dlg_message));
    this.borderView = view.findViewById(R.id.dlg_border2);
    this.cancelButton = ((DialogButton)view.findViewById(R.id.dlg_cancel));
    this.okButton = ((DialogButton)view.findViewById(R.id.dlg_ok));
    this.buttonPanel = view.findViewById(R.id.dlg_button_panel);
    this.listView = ((ListView)view.findViewById(R.id.dlg_list));
    if (this.iconRes > 0) {
      this.iconView.setImageResource(this.iconRes);
    } else {
      this.iconView.setVisibility(View.GONE);
    }
    this.titleView.setText(this.title);
    if (TextUtils.isEmpty(this.title)) {
      this.titleView.setVisibility(View.GONE);
    }
    this.messageView.setText(this.message);
    if (TextUtils.isEmpty(this.message)) {
      this.messageView.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(this.cancelText)) {
      this.cancelButton.setText(this.cancelText);
    }
    if (!TextUtils.isEmpty(this.okText)) {
      this.okButton.setText(this.okText);
    }
    if ((this.cancelHidden) && (this.okHidden))
    {
      this.buttonPanel.setVisibility(View.GONE);
    }
    else
    {
      if (this.cancelHidden)
      {
        this.cancelButton.setVisibility(View.GONE);
        this.borderView.setVisibility(View.GONE);
      }
      if (this.okHidden)
      {
        this.okButton.setVisibility(View.GONE);
        this.borderView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.cancelButton.setLayoutParams(params);
      }
    }
    this.cancelButton.setOnClickListener(new OptionCancelListener(this));
    this.okButton.setOnClickListener(new OptionSubmitListener(this));
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    WindowManager windowManager = getActivity().getWindowManager();
    Point point = new Point();
    windowManager.getDefaultDisplay().getSize(point);
    // The number of rows that fit is the screen height minus 175 scaled pixels, divided by a
    // 50-scaled-pixel row height. For example, 1920 px at a scaled density of 3.0 gives (1920 -
    // 525) / 150 = 9.3, which truncates to 9.
    int maxRows = (int)((int)(point.y - 175.0F * displayMetrics.scaledDensity) / (displayMetrics.scaledDensity * 50.0F));
    // With fewer items than that, the list is exactly as tall as its items: 5 items at density 3.0
    // give 750 px. Otherwise the height is capped at maxRows rows.
    if (maxRows > this.items.size())
    {
      ViewGroup.LayoutParams layoutParams = this.listView.getLayoutParams();
      layoutParams.height = (int)(displayMetrics.scaledDensity * 50.0F * this.items.size());
      this.listView.setLayoutParams(layoutParams);
    }
    else
    {
      ViewGroup.LayoutParams layoutParams = this.listView.getLayoutParams();
      layoutParams.height = (int)(displayMetrics.scaledDensity * 50.0F * maxRows);
      this.listView.setLayoutParams(layoutParams);
    }
    this.adapter = new OptionListAdapter(this, getContext());
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new OptionItemClickListener(this));
    return view;
  }
  
  public final void setItems(List<OptionItem> list)
  {
    this.items.clear();
    this.items.addAll(list);
    Iterator<OptionItem> iterator = this.items.iterator();
    boolean noneChecked = true;
    while (iterator.hasNext())
    {
      if (iterator.next().checked)
      {
        noneChecked = false;
        break;
      }
    }
    // An empty list stays empty. If no incoming item is checked, the first one is checked so that
    // single-select starts with a choice. Items that arrive already checked are left as they are,
    // even if several are checked.
    if ((noneChecked) && (this.items.size() > 0)) {
      this.items.get(0).checked = true;
    }
  }
}
