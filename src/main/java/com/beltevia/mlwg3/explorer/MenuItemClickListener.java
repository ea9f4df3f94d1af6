package com.beltevia.mlwg3.explorer;

/**
 * Receives the tapped MenuListItemView together with the action flag of the tapped menu button.
 */
public interface MenuItemClickListener {
    void onMenuItemClick(MenuListItemView menuListItemView, int action);
}
