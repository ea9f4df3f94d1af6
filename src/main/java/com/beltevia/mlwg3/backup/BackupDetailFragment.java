/*
 * Shows the progress of one backup or restore task for one media type in full screen. The caller
 * sets the media type and direction through configure before the view is built, because
 * onCreateView picks the animation from them. Between onResume and onPause the fragment is
 * registered with the BackupManager singleton, whose handler calls updateProgress and
 * onTaskFinished. Both callbacks drop events for another media type or for the other direction.
 * goBack leaves the screen by popping the back stack to an earlier screen.
 */
package com.beltevia.mlwg3.backup;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.explorer.FileExplorerFragment;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.view.BarButton;
import com.beltevia.mlwg3.view.BaseFragment;
import com.beltevia.mlwg3.view.GifImageView;

public class BackupDetailFragment extends BaseFragment implements BackupListener {
    BarButton pauseButton;
    private ProgressBar progressBar;
    private GifImageView imageView;
    private TextView statusLabel;

    public boolean isBackup;

    @Override public final void initViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and then reused, so coming back to this fragment from the back
        // stack keeps the last shown progress and image instead of resetting them.
        if (contentView != null) return contentView;

        contentView = inflater.inflate(R.layout.view_backup_restore_detail, null);
        statusLabel = (TextView) contentView.findViewById(R.id.label_status);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pb_progress);
        // Progress runs from 0 to 10000 and onTaskFinished sets the maximum, so a value of 2500
        // fills a quarter of the bar.
        progressBar.setMax(10000);
        pauseButton = (BarButton) contentView.findViewById(R.id.button_pause);
        imageView = (GifImageView) contentView.findViewById(R.id.image_view);
        contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Media types 1, 2 and 3 pick the camera, contact and calendar animations, and isBackup
        // picks backup or restore; any other value leaves the image view as the layout defines it.
        if (mediaType == 1) {
            if (isBackup) {
                imageView.setGifResource(R.drawable.backup_camera_android);
            } else {
                imageView.setGifResource(R.drawable.restore_camera_android);
            }
        }
        if (mediaType == 2) {
            if (isBackup) {
                imageView.setGifResource(R.drawable.backup_contact_android);
            } else {
                imageView.setGifResource(R.drawable.restore_contact_android);
            }
        }
        if (mediaType == 3) {
            if (isBackup) {
                imageView.setGifResource(R.drawable.backup_calendar_android);
            } else {
                imageView.setGifResource(R.drawable.restore_calendar_android);
            }

        }

        contentView.findViewById(R.id.button_close).setOnClickListener(new BackupDetailCloseClickListener(this));
        pauseButton.setOnClickListener(new PauseToggleClickListener(this));

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume hides, so leaving the screen brings back the footer, the status
        // view and the window's status bar.
        footerContent.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // While the fragment is not resumed it is unregistered, so progress sent then is not
        // shown; the next update after onResume sets the label and the bar again.
        BackupManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        footerContent.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        BackupManager.getInstance().addListener(this);
    }

    public int mediaType;

    /**
     * Shows the finished state: full progress, the done label and finish
     * image, and a pause button that now acts differently.
     */
    @Override public final void onTaskFinished(int mediaType, boolean restore) {
        // A restore task reports restore true, so events pass only when restore differs from
        // isBackup. A contact restore screen (mediaType 2, isBackup false) takes (2, true) and
        // ignores (2, false) and (3, true).
        if (mediaType != this.mediaType) return;
        if (restore == isBackup) return;

        pauseButton.setImageResource(R.drawable.b_3_choose_push);
        pauseButton.setOnClickListener(new BackupDetailDoneClickListener(this));
        progressBar.setProgress(10000);
        statusLabel.setText(R.string.done);
        if (isBackup) {
            imageView.setGifResource(R.drawable.backup_finish);
        } else {
            imageView.setGifResource(R.drawable.restore_finish);
        }
    }

    @Override public final void updateProgress(int mediaType, boolean restore, String name, int progress) {
        if (mediaType != this.mediaType) return;
        if (restore == isBackup) return;
        statusLabel.setText(name);
        progressBar.setProgress(progress);
    }

    @Override public final void onTaskStarted() {
    }

    @Override public final void goBack() {
        FragmentManager manager = getFragmentManager();
        int count = manager.getBackStackEntryCount();
        // With one entry or none, the base class handles back. Otherwise entries are checked from
        // the one under the top downward. An explorer whose fileType has flag 2 is skipped, and
        // the first other fragment becomes the top by popping to its tag without removing it. If
        // every lower entry is skipped, the whole back stack is popped.
        if (count > 1) {
            for (int i = count - 2; i >= 0; i--) {
                BaseFragment backFragment = (BaseFragment) manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
                if (backFragment instanceof FileExplorerFragment) {
                    FileExplorerFragment explorer = (FileExplorerFragment) backFragment;
                    if (FileUtils.hasFlag(explorer.fileType, 2)) continue;

                    manager.popBackStack(explorer.tag, 0);
                    return;
                } else {
                    manager.popBackStack(backFragment.tag, 0);
                    return;
                }
            }
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            super.goBack();
        }
    }

    public final void configure(int mediaType, boolean isBackup) {
        this.mediaType = mediaType;
        this.isBackup = isBackup;

        // The tag holds only the media type, so the backup and restore screens of one media type
        // get the same tag, for example BackupDetailFragment3 for calendar.
        setTag("BackupDetailFragment" + mediaType);
    }
}
