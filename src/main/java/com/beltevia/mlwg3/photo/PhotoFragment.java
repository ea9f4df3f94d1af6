/*
 * Full-screen photo pager that shows a list of photos, with a title built from the file name and
 * the page counter. Toolbar buttons call static helpers that pass the current photo's uri to
 * FileActionManager for delete, rename, copy, move, share or info. The fragment registers with
 * FileActionManager in onCreate and unregisters in onDestroy, and through onResult it drops
 * deleted photos or swaps renamed uris in the list. setPhotos must be called before the view is
 * created, and readOnly switches off the editing paths.
 */
package com.beltevia.mlwg3.photo;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.fileops.TransferMode;
import com.beltevia.mlwg3.fileops.TransferState;
import com.beltevia.mlwg3.fileops.ResultCallback;
import com.beltevia.video.media.MediaLibrary;
import com.beltevia.mlwg3.view.BarButton;
import com.beltevia.mlwg3.view.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, ResultCallback, PhotoTouchListener {
    /**
     * The list passed to setPhotos is kept, not copied, so removals made in onResult also change
     * the caller's list.
     */
    List<PhotoItem> photos;
    private ImagePager pager;
    private TextView titleView;
    private View topBar;
    private View bottomBar;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Start page from setPhotos; getCurrentPhoto overwrites it with the pager's current page.
     */
    private int currentIndex;
    /**
     * Must be set before onCreateView to hide the buttons; when true, delete, info, share, page
     * pre-loading and result handling all do nothing.
     */
    public boolean readOnly = false;

    /**
     * The name comes from the pager's current page, while the counter shows newIndex + 1 out of
     * the list size.
     */
    private void updateTitle(int newIndex) {
        PhotoItem item = this.photos.get(this.pager.getCurrentItem());
        String title = BackupSettings.getFileName(item.uri.getPath());
        String ext = BackupSettings.getFileExtension(title);
        if (!TextUtils.isEmpty(ext)) {
            // Cuts the extension and the one character before it, so "holiday.jpg" becomes
            // "holiday"; a name with no extension is left whole.
            title = title.substring(0, title.length() - ext.length() - 1);
        }

        // For example index 2 of 10 photos gives "holiday(3/10)".
        this.titleView.setText(String.format("%s(%d/%d)", new Object[]{title, Integer.valueOf(newIndex + 1),
                Integer.valueOf(this.photos.size())}));
    }

    /**
     * Deletion happens through FileActionManager; removing the photo from the pager waits for the
     * 101 result in onResult.
     */
    static void deleteCurrent(PhotoFragment fragment) {
        if (!fragment.readOnly) {
            PhotoItem item = fragment.getCurrentPhoto();
            if (item != null) {
                FileActionManager.getInstance();
                FileActionManager.getInstance().deleteFile(item.uri, fragment.getFragmentManager());
            }
        }
    }

    /**
     * Has no effect in read-only mode or when the pager is past the end of the list.
     */
    static void showInfo(PhotoFragment fragment) {
        if (!fragment.readOnly) {
            PhotoItem item = fragment.getCurrentPhoto();
            if (item != null) {
                FileActionManager.showFileInfo(item.uri, fragment);
            }
        }
    }

    /**
     * Unlike delete, this does not check readOnly; its button is hidden instead.
     */
    static void renameCurrent(PhotoFragment fragment) {
        PhotoItem item = fragment.getCurrentPhoto();
        if (item != null) {
            FileActionManager.getInstance().renameFile(item.uri, fragment.getFragmentManager());
        }
    }

    /**
     * Returns null when the pager's page is not below the list size, for example when the list is
     * empty.
     */
    final PhotoItem getCurrentPhoto() {
        this.currentIndex = this.pager.getCurrentItem();
        return this.currentIndex < this.photos.size() ? this.photos.get(this.currentIndex) : null;
    }

    /**
     * Sends a copy request for the current photo alone, with the fragment passed along with it.
     */
    static void copyCurrent(PhotoFragment fragment) {
        PhotoItem item = fragment.getCurrentPhoto();
        if (item != null) {
            TransferState operation = new TransferState();
            operation.getUris().add(item.uri);
            operation.mode = TransferMode.COPY;
            FileActionManager.getInstance().startCopy(operation, fragment);
        }
    }

    /**
     * Same as copyCurrent but in MOVE mode; the request also goes through startCopy.
     */
    static void moveCurrent(PhotoFragment fragment) {
        PhotoItem item = fragment.getCurrentPhoto();
        if (item != null) {
            TransferState operation = new TransferState();
            operation.getUris().add(item.uri);
            operation.mode = TransferMode.MOVE;
            FileActionManager.getInstance().startCopy(operation, fragment);
        }
    }

    /**
     * Opens the share dialog for the current photo unless the viewer is read-only.
     */
    static void shareCurrent(PhotoFragment fragment) {
        if (!fragment.readOnly) {
            PhotoItem item = fragment.getCurrentPhoto();
            if (item != null) {
                FileActionManager.getInstance().showShareDialog(item.uri, fragment);
            }
        }
    }

    /**
     * Views are built in onCreateView, so there is nothing to do here.
     */
    @Override
    public final void initViews() {
    }

    // 101: the given list of uris was removed, 102: the given uri was replaced by a new one
    @Override
    public final void onResult(Uri uri, Object result, int code) {
        String uriString;
        List files;
        Iterator photoIterator;
        if (!this.readOnly) {
            if (code == 101) {
                // Read before removal so the page can be clamped to the shortened list afterwards.
                int currentItem = this.pager.getCurrentItem();
                uriString = null;
                files = (List) result;
                ArrayList toDelete = new ArrayList();
                Iterator uris = files.iterator();

                nextUri:
                while (uris.hasNext()) {
                    uri = (Uri) uris.next();
                    uriString = uri.toString();
                    photoIterator = this.photos.iterator();

                    while (true) {
                        if (!photoIterator.hasNext()) {
                            continue nextUri;
                        }

                        // Stops at the first photo with the same uri string, so each removed uri
                        // drops at most one entry.
                        PhotoItem photo = (PhotoItem) photoIterator.next();
                        if (TextUtils.equals(uriString, photo.uri.toString())) {
                            toDelete.add(photo);
                            break;
                        }
                    }
                }

                this.photos.removeAll(toDelete);
                // With no photos left the viewer closes itself.
                if (this.photos.size() == 0) {
                    this.goBack();
                } else {
                    // For example with 5 photos, page 4 and 2 removed, the size is 3 and the page
                    // becomes 2.
                    int newIndex = currentItem >= this.photos.size() ? this.photos.size() - 1 : currentItem;
                    // Views are refreshed only while resumed; onResume refreshes them otherwise.
                    if (this.resumed) {
                        this.pagerAdapter.notifyDataSetChanged();
                        this.updateTitle(newIndex);
                    }
                }
            } else if (code == 102) {
                // A replaced uri is matched by its string form against each photo.
                String key = uri.toString();
                photoIterator = this.photos.iterator();

                while (photoIterator.hasNext()) {
                    PhotoItem photo = (PhotoItem) photoIterator.next();
                    if (TextUtils.equals(key, photo.uri.toString())) {
                        // Only the first match is updated and the title redrawn; the method
                        // returns immediately after.
                        photo.uri = (Uri) result;
                        this.updateTitle(this.pager.getCurrentItem());
                        return;
                    }
                }
            }

        }
    }

    @Override
    public final void onTouchUp(MotionEvent event) {
        // A tap shows or hides both bars together.
        if (this.topBar.getVisibility() == View.VISIBLE) {
            this.topBar.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.GONE);
        } else {
            this.topBar.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * photos must hold at least one item before the view is created, since updateTitle reads the
     * current one there.
     */
    public final void setPhotos(List<PhotoItem> photos, int index) {
        this.photos = photos;
        this.currentIndex = index;
        this.setTag("PhotoFragment");
    }

    @Override
    public final void onTouchDown(MotionEvent event) {
    }

    @Override
    public final void onSwipeLeft() {
    }

    @Override
    public final void onSwipeRight() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so results arrive even while paused; onDestroy
        // removes it.
        FileActionManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.view_photo, null);
        this.topBar = this.contentView.findViewById(R.id.sec_top);
        this.bottomBar = this.contentView.findViewById(R.id.sec_bottom);
        this.titleView = (TextView) this.contentView.findViewById(R.id.label_title);
        BarButton infoButton = (BarButton) this.contentView.findViewById(R.id.button_info);
        infoButton.setImageResource(R.drawable.b_4_information);
        infoButton.setPressedResource(R.drawable.b_4_information_push);
        infoButton.setOnClickListener(new PhotoInfoClickListener(this));
        // INVISIBLE rather than GONE, so hidden buttons keep their place in the bar.
        if (this.readOnly) {
            infoButton.setVisibility(View.INVISIBLE);
        }

        BarButton closeButton = (BarButton) this.contentView.findViewById(R.id.button_close);
        closeButton.setImageResource(R.drawable.b_4_photo_close);
        closeButton.setPressedResource(R.drawable.b_4_photo_close_push);
        closeButton.setOnClickListener(new PhotoCloseClickListener(this));
        BarButton renameButton = (BarButton) this.contentView.findViewById(R.id.button_rename);
        renameButton.setImageResource(R.drawable.b_4_rename);
        renameButton.setPressedResource(R.drawable.b_4_rename_push);
        renameButton.setOnClickListener(new PhotoRenameClickListener(this));
        if (this.readOnly) {
            renameButton.setVisibility(View.INVISIBLE);
        }

        BarButton shareButton = (BarButton) this.contentView.findViewById(R.id.button_share);
        shareButton.setImageResource(R.drawable.b_4_share);
        shareButton.setPressedResource(R.drawable.b_4_share_push);
        shareButton.setOnClickListener(new PhotoShareClickListener(this));
        if (this.readOnly) {
            shareButton.setVisibility(View.INVISIBLE);
        }

        BarButton copyButton = (BarButton) this.contentView.findViewById(R.id.button_copy);
        copyButton.setImageResource(R.drawable.b_4_copy);
        copyButton.setPressedResource(R.drawable.b_4_copy_push);
        copyButton.setOnClickListener(new PhotoCopyClickListener(this));
        BarButton moveButton = (BarButton) this.contentView.findViewById(R.id.button_move);
        moveButton.setImageResource(R.drawable.b_4_move);
        moveButton.setPressedResource(R.drawable.b_4_move_push);
        moveButton.setOnClickListener(new PhotoMoveClickListener(this));
        if (this.readOnly) {
            moveButton.setVisibility(View.INVISIBLE);
        }

        BarButton deleteButton = (BarButton) this.contentView.findViewById(R.id.button_trash);
        deleteButton.setImageResource(R.drawable.b_4_delete);
        deleteButton.setPressedResource(R.drawable.b_4_delete_push);
        deleteButton.setOnClickListener(new PhotoDeleteClickListener(this));
        if (this.readOnly) {
            deleteButton.setVisibility(View.INVISIBLE);
        }

        this.pager = (ImagePager) this.contentView.findViewById(R.id.image_pager);
        // Keeps two pages on each side of the current one alive in the pager.
        this.pager.setOffscreenPageLimit(2);
        this.pager.setId(9527);
        this.pager.setOffscreenPageLimit(2);
        this.pager.addOnPageChangeListener(this);
        // Uses the child fragment manager because the pages belong to this fragment.
        this.pagerAdapter = new PhotoPagerAdapter(this, this.getChildFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
        // Opens at the index passed to setPhotos and shows its title at once.
        this.pager.setCurrentItem(this.currentIndex);
        this.updateTitle(this.currentIndex);
        return this.contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileActionManager.getInstance().removeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Queues all photos starting at the current page, wrapping around to the first ones
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // Runs on every scroll callback, so the queue is handed over again on each movement.
        if (!this.readOnly) {
            ArrayList files = new ArrayList();

            int i;
            // With 5 photos at position 2 the order is 2, 3, 4, 0, 1.
            for (i = position; i < this.photos.size(); ++i) {
                files.add(this.photos.get(i).uri);
            }

            for (i = 0; i < position; ++i) {
                files.add(this.photos.get(i).uri);
            }

            MediaLibrary.getInstance().addPending(files);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the title counter in step with the page the user lands on.
        this.updateTitle(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        // leave full screen
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Restores the footer and status bar that onResume hid.
        this.footerContent.setVisibility(View.VISIBLE);
        this.statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the app footer and status bar while the photo viewer is in front.
        this.footerContent.setVisibility(View.GONE);
        this.statusView.setVisibility(View.GONE);
        // full screen while viewing photos
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Photos removed while paused reach the pager now that its saved state is back.
        this.pagerAdapter.notifyDataSetChanged();
        this.updateTitle(this.pager.getCurrentItem());
        this.pager.invalidate();
    }
}
