/*
 * Forwards a menu item click and its flags to FileExplorerFragment.onMenuOptionSelected, using the
 * fragment held by the owning FileExplorerAdapter.
 */
package com.beltevia.mlwg3.explorer;

final class MenuItemActionAdapter implements MenuItemClickListener {
    final FileExplorerAdapter owner;

    MenuItemActionAdapter(final FileExplorerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onMenuItemClick(final MenuListItemView view, final int flags) {
        FileExplorerFragment.onMenuOptionSelected(this.owner.fragment, view, flags);
    }
}
