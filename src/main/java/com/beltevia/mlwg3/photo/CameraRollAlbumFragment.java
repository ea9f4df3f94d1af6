/*
 * Shows camera-roll media in a grid whose contents are loaded off the main thread by
 * MediaLoadTask, filtered by sortType. A tap either opens the video or photo viewer or, in select
 * mode, toggles a position-based selection key. setSelectMode rebuilds the right-hand nav buttons
 * and the footer tabs, and the copy tab is enabled only while at least one item is selected. The
 * dirty flag set in initViews and cleared through clearDirty keeps a second load from starting
 * while one runs. The gadget view is registered with the file-action manager and audio player in
 * onResume and removed again in onPause.
 */
package com.beltevia.mlwg3.photo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.OptionDialog;
import com.beltevia.mlwg3.dialog.OptionItem;
import com.beltevia.mlwg3.explorer.FileTransferFragment;
import com.beltevia.mlwg3.explorer.SwipeGridView;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.files.ItemKey;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.fileops.TransferMode;
import com.beltevia.mlwg3.fileops.TransferState;
import com.beltevia.video.media.VideoFragment;
import com.beltevia.mlwg3.music.AudioPlayer;
import com.beltevia.mlwg3.music.MusicFragment;
import com.beltevia.mlwg3.view.BarButton;
import com.beltevia.mlwg3.view.BaseFragment;
import com.beltevia.mlwg3.view.GadgetActions;
import com.beltevia.mlwg3.view.GadgetView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraRollAlbumFragment extends BaseFragment implements GadgetActions {
    SwipeGridView albumGrid;
    CameraRollAdapter albumAdapter;
    private LinearLayout gadgetGroup;
    /**
     * Filter chosen in the sort dialog: 0 shows all, 1 photos, 2 video, matching the option ids
     * built in showSortDialog.
     */
    int sortType = 0;
    boolean selectMode = false;
    /**
     * Footer tabs built in select mode; empty outside it, so onResume re-applies tabs only when
     * select mode has filled this list.
     */
    private List<View> buttons = new ArrayList();
    /**
     * Keys wrap grid positions, so each one indexes items; a reload that changes the order makes
     * them point at other items.
     */
    List<ItemKey> selectedItems = new ArrayList();
    /**
     * Loaded media, indexed by the same positions as the grid cells and the selection keys.
     */
    List<MediaItem> items = new ArrayList();
    private GadgetView gadgetView;
    private LinearLayout navLeft;
    private LinearLayout navCenter;
    private LinearLayout navRight;

    public CameraRollAlbumFragment() {
        setTag("CameraRollAlbumFragment");
    }

    /**
     * Builds the selection key for a grid position; isSelected and the removal loop compare keys
     * with equals.
     */
    public static ItemKey selectionItemAt(int index) {
        return new ItemKey(index);
    }

    // In select mode toggles the item's selection, otherwise opens the video or the photo viewer
    static void handleItemClick(CameraRollAlbumFragment fragment, int position) {
        ItemKey key = selectionItemAt(position);
        if (fragment.selectMode) {
            boolean wasSelected = fragment.isSelected(key);
            if (wasSelected) {
                // Removes only the first matching key, so one tap undoes one selection.
                for (int i = 0; i < fragment.selectedItems.size(); i++) {
                    if (fragment.selectedItems.get(i).equals(key)) {
                        fragment.selectedItems.remove(i);
                        break;
                    }
                }
            } else {
                fragment.selectedItems.add(key);
            }
            // getChildAt takes an index among visible cells, so the position is shifted by the
            // first visible one; for example position 12 with cell 8 first on screen reads child
            // 4.
            ViewHolder holder = (ViewHolder) fragment.albumGrid
                    .getChildAt(position - fragment.albumGrid.getFirstVisiblePosition()).getTag();
            if (!wasSelected) {
                holder.actionView.setImageResource(R.drawable.b_3_check);
            } else {
                holder.actionView.setImageResource(R.drawable.b_3_uncheck);
            }
            fragment.updateSelectionButtons();
        } else {
            // Outside select mode the position indexes items directly.
            MediaItem item = fragment.items.get(position);
            if (item.video) {
                VideoFragment videoFragment = new VideoFragment();
                videoFragment.setVideoUri(item.uri);
                fragment.navigateTo(videoFragment);
            } else {
                // Every item is turned into a PhotoItem in grid order, so the tapped position can
                // be passed as the starting page.
                List<PhotoItem> photos = new ArrayList<>();
                for (int i = 0; i < fragment.items.size(); i++) {
                    MediaItem media = fragment.items.get(i);
                    photos.add(new PhotoItem(media.uri, media.id));
                }
                PhotoFragment photoFragment = new PhotoFragment();
                photoFragment.setPhotos(photos, position);
                // The viewer opens read-only, which hides its edit buttons and ignores delete and
                // rename results.
                photoFragment.readOnly = true;
                fragment.navigateTo(photoFragment);
            }
        }
    }

    /**
     * Linear scan over the selection, so the cost grows with the number of selected items.
     */
    private boolean isSelected(ItemKey key) {
        Iterator iterator = this.selectedItems.iterator();

        while (iterator.hasNext()) {
            ItemKey selected = (ItemKey) iterator.next();
            if (key.equals(selected)) {
                return true;
            }
        }

        return false;
    }

    static boolean isItemSelected(CameraRollAlbumFragment fragment, ItemKey key) {
        return fragment.isSelected(key);
    }

    // Keys are positions, so a reload makes them stale
    static void clearSelection(CameraRollAlbumFragment fragment) {
        fragment.selectedItems.clear();
        // Footer tab 2 is the copy button only in select mode, so its enabled state is touched
        // only then.
        if (fragment.selectMode) {
            fragment.updateSelectionButtons();
        }
    }

    static void showSortDialog(CameraRollAlbumFragment fragment) {
        OptionDialog dialog = new OptionDialog();
        dialog.title = BackupSettings.getString(R.string.sort);
        dialog.message = BackupSettings.getString(R.string.please_select_a_type_to_sort);
        List<OptionItem> options = new ArrayList<>();
        CameraRollDialogListener listener = new CameraRollDialogListener(fragment);
        // Each option id equals a sortType value, and the option matching the current filter is
        // marked checked.
        options.add(new OptionItem(0, BackupSettings.getString(R.string.all), fragment.sortType == 0, listener));
        options.add(new OptionItem(1, BackupSettings.getString(R.string.photos), fragment.sortType == 1, listener));
        options.add(new OptionItem(2, BackupSettings.getString(R.string.video), fragment.sortType == 2, listener));
        dialog.setItems(options);
        dialog.show(fragment.getFragmentManager(), "OptionDialog");
    }

    /**
     * Stores the new filter and asks for a reload; initViews does nothing while a load is still
     * running, since dirty is then true.
     */
    static void applySort(CameraRollAlbumFragment fragment, int sortType) {
        fragment.sortType = sortType;
        fragment.initViews();
    }

    // Selects every item, or clears the selection when everything is already selected
    static void toggleSelectAll(CameraRollAlbumFragment fragment) {
        // With 10 items and 10 selected this clears the selection; with 7 selected it is rebuilt
        // as keys 0 to 9.
        if (fragment.albumAdapter.getCount() == fragment.selectedItems.size()) {
            fragment.selectedItems.clear();
        } else {
            int count = fragment.albumAdapter.getCount();
            fragment.selectedItems.clear();
            for (int i = 0; i < count; i++) {
                fragment.selectedItems.add(selectionItemAt(i));
            }
        }
        fragment.updateSelectionButtons();
        // Redraws the cells so their check marks follow the new selection.
        fragment.albumAdapter.notifyDataSetChanged();
    }

    /**
     * Tab 2 is the third button added in setSelectMode, the copy button, enabled only when
     * something is selected.
     */
    final void updateSelectionButtons() {
        this.footer.setTabEnabled(2, this.selectedItems.size() > 0);
    }

    static void copySelected(CameraRollAlbumFragment fragment) {
        TransferState operation = new TransferState();
        operation.mode = TransferMode.COPY;
        for (ItemKey key : fragment.selectedItems) {
            // Each key's value indexes items, so uris are added in the order the items were
            // selected.
            MediaItem item = fragment.items.get(key.value);
            operation.getUris().add(item.uri);
        }
        // The fragment is passed as the second argument of the copy request.
        FileActionManager.getInstance().startCopy(operation, fragment);
    }

    private LinearLayout.LayoutParams createNavLayoutParams() {
        float scaleDensity = this.getResources().getDisplayMetrics().scaledDensity;
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Resets the loading flag so the next initViews can start another load; the result is always
     * false.
     */
    static boolean clearDirty(CameraRollAlbumFragment fragment) {
        fragment.dirty = false;
        return false;
    }

    @Override
    public final void initViews() {
        // A load starts only while dirty is false, and dirty stays set until MediaLoadTask has
        // finished; the progress indicator is shown before the background task begins.
        if (!this.dirty) {
            this.dirty = true;
            this.showProgress();
            // From Honeycomb on, execute runs tasks one after another, so the thread pool executor
            // is chosen there to let the load run alongside other tasks.
            if (FileUtils.hasHoneycomb()) {
                (new MediaLoadTask(this, (byte) 0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                (new MediaLoadTask(this, (byte) 0)).execute(new Void[0]);
            }

        }
    }

    /**
     * Switching modes in either direction discards the current selection and all right-hand nav
     * buttons before rebuilding them.
     */
    public final void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        this.selectedItems.clear();
        this.buttons.clear();
        this.navRight.removeAllViews();
        if (selectMode) {
            BarButton orderButton = new BarButton(this.getContext());
            orderButton.setImageResource(R.drawable.b_3_older_by);
            orderButton.setPressedResource(R.drawable.b_3_older_by_push);
            orderButton.setOnClickListener(new CameraRollSortClickListener(this));
            this.navRight.addView(orderButton, this.createNavLayoutParams());
            BarButton selectAllButton = new BarButton(this.getContext());
            selectAllButton.setImageResource(R.drawable.b_3_all_select);
            selectAllButton.setPressedResource(R.drawable.b_3_all_select_push);
            selectAllButton.setOnClickListener(new CameraRollSelectAllClickListener(this));
            this.buttons.add(selectAllButton);
            BarButton closeButton = new BarButton(this.getContext());
            closeButton.setImageResource(R.drawable.b_4_close);
            closeButton.setOnClickListener(new CameraRollCloseClickListener(this));
            this.buttons.add(closeButton);
            BarButton copyButton = new BarButton(this.getContext());
            copyButton.setImageResource(R.drawable.b_3_copy);
            copyButton.setPressedResource(R.drawable.b_3_copy_push);
            copyButton.setDisabledResource(R.drawable.b_4_copy_disabled);
            copyButton.setOnClickListener(new CameraRollCopyClickListener(this));
            this.buttons.add(copyButton);
            // In select mode the footer shows select-all, close and copy in that order, replacing
            // its normal tabs.
            this.footer.setTabs(this.buttons);
            this.updateSelectionButtons();
        } else {
            // Leaving select mode restores the footer's default tabs, while buttons stays empty.
            this.footer.buildTabs();
            BarButton chooseButton = new BarButton(this.getContext());
            chooseButton.setImageResource(R.drawable.b_3_choose);
            chooseButton.setPressedResource(R.drawable.b_3_choose_push);
            chooseButton.setOnClickListener(new CameraRollChooseClickListener(this));
            this.navRight.addView(chooseButton, this.createNavLayoutParams());
            BarButton sortButton = new BarButton(this.getContext());
            sortButton.setImageResource(R.drawable.b_3_older_by);
            sortButton.setPressedResource(R.drawable.b_3_older_by_push);
            sortButton.setOnClickListener(new CameraRollSortClickListener(this));
            this.navRight.addView(sortButton, this.createNavLayoutParams());
        }

        // Only cells currently on screen are updated here, each through the ViewHolder stored in
        // its tag.
        int childCount = this.albumGrid.getChildCount();

        ViewHolder holder;
        for (int index = 0; index < childCount; ++index) {
            holder = (ViewHolder) this.albumGrid.getChildAt(index).getTag();
            if (this.selectMode) {
                holder.actionView.setImageResource(R.drawable.b_3_uncheck);
                holder.actionView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so cells keep their layout.
                holder.actionView.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public final void openTransfers() {
        this.navigateTo(new FileTransferFragment());
    }

    @Override
    public final void openPlayer() {
        this.navigateTo(new MusicFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so returning to this fragment does not rebuild the
        // grid or its listeners.
        if (this.contentView != null) {
            return this.contentView;
        } else {
            this.contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_cameraroll_album,
                    null);
            this.albumAdapter = new CameraRollAdapter(this, (byte) 0);
            this.albumGrid = (SwipeGridView) this.contentView.findViewById(R.id.lst_file_explorer);
            this.albumGrid.setCacheColorHint(0);
            this.albumGrid.setFadingEdgeLength(0);
            // Rows and target column width are both 80 scaled units, giving square cells.
            this.albumGrid.rowHeight = BackupSettings.scaleDensity(80);
            this.albumGrid.targetColumnWidth = BackupSettings.scaleDensity(80);
            // AUTO_FIT lets the grid fit as many columns as its width allows.
            this.albumGrid.setNumColumns(GridView.AUTO_FIT);
            this.albumGrid.setAdapter(this.albumAdapter);
            this.albumGrid.setOnItemClickListener(new CameraRollItemClickListener(this));
            this.contentView.findViewById(R.id.nav_back).setOnClickListener(new CameraRollBackClickListener(this));
            this.navLeft = (LinearLayout) this.contentView.findViewById(R.id.ll_nav_left);
            this.navCenter = (LinearLayout) this.contentView.findViewById(R.id.ll_nav_center);
            this.navRight = (LinearLayout) this.contentView.findViewById(R.id.ll_nav_right);
            // Must run after navRight is looked up, because setSelectMode clears and fills it.
            this.setSelectMode(false);
            this.gadgetGroup = (LinearLayout) this.contentView.findViewById(R.id.view_gadget);
            this.gadgetView = new GadgetView(this.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.gadgetGroup.addView(this.gadgetView, params);
            // The gadget is added hidden.
            this.gadgetView.setVisibility(View.GONE);
            // The fragment receives the gadget's actions through the GadgetActions methods
            // openTransfers and openPlayer.
            this.gadgetView.setListener(this);
            return this.contentView;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registrations made in onResume, so the gadget gets no updates while the
        // fragment is paused.
        FileActionManager.getInstance().removeObserver(this.gadgetView);
        AudioPlayer.getInstance().removeListener(this.gadgetView);
    }

    @Override
    public void onResume() {
        super.onResume();
        FileActionManager.getInstance().addObserver(this.gadgetView);
        AudioPlayer.getInstance().addListener(this.gadgetView);
        // Reloads the media on every resume unless a load is already running.
        this.initViews();
        this.gadgetView.refreshAll();
        // Re-applies the select-mode tabs after resuming.
        if (this.buttons.size() > 0) {
            this.footer.setTabs(this.buttons);
        }

    }
}
