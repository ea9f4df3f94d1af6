package com.beltevia.mlwg3.explorer;

/**
 * Receives the tapped MenuListItemView together with an int from the caller.
 */
public interface MenuItemClickListener {
    void onMenuItemClick(MenuListItemView menuListItemView, int i);
}
