/*
 * Shows the progress of FileActionManager's transfers on a fullscreen screen: a counter with
 * percentage, a progress bar, the target path and a list built from the manager's completed items.
 * While resumed the fragment is registered as a TransferListener. onEntry then updates the counter
 * and bar for one transfer, and onListChanged also refreshes the target label from the current
 * item. onPause unregisters it and restores the window flag and the status and footer views that
 * onResume hid.
 */
package com.beltevia.mlwg3.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.fileops.TransferListener;
import com.beltevia.mlwg3.fileops.TransferState;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.files.MediaItem;
import com.beltevia.mlwg3.view.BarButton;
import com.beltevia.mlwg3.view.BaseFragment;

import java.util.List;

public class FileTransferFragment extends BaseFragment implements TransferListener {

    private TextView statusLabel;
    private TextView targetLabel;
    private BarButton closeButton;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Package visible; filled from getCompletedItems when the view is first built.
     */
    List<TransferState> transfers;

    @Override
    public final void initViews() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so views, adapter and close
        // listener are set up only once.
        if (this.contentView != null) {
            return this.contentView;
        }

        this.contentView = inflater.inflate(R.layout.view_transfer, null);

        this.statusLabel = (TextView) this.contentView.findViewById(R.id.label_status);
        this.targetLabel = (TextView) this.contentView.findViewById(R.id.label_target);
        this.closeButton = (BarButton) this.contentView.findViewById(R.id.button_close);
        this.progressBar = (ProgressBar) this.contentView.findViewById(R.id.pb_progress);
        this.listView = (ListView) this.contentView.findViewById(R.id.list_view);

        // When FileUtils.hasLollipop is false, the bar gets the platform's horizontal
        // indeterminate drawable.
        if (!FileUtils.hasLollipop()) {
            this.progressBar.setIndeterminateDrawable(this.getResources().getDrawable(
                    android.R.drawable.progress_indeterminate_horizontal));
        }

        this.transfers = FileActionManager.getInstance().getCompletedItems();
        this.listView.setAdapter(new TransferListAdapter(this, (byte) 0));

        this.closeButton.setOnClickListener(new FileTransferClickListener(this));

        return this.contentView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes onResume: the hidden views reappear and fullscreen is dropped; after
        // removeObserver no more callbacks arrive.
        this.statusView.setVisibility(View.VISIBLE);
        this.footerContent.setVisibility(View.VISIBLE);

        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FileActionManager.getInstance().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.statusView.setVisibility(View.GONE);
        this.footerContent.setVisibility(View.GONE);
        // Registered before the refresh below, which catches up on changes made while paused,
        // since none were delivered then.
        FileActionManager.getInstance().addObserver(this);
        this.onListChanged();
    }

    public FileTransferFragment() {
        this.setTag("FileTransferFragment");
    }

    @Override
    public void onEntry(TransferState state) {
        int total = FileActionManager.getInstance().getCompletedItems().size();
        int pending = FileActionManager.getInstance().getQueuedItems().size();
        // One-based index of the current transfer: total 10 with 3 queued gives "8/10". With
        // nothing queued current is 0, giving "0/10".
        int current = pending > 0 ? total - pending + 1 : pending;
        String message = current + "/" + total;

        if (state != null) {
            // A finished state switches the bar to indeterminate and a running one back to
            // determinate; the flag is changed only when it differs.
            if (state.finished != this.progressBar.isIndeterminate()) {
                this.progressBar.setIndeterminate(state.finished);
            }

            if (!state.finished) {
                // progress is a fraction: 0.25 gives "8/10(25.0%)" and bar progress 2500.
                message = String.format("%s(%.1f%%)", message, state.progress * 100.0);
                this.progressBar.setProgress((int) (state.progress * 10000));
            }
        }

        this.statusLabel.setText(message);
    }

    @Override
    public void onListChanged() {
        int total = FileActionManager.getInstance().getCompletedItems().size();
        int pending = FileActionManager.getInstance().getQueuedItems().size();
        // Same counter as onEntry, but the state comes from getCurrentItem instead of an argument.
        int current = pending > 0 ? total - pending + 1 : pending;
        String message = current + "/" + total;

        TransferState item = FileActionManager.getInstance().getCurrentItem();
        if (item != null) {
            if (item.finished != this.progressBar.isIndeterminate()) {
                this.progressBar.setIndeterminate(item.finished);
            }

            if (!item.finished) {
                message = String.format("%s(%.1f%%)", message, item.progress * 100.0);
                this.progressBar.setProgress((int) (item.progress * 10000));
            }

            // Show target item.
            MediaItem storage = BackupSettings.findStorageByUri(item.uri);
            String path = item.uri.getPath();
            String storagePath = storage.uri.getPath();
            this.targetLabel.setText(String.format("TO://%s %s", storage.label, path.substring(storagePath.length())));
        }

        this.statusLabel.setText(message);
    }
}
