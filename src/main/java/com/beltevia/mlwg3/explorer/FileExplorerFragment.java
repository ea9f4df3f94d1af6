/*
 * Browses folders on the phone or a network share, lists music or videos, shows search results, or
 * picks a backup, restore, copy or move destination, all in one fragment whose mode is read from
 * bit flags in fileType on every call. The constructor fixes location and the fragment tag.
 * onCreateView builds the views once and caches them, and onResume registers listeners, rebuilds
 * the toolbar through setSelectionMode and calls initViews, which fills mediaItems directly or
 * starts FileListTask for local folders. Taps and swipe menus go through onItemClicked and
 * onMenuOptionSelected. Both work on selectedKeys, which hold list positions that getItem and
 * getUri resolve against whichever list the current mode uses. FileActionManager reports back
 * through onResult with codes 100, 101 and 102.
 */
package com.beltevia.mlwg3.explorer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.backup.BackupManager;
import com.beltevia.mlwg3.dialog.FavorDialog;
import com.beltevia.mlwg3.dialog.OptionDialog;
import com.beltevia.mlwg3.dialog.OptionItem;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.FileType;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.files.ItemKey;
import com.beltevia.mlwg3.files.MediaItem;
import com.beltevia.mlwg3.files.NetworkConfig;
import com.beltevia.mlwg3.files.SortMode;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.fileops.ActionType;
import com.beltevia.mlwg3.fileops.ResultCallback;
import com.beltevia.mlwg3.fileops.TransferMode;
import com.beltevia.mlwg3.fileops.TransferState;
import com.beltevia.video.media.MediaLibrary;
import com.beltevia.video.media.MediaListener;
import com.beltevia.video.media.VideoFragment;
import com.beltevia.mlwg3.music.AudioPlayer;
import com.beltevia.mlwg3.music.MusicFragment;
import com.beltevia.mlwg3.photo.CameraRollAlbumFragment;
import com.beltevia.mlwg3.photo.PhotoItem;
import com.beltevia.mlwg3.photo.PhotoFragment;
import com.beltevia.mlwg3.view.BarButton;
import com.beltevia.mlwg3.view.BaseFragment;
import com.beltevia.mlwg3.view.GadgetActions;
import com.beltevia.mlwg3.view.GadgetView;
import com.beltevia.mlwg3.view.MusicFilterBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * One fragment serves several modes chosen by bit flags in fileType: 2 is a picker, 4 lists
 * videos, 8 lists music, 65536 shows search results, and otherwise it browses a folder. In
 * a picker, 16, 32 and 64 pick a backup location, 256, 512 and 1024 pick a restore source, and
 * 4096 saves or skips the choice without calling BackupManager.
 */
@SuppressLint("ValidFragment")
public class FileExplorerFragment extends BaseFragment implements ResultCallback, MediaListener, GadgetActions {
    /**
     * Inflated only for pickers in onCreateView; onResume adds it to the shared footerContent and
     * onPause removes it again, so only the visible picker owns the footer.
     */
    private View pickerView;
    private TextView storageUsageText;
    private View storageUsageLayout;
    private ProgressBar storageProgress;
    /**
     * Bit flags tested with FileUtils.hasFlag; isPicker, isMediaMode and isSearchMode read it on
     * each call, so changing it also changes which list getItem reads from.
     */
    public int fileType;
    SwipeGridView fileList;
    /**
     * Set by the constructor only outside media mode, so a music or video fragment keeps it null.
     */
    public Uri location;
    /**
     * Lists by mode: items holds local folder entries, mediaItems the music or video list, and
     * searchResults the search matches.
     */
    List<FileEntry> recursiveItems = new ArrayList();
    List<FileEntry> items = new ArrayList();
    List<com.beltevia.video.media.MediaItem> mediaItems = new ArrayList();
    List<Object> searchResults = new ArrayList();
    private List<View> selectionButtons = new ArrayList();
    /**
     * Each key is a position in the list getItem reads, kept in the order items were selected;
     * applySortOrder rewrites them after sorting so they follow their items.
     */
    List<ItemKey> selectedKeys = new ArrayList();
    FileExplorerAdapter adapter;
    boolean selectionMode;
    Handler handler = new FileExplorerHandler(this);
    /**
     * Set true just before FileListTask starts and cleared by onListLoaded, so initViews cannot
     * start a second listing while one is running.
     */
    boolean loading = false;
    Button confirmButton;
    /**
     * Set by startSearch when it starts a SearchTask and cleared by onSearchDone; while true, new
     * queries only go into searchQueries.
     */
    boolean searching;
    /**
     * Also used as its own lock, since startSearch adds queries on the UI thread while SearchTask
     * works in the background.
     */
    List<String> searchQueries = new ArrayList();
    EditText searchText;
    View searchSection;
    ImageButton searchButton;
    MusicFilterBar filterBar;
    private LinearLayout navLeft;
    private LinearLayout navCenter;
    private LinearLayout navRight;
    private ImageView navBack;
    private TextView navTitle;
    private GadgetView gadgetView;
    private LinearLayout gadgetContainer;

    public FileExplorerFragment(Uri location, int fileType) {
        this.fileType = fileType;
        if (!isMediaMode()) {
            if (location == null) {
                NetworkConfig configNetwork = BackupSettings.getInstance().getNetwork();
                if (null == configNetwork)
                    location = Uri.parse("cifs://127.0.1.2/");
                else
                    location = Uri.parse("cifs://" + configNetwork.getShareHost() + "/");
            }
            this.location = location;
        }
        // The video flag is tested before the music flag, so a value with both gets the video tag.
        // Media modes never reach the location branches, so the null location there is never read.
        String tag = FileUtils.hasFlag(this.fileType, 4) ? "FileExplorerFragment.VIDEO" : FileUtils.hasFlag(this.fileType, 8) ? "FileExplorerFragment.AUDIO" : isPicker() ? "PICKER:" + this.location.toString() : this.location.toString();
        setTag(tag);
    }

    /**
     * Wraps a list position; every selection and lookup in this class identifies items by such
     * positions rather than by the items themselves.
     */
    public static ItemKey keyAt(int index) {
        return new ItemKey(index);
    }

    static void hideSearchSection(FileExplorerFragment fragment) {
        // Search mode never hides the box, and the visibility check skips redundant changes.
        if (!fragment.isSearchMode() && fragment.searchSection.getVisibility() == View.VISIBLE) {
            fragment.searchSection.setVisibility(View.GONE);
        }
    }

    // Toggles the item's selection in selection mode, otherwise opens the folder or file.
    static void onItemClicked(FileExplorerFragment fragment, int position) {
        ViewHolder holder = null;
        int startIndex = 0;
        // A fresh key is compared with stored keys through equals, so isSelected and the removal
        // loop below match by value.
        ItemKey key = keyAt(position);
        if (fragment.selectionMode) {
            boolean wasSelected = fragment.isSelected(key);
            // Removes only the first matching key, then stops, so the list is not changed while it
            // is still being walked.
            if (wasSelected) {
                for (int i = 0; i < fragment.selectedKeys.size(); i++) {
                    if (fragment.selectedKeys.get(i).equals(key)) {
                        fragment.selectedKeys.remove(i);
                        break;
                    }
                }
            } else {
                fragment.selectedKeys.add(key);
            }
            boolean checked = !wasSelected;
            // Looks for the visible row whose holder points at this key and redraws just that
            // row's check icon and background; a row that is off screen is not touched here.
            for (int i = 0; i < fragment.fileList.getChildCount(); i++) {
                View child = fragment.fileList.getChildAt(i);
                ViewHolder candidate = null;
                if (child instanceof FileGridItemView) {
                    candidate = (ViewHolder) ((FileGridItemView) child).holder;
                }
                if (child instanceof FileListItemView) {
                    candidate = (ViewHolder) ((FileListItemView) child).holder;
                }
                if (candidate != null && key.equals(candidate.item)) {
                    holder = candidate;
                    break;
                }
            }
            if (holder != null) {
                // Walks up from the icon to the enclosing MenuListItemView so the tint covers the
                // whole row. Alpha 30 of 255 is roughly a 12 percent black shade.
                View parent = (View) holder.selectIcon.getParent();
                while (parent != null && !(parent instanceof MenuListItemView)) {
                    parent = (View) parent.getParent();
                }
                if (checked) {
                    holder.selectIcon.setImageResource(R.drawable.b_3_check);
                    parent.setBackgroundColor(Color.argb(30, 0, 0, 0));
                } else {
                    holder.selectIcon.setImageResource(R.drawable.b_3_uncheck);
                    parent.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            fragment.updateButtons();
            return;
        }
        Uri uri = fragment.getUri(key);
        List<Uri> uris = new ArrayList<>();
        // Builds the uri of every item in adapter order; the file branch below picks from it the
        // files of the tapped type for the playlist or photo list.
        int count = fragment.adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (fragment.isMediaMode()) {
                uris.add(((com.beltevia.video.media.MediaItem) fragment.getItem(keyAt(i))).uri);
            } else {
                FileEntry entry = (FileEntry) fragment.getItem(keyAt(i));
                if (fragment.isSearchMode()) {
                    uris.add(BackupSettings.resolveEntryUri(fragment.searchRoot(), entry));
                } else {
                    uris.add(BackupSettings.resolveEntryUri(fragment.location, entry));
                }
            }
        }
        // A trailing slash marks a directory. Search results open their folders as plain browsing
        // (type 1). Otherwise the child inherits fileType, so picker and restore flags carry down
        // the tree.
        if (uri.toString().endsWith("/")) {
            int childType = fragment.isSearchMode() ? 1 : fragment.fileType;
            // Disables OK on this fragment before going deeper, so after coming back a contacts or
            // calendar restore needs a matching file tapped again.
            if (FileUtils.hasFlag(fragment.fileType, 512) || FileUtils.hasFlag(fragment.fileType, 1024)) {
                fragment.confirmButton.setEnabled(false);
            }
            fragment.navigateTo(new FileExplorerFragment(uri, childType));
        } else {
            // The file type is decided only from the last path segment, the file name.
            FileType type = BackupSettings.getFileType(uri.getLastPathSegment());
            // In a contacts restore picker, tapping a contacts file makes it the only selection
            // and enables OK; confirmPicker then restores from that single uri. Tapping any other
            // file leaves the selection as it was.
            if (FileUtils.hasFlag(fragment.fileType, 512) && type == FileType.Contacts) {
                fragment.confirmButton.setEnabled(true);
                fragment.selectedKeys.clear();
                fragment.selectedKeys.add(key);
            }
            // Same rule for a calendar restore picker and calendar files.
            if (FileUtils.hasFlag(fragment.fileType, 1024) && type == FileType.Calendar) {
                fragment.confirmButton.setEnabled(true);
                fragment.selectedKeys.clear();
                fragment.selectedKeys.add(key);
            }
            // Pickers never open files; only browsing, media and search lists do.
            if (!fragment.isPicker()) {
                List<Uri> sameType = new ArrayList<>();
                int index = 0;
                // Keeps the non-directory uris of the tapped type and records where the tapped one
                // lands among them. For [a/, x.mp3, y.jpg, z.mp3] and a tap on z.mp3, sameType is
                // [x.mp3, z.mp3] and startIndex is 1. If the same uri appears twice, the last
                // match wins.
                for (Uri candidate : uris) {
                    if (!candidate.toString().endsWith("/") && type == BackupSettings.getFileType(candidate.getLastPathSegment())) {
                        sameType.add(candidate);
                        startIndex = TextUtils.equals(candidate.toString(), uri.toString()) ? index : startIndex;
                        index++;
                    }
                }
                // Audio hands the whole same-type list to the shared AudioPlayer before opening
                // MusicFragment. Video opens only the tapped uri. Pictures become a PhotoItem list
                // that starts at the tapped one.
                if (type == FileType.Audio) {
                    AudioPlayer.getInstance().setPlaylist(sameType, startIndex);
                    fragment.navigateTo(new MusicFragment());
                } else if (type == FileType.Video) {
                    VideoFragment videoFragment = new VideoFragment();
                    videoFragment.setVideoUri(uri);
                    fragment.navigateTo(videoFragment);
                } else if (type == FileType.Picture) {
                    List<PhotoItem> photos = new ArrayList<>();
                    for (Uri candidate : sameType) {
                        photos.add(new PhotoItem(candidate));
                    }
                    PhotoFragment photoFragment = new PhotoFragment();
                    photoFragment.setPhotos(photos, startIndex);
                    fragment.navigateTo(photoFragment);
                } else if (type != FileType.Apk && type != FileType.PDF
                        && type != FileType.Word && type != FileType.Excel
                        && type != FileType.PowerPoint && type != FileType.Text
                        && type != FileType.Html && type != FileType.Zip) {
                    FileInfoFragment infoFragment = new FileInfoFragment();
                    infoFragment.setFileUri(uri);
                    fragment.navigateTo(infoFragment);
                } else {
                    FileActionManager.getInstance().openInFragment(uri, fragment, ActionType.OPEN);
                }
            }
        }
    }

    // Runs the action chosen from an item's swipe menu on that item alone.
    static void onMenuOptionSelected(FileExplorerFragment fragment, MenuListItemView view, int option) {
        ViewHolder holder = (ViewHolder) view.holder;
        // The row's own key replaces the whole selection, so the shared share, copy, move and
        // delete methods, which read getSelectedUris, act on this one item and any earlier
        // multi-selection is lost.
        fragment.selectedKeys.clear();
        fragment.selectedKeys.add(holder.item);
        // Option values are compared for equality, so only a single value runs an action; a
        // combined value such as 3 runs none of these.
        if (option == 1) {
            fragment.shareSelected();
        }
        if (option == 2) {
            fragment.copySelected();
        }
        if (option == 4) {
            fragment.moveSelected();
        }
        if (option == 8) {
            fragment.deleteSelected();
        }
        if (option == 16) {
            List<Uri> uris = fragment.getSelectedUris();
            if (uris.size() == 1) {
                FileActionManager.getInstance();
                FileActionManager.showFileInfo(uris.get(0), fragment);
            }
        }
        // Both 256 and 512 toggle based on the current favourite state, not on which code arrived.
        // The row's swipeMenuFlags is then set to the opposite action for its next menu.
        if (option == 256 || option == 512) {
            List<Uri> uris = fragment.getSelectedUris();
            // Only the first uri is used. Since the selection was just set to one key, that is the
            // row's item.
            if (uris.size() != 0) {
                Uri first = uris.get(0);
                boolean wasFavorite = MediaLibrary.getInstance().isInPlaylist(first);
                if (wasFavorite) {
                    // Removes the first playlist entry whose string form matches, and breaks right
                    // after so the for-each loop never continues over the changed list.
                    for (Uri favorite : MediaLibrary.getInstance().getPlaylist()) {
                        if (TextUtils.equals(favorite.toString(), first.toString())) {
                            MediaLibrary.getInstance().getPlaylist().remove(favorite);
                            break;
                        }
                    }
                } else {
                    MediaLibrary.getInstance().getPlaylist().add(first);
                }
                // Turns the list position into a child index among the visible views. For example
                // position 12 with first visible position 10 gives child 2.
                int childIndex = fragment.selectedKeys.get(0).value - fragment.fileList.getFirstVisiblePosition();
                if (childIndex < fragment.fileList.getChildCount()) {
                    MenuListItemView child = (MenuListItemView) fragment.fileList.getChildAt(childIndex);
                    if (wasFavorite) {
                        child.swipeMenuFlags = 256;
                    } else {
                        child.swipeMenuFlags = 512;
                    }
                }
                // The playlist is saved after every toggle, not batched.
                MediaLibrary.getInstance().savePlaylist();
                // When filterBar.selected is false, the tapped item is taken out of mediaItems and
                // the list redrawn, whether it was just added to or removed from the playlist.
                if (!fragment.filterBar.selected) {
                    for (com.beltevia.video.media.MediaItem item : fragment.mediaItems) {
                        if (TextUtils.equals(item.uri.toString(), first.toString())) {
                            fragment.mediaItems.remove(item);
                            break;
                        }
                    }
                    fragment.adapter.notifyDataSetChanged();
                }
                FavorDialog dialog = new FavorDialog();
                // Tells the dialog whether the item was removed from or added to the playlist.
                dialog.removed = wasFavorite;
                dialog.show(fragment.getFragmentManager(), "FavorDialog");
            }
        }
        // Every option closes the swipe menu, including unknown values that ran no action.
        view.closeMenu();
    }

    /**
     * Search results resolve against searchRoot. At the root each entry's tag holds its storage
     * MediaItem, whose uri is used as is.
     */
    private Uri getUri(ItemKey key) {
        Uri uri;
        if (isMediaMode()) {
            uri = ((com.beltevia.video.media.MediaItem) getItem(key)).uri;
        } else {
            FileEntry entry = (FileEntry) getItem(key);
            if (isSearchMode()) {
                uri = BackupSettings.resolveEntryUri(searchRoot(), entry);
            } else if (FileUtils.isRootUri(this.location)) {
                MediaItem storage = (MediaItem) entry.tag;
                uri = storage.uri;
            } else {
                uri = BackupSettings.resolveEntryUri(this.location, entry);
            }
        }
        return uri;
    }

    /**
     * Search names are relative to location on the drive (SmbConnection.listUri) and absolute
     * paths on the phone (FileUtils.collectFiles).
     */
    private Uri searchRoot() {
        return TextUtils.equals("file", this.location.getScheme()) ? Uri.parse("file:///") : this.location;
    }

    static void showSearchSection(FileExplorerFragment fragment) {
        // Shows the box only outside search mode and only when it is currently gone.
        if (!fragment.isSearchMode() && fragment.searchSection.getVisibility() == View.GONE) {
            fragment.searchSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Option numbers match the ids set in showSortDialog. An unknown number keeps the current
     * sortMode but still re-sorts. Selected keys are positions, so each follows its item.
     */
    static void applySortOrder(FileExplorerFragment fragment, int option) {
        // Captures the selected objects before sorting, because the keys are positions and go
        // stale once the lists are reordered.
        List<Object> chosen = new ArrayList<>();
        for (ItemKey key : fragment.selectedKeys) {
            chosen.add(fragment.getItem(key));
        }
        switch (option) {
            case 0:
                BackupSettings.getInstance().sortMode = SortMode.NAME;
                break;
            case 1:
                BackupSettings.getInstance().sortMode = SortMode.DATE;
                break;
            case 2:
                BackupSettings.getInstance().sortMode = SortMode.SIZE;
                break;
            case 3:
                BackupSettings.getInstance().sortMode = SortMode.TYPE;
                break;
            default:
                break;
        }
        // All four lists are sorted, so whichever one getItem reads is in the new order.
        // searchResults holds plain Objects and so uses FileComparator, while the other three use
        // their elements' natural ordering.
        Collections.sort(fragment.items);
        Collections.sort(fragment.recursiveItems);
        Collections.sort(fragment.mediaItems);
        Collections.sort(fragment.searchResults, new FileComparator(fragment));
        // For each new position, if its object was selected, the key in that same selection slot
        // is replaced. For example, a selection [0] on item "b" that sorts to position 1 becomes
        // [1]. indexOf uses equals, so equal items map to the first matching slot.
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            int index = chosen.indexOf(fragment.getItem(keyAt(i)));
            if (index >= 0) {
                fragment.selectedKeys.set(index, keyAt(i));
            }
        }
        fragment.adapter.notifyDataSetChanged();
    }

    /**
     * true gives auto-fit columns about 140 dp wide, and false gives a single column.
     * BackupSettings.layoutMode == 1 is the shared switch for this.
     */
    private void updateLayoutMode(boolean gridMode) {
        if (gridMode) {
            // Sizes are given in dp and converted with BackupSettings.scaleDensity; grid rows are
            // 136 dp tall, single-column rows 72 dp.
            this.fileList.rowHeight = BackupSettings.scaleDensity(136);
            this.fileList.targetColumnWidth = BackupSettings.scaleDensity(140);
            this.fileList.setNumColumns(GridView.AUTO_FIT);
        } else {
            this.fileList.rowHeight = BackupSettings.scaleDensity(72);
            this.fileList.setNumColumns(1);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * A linear scan with equals, so each call costs one pass over the selection.
     */
    final boolean isSelected(ItemKey key) {
        for (ItemKey selected : this.selectedKeys) {
            if (key.equals(selected)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception is swallowed, for example when getActivity returns null because the fragment
     * is detached.
     */
    static void clearCurrentFocus(FileExplorerFragment fragment) {
        try {
            View currentFocus = fragment.getActivity().getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Searching only happens in search mode. Queries are queued under the list's lock. While a
     * search runs, a new query is only queued and no second task starts.
     */
    static void startSearch(FileExplorerFragment fragment) {
        if (fragment.isSearchMode()) {
            // The query list is locked only while adding; the flag check and task start below run
            // on the calling thread without the lock.
            synchronized (fragment.searchQueries) {
                fragment.searchQueries.add(fragment.searchText.getText().toString());
            }
            if (!fragment.searching) {
                fragment.searching = true;
                fragment.showProgress();
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets the search run alongside other
                // AsyncTasks such as FileListTask instead of queuing behind them. Platforms
                // without executeOnExecutor fall back to execute.
                if (FileUtils.hasHoneycomb()) {
                    new SearchTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    new SearchTask(fragment).execute(new Void[0]);
                }
            }
        }
    }

    /**
     * Returns a fresh wrap-content params object on each call, so every button added to navRight
     * gets its own instance.
     */
    private LinearLayout.LayoutParams createButtonParams() {
        float scale = getResources().getDisplayMetrics().scaledDensity;
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Move and copy share startCopy, and only the state's mode tells them apart.
     */
    final void moveSelected() {
        TransferState state = new TransferState();
        // The selected uris are copied into the state now, so later selection changes do not alter
        // the transfer.
        state.mode = TransferMode.MOVE;
        for (Uri uri : getSelectedUris()) {
            state.getUris().add(uri);
        }
        FileActionManager.getInstance().startCopy(state, this);
    }

    final void deleteSelected() {
        // Passes the selected uris and the fragment manager, so the delete confirmation shows as a
        // dialog over this fragment.
        FileActionManager.getInstance().confirmDelete(getSelectedUris(), getFragmentManager());
    }

    final void copySelected() {
        TransferState state = new TransferState();
        state.mode = TransferMode.COPY;
        for (Uri uri : getSelectedUris()) {
            state.getUris().add(uri);
        }
        FileActionManager.getInstance().startCopy(state, this);
    }

    // Closes the picker, returns to the screen that opened it and hands over the chosen location.
    static void confirmPicker(FileExplorerFragment fragment) {
        if (fragment.isPicker()) {
            FragmentManager fragmentManager = fragment.getFragmentManager();
            // Walks the back stack from the top down. The first explorer that is not a picker has
            // its selection mode turned off and is popped back to. Any other fragment type except
            // CameraRollAlbumFragment ends the walk by popping back to it. A camera roll album has
            // select mode turned off and is popped back to, but the walk goes on. Flag 0 keeps the
            // named entry on the stack, and pops run later, so later iterations still read the old
            // entries.
            for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
                BaseFragment entry = (BaseFragment) fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(i)
                        .getName());
                if (entry instanceof FileExplorerFragment) {
                    FileExplorerFragment explorer = (FileExplorerFragment) entry;
                    if (!explorer.isPicker()) {
                        explorer.setSelectionMode(false);
                        fragmentManager.popBackStack(entry.tag, 0);
                        break;
                    }
                } else {
                    if (!(entry instanceof CameraRollAlbumFragment)) {
                        fragmentManager.popBackStack(entry.tag, 0);
                        break;
                    }
                    ((CameraRollAlbumFragment) entry).setSelectMode(false);
                    fragmentManager.popBackStack(entry.tag, 0);
                }
            }
            // The flags are tested in the order 16, 32, 64, 256, 512 and 1024, and the first match
            // returns. Backup flags save the chosen location to settings even with 4096; restore
            // flags save nothing. 4096 only skips the BackupManager call.
            if (FileUtils.hasFlag(fragment.fileType, 16)) {
                BackupSettings.getInstance().cameraRollUri = fragment.location;
                BackupSettings.save();
                if (!FileUtils.hasFlag(fragment.fileType, 4096)) {
                    BackupManager.getInstance().backupCamera(fragment.location);
                }
                return;
            }
            if (FileUtils.hasFlag(fragment.fileType, 32)) {
                BackupSettings.getInstance().contactUri = fragment.location;
                BackupSettings.save();
                if (!FileUtils.hasFlag(fragment.fileType, 4096)) {
                    BackupManager.getInstance().backupContacts(fragment.location);
                }
                return;
            }
            if (FileUtils.hasFlag(fragment.fileType, 64)) {
                BackupSettings.getInstance().calendarUri = fragment.location;
                BackupSettings.save();
                if (!FileUtils.hasFlag(fragment.fileType, 4096)) {
                    BackupManager.getInstance().backupCalendar(fragment.location);
                }
                return;
            }
            if (FileUtils.hasFlag(fragment.fileType, 256)) {
                if (!FileUtils.hasFlag(fragment.fileType, 4096)) {
                    BackupManager.getInstance().restoreCamera(fragment.location);
                }
                return;
            }
            if (FileUtils.hasFlag(fragment.fileType, 512)) {
                if (!FileUtils.hasFlag(fragment.fileType, 4096)) {
                    // Contacts and calendar restores use the single tapped file, not the folder;
                    // with any other selection count nothing is restored.
                    List<Uri> uris = fragment.getSelectedUris();
                    if (uris.size() == 1) {
                        BackupManager.getInstance().restoreContacts(uris.get(0));
                    }
                }
                return;
            }
            if (FileUtils.hasFlag(fragment.fileType, 1024)) {
                if (!FileUtils.hasFlag(fragment.fileType, 4096)) {
                    List<Uri> uris = fragment.getSelectedUris();
                    if (uris.size() == 1) {
                        BackupManager.getInstance().restoreCalendar(uris.get(0));
                    }
                }
                return;
            }
            // Without any backup or restore flag the picker is a copy or move destination: the
            // pending transfer gets this folder as its target and paste runs. pendingItem must
            // already be set by an earlier copy or move.
            FileActionManager.getInstance().pendingItem.uri = fragment.location;
            FileActionManager.getInstance().paste();
        }
    }

    final void shareSelected() {
        List<Uri> uris = getSelectedUris();
        // Only a single selection can be shared; otherwise nothing happens.
        if (uris.size() == 1) {
            Uri uri = uris.get(0);
            FileActionManager.getInstance().showShareDialog(uri, this);
        }
    }

    final void updateButtons() {
        // Tab indices follow the order selectionButtons is filled in setSelectionMode: 0 select
        // all, 1 cancel, 2 share, 3 copy, 4 move, 5 delete. Share needs exactly one item that is
        // not a directory, while copy, move and delete need at least one.
        if (this.selectedKeys.size() == 1) {
            Uri uri = getSelectedUris().get(0);
            this.footer.setTabEnabled(2, !uri.toString().endsWith("/"));
        } else {
            this.footer.setTabEnabled(2, false);
        }
        this.footer.setTabEnabled(3, this.selectedKeys.size() > 0);
        this.footer.setTabEnabled(4, this.selectedKeys.size() > 0);
        this.footer.setTabEnabled(5, this.selectedKeys.size() > 0);
    }

    /**
     * layoutMode is flipped between 0 and 1. Any other value counts as 0 and becomes 1.
     */
    static void toggleLayoutMode(FileExplorerFragment fragment) {
        if (BackupSettings.layoutMode == 1) {
            BackupSettings.layoutMode = 0;
        } else {
            BackupSettings.layoutMode = 1;
        }
        fragment.updateLayoutMode(BackupSettings.layoutMode == 1);
    }

    /**
     * Returns uris in selection order, resolved by getUri against the list the current mode uses.
     */
    final List<Uri> getSelectedUris() {
        List<Uri> results = new ArrayList();
        for (ItemKey key : this.selectedKeys) {
            results.add(getUri(key));
        }
        return results;
    }

    static void showNewFolderDialog(FileExplorerFragment fragment) {
        // The folder is created inside the current location; onResult code 100 then adds a
        // directory entry named after the returned uri's last segment.
        FileActionManager.getInstance().createFolder(fragment.location, fragment.getFragmentManager());
    }

    static void showSortDialog(FileExplorerFragment fragment) {
        OptionDialog dialog = new OptionDialog();
        dialog.title = BackupSettings.getString(R.string.sort);
        dialog.message = BackupSettings.getString(R.string.please_select_a_type_to_sort);
        List<OptionItem> options = new ArrayList<>();
        DialogSelectionListener listener = new DialogSelectionListener(fragment);
        // The ids 0 to 3 match the cases in applySortOrder. The third argument is true only for
        // the name option, whatever sortMode is in use.
        options.add(new OptionItem(0, BackupSettings.getString(R.string.name), true, listener));
        options.add(new OptionItem(1, BackupSettings.getString(R.string.date), false, listener));
        options.add(new OptionItem(2, BackupSettings.getString(R.string.size), false, listener));
        options.add(new OptionItem(3, BackupSettings.getString(R.string.type), false, listener));
        dialog.setItems(options);
        dialog.show(fragment.getFragmentManager(), "OptionDialog");
    }

    static void toggleSelectAll(FileExplorerFragment fragment) {
        // Compares only counts: if every position looks selected the selection is cleared,
        // otherwise it becomes every position 0 to count-1. For example with 5 items and 3
        // selected, all 5 become selected.
        if (fragment.adapter.getCount() == fragment.selectedKeys.size()) {
            fragment.selectedKeys.clear();
        } else {
            int count = fragment.adapter.getCount();
            fragment.selectedKeys.clear();
            for (int i = 0; i < count; i++) {
                fragment.selectedKeys.add(keyAt(i));
            }
        }
        fragment.updateButtons();
        fragment.adapter.notifyDataSetChanged();
    }

    /**
     * The search flag is tested first, so search mode reads searchResults even if a media flag is also
     * set.
     */
    public final Object getItem(ItemKey key) {
        // For example fileType 65536 | 8 reads searchResults, not mediaItems.
        return isSearchMode() ? this.searchResults.get(key.value) : isMediaMode() ? this.mediaItems.get(key.value) : this.items.get(key.value);
    }

    @Override
    public final void initViews() {
        // Search results are listed by SearchTask. The loading flag keeps repeated onResume
        // calls from starting a second listing task.
        if (!this.loading && !isSearchMode()) {
            // Media lists are filled right away from MediaLibrary, then a scan starts if none is
            // running. The progress shown here is hidden by onRefresh, which only hides it in
            // media mode.
            if (isMediaMode()) {
                List newItems;
                MediaLibrary library = MediaLibrary.getInstance();
                this.mediaItems.clear();
                // Video mode adds videos for the configured share host, when there is one, and
                // then those returned for a null host.
                if (FileUtils.hasFlag(this.fileType, 4)) {
                    newItems = new ArrayList();
                    NetworkConfig configNetwork = BackupSettings.getInstance().getNetwork();
                    if (null != configNetwork)
                        newItems.addAll(library.getVideos(configNetwork.getShareHost()));
                    newItems.addAll(library.getVideos(null));
                    this.mediaItems.addAll(newItems);
                }
                // Music mode adds the audio list only while filterBar.selected is true; otherwise
                // mediaItems stays empty here.
                if (FileUtils.hasFlag(this.fileType, 8) && this.filterBar.selected) {
                    this.mediaItems.addAll(library.getAudioList());
                }
                Collections.sort(this.mediaItems);
                this.adapter.notifyDataSetChanged();
                showProgress();
                if (!library.scanning) {
                    library.startScan();
                }
            } else {
                // The loading flag is set before the task starts, and onListLoaded clears it and
                // hides the progress.
                showProgress();
                this.loading = true;
                if (FileUtils.hasHoneycomb()) {
                    new FileListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                } else {
                    new FileListTask(this).execute(new Void[0]);
                    return;
                }
            }
        }
    }

    @Override
    public final void onMediaCached(Uri uri) {
    }

    @Override
    public final void onResult(Uri uri, Object obj, int resultCode) {
        if (resultCode == 100) {
            String name = uri.getLastPathSegment();
            FileEntry entry = new FileEntry();
            entry.name = name;
            entry.isDirectory = true;
            entry.created = new Date();
            entry.modified = new Date();
            this.items.add(entry);
            Collections.sort(this.items);
            this.adapter.notifyDataSetChanged();
        }
        if (resultCode == 101) {
            if (this.selectionMode) {
                setSelectionMode(false);
            }
            if (obj != null) {
                if (!isSearchMode()) {
                    // recursiveItems is cleared outside search mode whenever a removal result
                    // arrives, even if obj holds no uris.
                    this.recursiveItems.clear();
                }
                List uris = (List) obj;
                if (uris.size() > 0) {
                    try {
                        for (Object value : uris) {
                            Uri removed = (Uri) value;
                            // Media items match on the full uri string, folder entries only on the
                            // name in the last path segment, and each match is also removed from
                            // searchResults. Each inner loop breaks after its removal, so it never
                            // iterates the changed list.
                            if (isMediaMode()) {
                                for (com.beltevia.video.media.MediaItem item : this.mediaItems) {
                                    if (TextUtils.equals(item.uri.toString(), removed.toString())) {
                                        this.mediaItems.remove(item);
                                        this.searchResults.remove(item);
                                        break;
                                    }
                                }
                            } else {
                                for (FileEntry entry : this.items) {
                                    if (TextUtils.equals(entry.name, removed.getLastPathSegment())) {
                                        this.items.remove(entry);
                                        this.searchResults.remove(entry);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
        if (resultCode == 102) {
            if (isMediaMode()) {
                String resourceUri = uri.toString();
                for (com.beltevia.video.media.MediaItem candidate : this.mediaItems) {
                    if (TextUtils.equals(resourceUri, candidate.uri.toString())) {
                        candidate.uri = (Uri) obj;
                        candidate.path = candidate.uri.getPath();
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the navRight buttons and footer tabs from scratch on every call and always clears
     * the selection, so it serves both for entering or leaving selection mode and for resetting
     * the toolbar.
     */
    public final void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
        this.selectedKeys.clear();
        this.selectionButtons.clear();
        this.navRight.removeAllViews();
        BarButton viewButton = new BarButton(getContext());
        // In single-column mode, layoutMode 0, the button shows the grid icon, otherwise the list
        // icon.
        if (BackupSettings.layoutMode == 0) {
            viewButton.setImageResource(R.drawable.b_3_list_gridview);
        } else {
            viewButton.setImageResource(R.drawable.b_3_list);
        }
        viewButton.setOnClickListener(new ViewModeClickListener(this));
        if (FileUtils.isRootUri(this.location)) {
            this.storageUsageLayout.setVisibility(View.GONE);
        } else {
            long used;
            long capacity;
            this.storageUsageLayout.setVisibility(View.VISIBLE);
            MediaItem storage = BackupSettings.findStorageByUri(this.location);
            // File-scheme locations and unknown storages report external storage totals. Otherwise
            // storage.totalSpace is taken as capacity and storage.freeSpace as free space.
            if (storage == null || TextUtils.equals("file", this.location.getScheme())) {
                long available = FileUtils.getAvailableSpace(BackupSettings.getExternalRoot());
                capacity = FileUtils.getTotalExternalStorage();
                used = capacity - available;
            } else {
                used = storage.totalSpace - storage.freeSpace;
                capacity = storage.totalSpace;
            }
            if (capacity > 0) {
                this.storageUsageText.setText(String.format("%s/%s", FileUtils.formatSize(used), FileUtils.formatSize(capacity)));
                // The fraction used is scaled by 10000; for example 3 GB used of 12 GB gives 2500.
                this.storageProgress.setProgress((int) ((((double) used) / ((double) capacity)) * 10000.0d));
            }
        }
        BarButton newFolderButton = null;
        // A new folder button exists only when browsing a real folder, not in media mode and not
        // at the storage root list.
        if (!isMediaMode() && !FileUtils.isRootUri(this.location)) {
            newFolderButton = new BarButton(getContext());
            newFolderButton.setImageResource(R.drawable.b_3_newfolder);
            newFolderButton.setPressedResource(R.drawable.b_3_newfolder_push);
            newFolderButton.setOnClickListener(new NewFolderClickListener(this));
        }
        // Selection mode and pickers share new folder, sort and view buttons. A non-picker in
        // selection mode also puts select all, cancel, share, copy, move and delete into the
        // footer and sets which of them are enabled.
        if (enabled || isPicker()) {
            if (newFolderButton != null) {
                this.navRight.addView(newFolderButton, createButtonParams());
            }
            BarButton sortButton = new BarButton(getContext());
            sortButton.setImageResource(R.drawable.b_3_older_by);
            sortButton.setPressedResource(R.drawable.b_3_older_by_push);
            sortButton.setOnClickListener(new SortClickListener(this));
            this.navRight.addView(sortButton, createButtonParams());
            this.navRight.addView(viewButton, createButtonParams());
            if (!isPicker()) {
                BarButton selectAllButton = new BarButton(getContext());
                selectAllButton.setImageResource(R.drawable.b_3_all_select);
                selectAllButton.setPressedResource(R.drawable.b_3_all_select_push);
                selectAllButton.setOnClickListener(new SelectAllClickListener(this));
                this.selectionButtons.add(selectAllButton);
                BarButton cancelButton = new BarButton(getContext());
                cancelButton.setImageResource(R.drawable.b_4_close_enabled);
                cancelButton.setPressedResource(R.drawable.b_4_close_enabled);
                cancelButton.setDisabledResource(R.drawable.b_4_close);
                cancelButton.setOnClickListener(new SelectionOffClickListener(this));
                this.selectionButtons.add(cancelButton);
                BarButton shareButton = new BarButton(getContext());
                shareButton.setImageResource(R.drawable.b_4_share);
                shareButton.setPressedResource(R.drawable.b_4_share_push);
                shareButton.setDisabledResource(R.drawable.b_4_share_disabled);
                shareButton.setOnClickListener(new ShareClickListener(this));
                this.selectionButtons.add(shareButton);
                BarButton copyButton = new BarButton(getContext());
                copyButton.setImageResource(R.drawable.b_3_copy);
                copyButton.setPressedResource(R.drawable.b_3_copy_push);
                copyButton.setDisabledResource(R.drawable.b_4_copy_disabled);
                copyButton.setOnClickListener(new CopyClickListener(this));
                this.selectionButtons.add(copyButton);
                BarButton moveButton = new BarButton(getContext());
                moveButton.setImageResource(R.drawable.b_3_move);
                moveButton.setPressedResource(R.drawable.b_3_move_push);
                moveButton.setDisabledResource(R.drawable.b_4_move_disabled);
                moveButton.setOnClickListener(new MoveClickListener(this));
                this.selectionButtons.add(moveButton);
                BarButton deleteButton = new BarButton(getContext());
                deleteButton.setImageResource(R.drawable.b_4_delete_27);
                deleteButton.setPressedResource(R.drawable.b_4_delete_27_push);
                deleteButton.setDisabledResource(R.drawable.b_4_delete_disabled);
                deleteButton.setOnClickListener(new DeleteClickListener(this));
                this.selectionButtons.add(deleteButton);
                this.footer.setTabs(this.selectionButtons);
                updateButtons();
            }
        } else {
            // Outside selection mode the footer gets its default tabs, and the choose button comes
            // first in navRight, ahead of new folder, sort and view.
            this.footer.buildTabs();
            BarButton chooseButton = new BarButton(getContext());
            chooseButton.setImageResource(R.drawable.b_3_choose);
            chooseButton.setPressedResource(R.drawable.b_3_choose_push);
            chooseButton.setOnClickListener(new SelectionOnClickListener(this));
            this.navRight.addView(chooseButton, createButtonParams());
            if (newFolderButton != null) {
                this.navRight.addView(newFolderButton, createButtonParams());
            }
            BarButton sortButton = new BarButton(getContext());
            sortButton.setImageResource(R.drawable.b_3_older_by);
            sortButton.setPressedResource(R.drawable.b_3_older_by_push);
            sortButton.setOnClickListener(new SortClickListener(this));
            this.navRight.addView(sortButton, createButtonParams());
            this.navRight.addView(viewButton, createButtonParams());
        }
        // Redraws the rows, which read selectionMode and selectedKeys, so check icons appear or
        // vanish with the mode.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void openTransfers() {
        navigateTo(new FileTransferFragment());
    }

    @Override
    public final void onRefresh() {
        if (isMediaMode()) {
            hideProgress();
        }
    }

    @Override
    public final void openPlayer() {
        navigateTo(new MusicFragment());
    }

    public final boolean isMediaMode() {
        // Either the music flag 8 or the video flag 4 counts as media mode.
        return FileUtils.hasFlag(this.fileType, 8) || FileUtils.hasFlag(this.fileType, 4);
    }

    public final boolean isPicker() {
        return FileUtils.hasFlag(this.fileType, 2);
    }

    public final boolean isSearchMode() {
        return FileUtils.hasFlag(this.fileType, 65536);
    }

    final void onListLoaded() {
        this.loading = false;
        hideProgress();
    }

    final void onSearchDone() {
        this.searching = false;
        hideProgress();
    }

    final void refreshView() {
        this.adapter.notifyDataSetChanged();
    }

    final void hideKeyboard() {
        // Hides the keyboard shown for searchText, then drops focus so it does not reopen.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchText.getWindowToken(), 0);
        clearCurrentFocus(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileActionManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view when coming back from the back stack, so the adapter, lists and
        // selection state built before are kept.
        if (this.contentView != null) {
            return this.contentView;
        }
        LayoutInflater contextInflater = LayoutInflater.from(getContext());
        View rootView = contextInflater.inflate(R.layout.view_file_explorer, null);
        this.adapter = new FileExplorerAdapter(this);
        this.fileList = (SwipeGridView) rootView.findViewById(R.id.lst_file_explorer);
        this.fileList.setCacheColorHint(Color.TRANSPARENT);
        this.fileList.setFadingEdgeLength(0);
        this.fileList.setDragListener(new FileExplorerDragListener(this));
        updateLayoutMode(BackupSettings.layoutMode == 1);
        this.fileList.setAdapter(this.adapter);
        this.fileList.setOnItemClickListener(new FileItemClickListener(this));
        this.navLeft = (LinearLayout) rootView.findViewById(R.id.ll_nav_left);
        this.navCenter = (LinearLayout) rootView.findViewById(R.id.ll_nav_center);
        this.navRight = (LinearLayout) rootView.findViewById(R.id.ll_nav_right);
        this.filterBar = (MusicFilterBar) rootView.findViewById(R.id.filter_bar);
        this.storageUsageLayout = rootView.findViewById(R.id.rl_storage_usage);
        this.storageUsageText = (TextView) rootView.findViewById(R.id.text_storage_usage);
        this.storageProgress = (ProgressBar) rootView.findViewById(R.id.pb_storage_usage);
        this.searchButton = (ImageButton) rootView.findViewById(R.id.button_search);
        this.searchSection = rootView.findViewById(R.id.sec_search);
        this.searchText = (EditText) rootView.findViewById(R.id.text_search);
        this.searchSection.setVisibility(View.GONE);
        this.searchText.setOnFocusChangeListener(new SearchFocusListener(this));
        this.searchText.setOnEditorActionListener(new SearchEditorActionListener(this));
        this.searchButton.setOnClickListener(new SearchClearClickListener(this));
        this.navBack = (ImageView) rootView.findViewById(R.id.iv_nav_back);
        this.navTitle = (TextView) rootView.findViewById(R.id.label_nav_title);
        this.gadgetContainer = (LinearLayout) rootView.findViewById(R.id.view_gadget);
        this.gadgetView = new GadgetView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.gadgetContainer.addView(this.gadgetView, params);
        this.gadgetView.setVisibility(View.GONE);
        this.gadgetView.setListener(this);
        // Pickers hide the normal back arrow and set a title from the pending transfer mode or the
        // backup or restore flags. navTitle is then pointed at the picker bar's title label, so
        // later title changes in this method go there.
        if (isPicker()) {
            this.navBack.setVisibility(View.GONE);
            if (FileActionManager.getInstance().pendingItem != null) {
                if (FileActionManager.getInstance().pendingItem.mode == TransferMode.COPY) {
                    this.navTitle.setText(R.string.copy_to);
                }
                if (FileActionManager.getInstance().pendingItem.mode == TransferMode.MOVE) {
                    this.navTitle.setText(R.string.move_to);
                }
            }
            if (FileUtils.hasFlag(this.fileType, 64) || FileUtils.hasFlag(this.fileType, 32) || FileUtils.hasFlag(this.fileType, 16)) {
                this.navTitle.setText(R.string.backingup_to);
            }
            if (FileUtils.hasFlag(this.fileType, 1024) || FileUtils.hasFlag(this.fileType, 256) || FileUtils.hasFlag(this.fileType, 512)) {
                this.navTitle.setText(R.string.restore_from);
            }
            this.navTitle = (TextView) rootView.findViewById(R.id.label_picker_title);
            rootView.findViewById(R.id.picker_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.picker_back).setOnClickListener(new BackButtonClickListener(this));
        } else {
            rootView.findViewById(R.id.nav_back).setOnClickListener(new BackClickListener(this));
        }
        setSelectionMode(false);
        this.contentView = rootView;
        if (isMediaMode()) {
            if (FileUtils.hasFlag(this.fileType, 8)) {
                this.navTitle.setText(R.string.music);
            } else {
                this.navTitle.setText(R.string.video);
            }
        } else {
            // The storage's label is used when location is exactly the storage's uri; below it the
            // folder name from the path is shown. A location that matches no storage shows the
            // usb_drive string, except in pickers.
            MediaItem storage = BackupSettings.findStorageByUri(this.location);
            if (storage != null) {
                if (storage.uri == null || !TextUtils.equals(storage.uri.toString(), this.location.toString())) {
                    this.navTitle.setText(BackupSettings.getFileName(this.location.getPath()));
                } else {
                    this.navTitle.setText(storage.label);
                }
            } else if (!isPicker()) {
                this.navTitle.setText(R.string.usb_drive);
            }
        }
        // Only the music mode shows the filter bar, and its listener reloads media items when the
        // filter changes.
        if (FileUtils.hasFlag(this.fileType, 8)) {
            this.filterBar.setVisibility(View.VISIBLE);
            this.filterBar.setListener(new MediaLoadListener(this));
        }
        if (isPicker()) {
            this.pickerView = contextInflater.inflate(R.layout.view_picker_button, null);
            Button cancelButton = (Button) this.pickerView.findViewById(R.id.picker_button_cancel);
            cancelButton.setText(BackupSettings.getString(R.string.cancel).toUpperCase());
            // Cancel goes back without confirming, while OK runs confirmPicker.
            cancelButton.setOnClickListener(new BackStackClickListener(this));
            this.confirmButton = (Button) this.pickerView.findViewById(R.id.picker_button_confirm);
            this.confirmButton.setText(BackupSettings.getString(R.string.ok).toUpperCase());
            this.confirmButton.setOnClickListener(new PickerConfirmClickListener(this));
            // At the root the list holds storages, not a folder, so OK stays off there. A restore
            // picker for contacts or calendar keeps it off until a matching file is tapped.
            if (FileUtils.isRootUri(this.location) || FileUtils.hasFlag(this.fileType, 512) || FileUtils.hasFlag(this.fileType, 1024)) {
                this.confirmButton.setEnabled(false);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileActionManager.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the picker buttons from the shared footer so the next fragment's footer is not
        // covered.
        if (isPicker() && this.pickerView != null) {
            this.footerContent.removeView(this.pickerView);
        }
        // Unregisters the gadget view and, in media mode, this fragment, mirroring the
        // registrations in onResume.
        FileActionManager.getInstance().removeObserver(this.gadgetView);
        AudioPlayer.getInstance().removeListener(this.gadgetView);
        if (isMediaMode()) {
            MediaLibrary.getInstance().removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the gadget view with transfers and the audio player and redraws it, then
        // reregisters for media events in media mode.
        FileActionManager.getInstance().addObserver(this.gadgetView);
        AudioPlayer.getInstance().addListener(this.gadgetView);
        this.gadgetView.refreshAll();
        if (isMediaMode()) {
            MediaLibrary.getInstance().addListener(this);
        }
        // Restores the selection tabs if any were built; setSelectionMode(false) right after then
        // clears them and resets the footer and selection.
        if (this.selectionButtons.size() > 0) {
            this.footer.setTabs(this.selectionButtons);
        }
        setSelectionMode(false);
        if (isPicker() && this.pickerView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            this.footerContent.addView(this.pickerView, params);
        }
        // Reapplies the layout in case another screen toggled layoutMode, then reloads the list
        // through initViews.
        updateLayoutMode(BackupSettings.layoutMode == 1);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the toolbar for the current mode; onResume, which runs after onStart, then
        // resets selection mode to false.
        setSelectionMode(this.selectionMode);
        // A contacts or calendar restore picker starts each visit with OK disabled, so a file must
        // be tapped before confirming.
        if (isPicker() && (FileUtils.hasFlag(this.fileType, 512) || FileUtils.hasFlag(this.fileType, 1024))) {
            this.confirmButton.setEnabled(false);
        }
    }
}
