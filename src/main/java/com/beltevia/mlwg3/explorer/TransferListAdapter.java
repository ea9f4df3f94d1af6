/*
 * Builds transfer list rows from the fragment's transfers list. Each row shows the first Uri's
 * last path segment and a folder or file-type icon; its cancel button is shown only while the
 * transfer is pending or running. The nested CancelClickListener finds the TransferState by the
 * row position stored in the button tag. It either confirms cancelling the running transfer
 * through a warning dialog or drops a waiting one from FileActionManager's queue.
 */
package com.beltevia.mlwg3.explorer;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.DialogCallback;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileType;
import com.beltevia.mlwg3.fileops.TransferState;
import com.beltevia.mlwg3.fileops.TransferStatus;
import com.beltevia.mlwg3.view.BarButton;
import com.beltevia.mlwg3.view.ProgressView;

class TransferListAdapter extends BaseAdapter {
    /**
     * Owning fragment; its transfers list is the only data source, read on each getCount and
     * getView.
     */
    final FileTransferFragment fragment;

    /**
     * Serves both as the cancel button's click listener and as the callback of the warning dialog
     * it opens.
     */
    class CancelClickListener implements View.OnClickListener, DialogCallback {
        final TransferListAdapter adapter;

        CancelClickListener(TransferListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the row position set in getView, so transfers must still contain that
            // index when the button is tapped.
            TransferState state = adapter.fragment.transfers.get((Integer) v.getTag());
            FileActionManager manager = FileActionManager.getInstance();
            // The running item is cancelled as the transfer strip's cross does it; a waiting one
            // leaves the queue and is never copied.
            if (state == manager.getCurrentItem()) {
                // The running transfer is not stopped here; it is cancelled only when the dialog
                // reports a result.
                MessageDialog dialog = MessageDialog.createWarning(R.string.do_you_want_to_cancel_transfer, R.string.warning);
                dialog.cancelHidden = false;
                // This object is the dialog's callback, so its result arrives at onResult below.
                dialog.setListener(this);
                dialog.show(adapter.fragment.getFragmentManager(), "MessageDialog");
                return;
            }
            // The queue is locked while it is checked and changed, so removal and the status
            // change are one step for code locking the same list.
            synchronized (manager.getQueuedItems()) {
                // When the state is no longer in the queue, remove returns false and its status is
                // left as it is.
                if (manager.getQueuedItems().remove(state)) {
                    // DONE hides this row's cancel button on the next redraw, since only PENDING
                    // and RUNNING show it.
                    state.status = TransferStatus.DONE;
                }
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Nothing is done here, so the transfer keeps running.
         */
        @Override
        public void onCancel() {
        }

        /**
         * The result's value is ignored: any result cancels the current transfer.
         */
        @Override
        public void onResult(Object result) {
            FileActionManager.getInstance().cancel();
        }
    }

    private TransferListAdapter(FileTransferFragment fragment) {
        this.fragment = fragment;
    }

    TransferListAdapter(FileTransferFragment fragment, byte marker) {
        this(fragment);
    }

    @Override
    public int getCount() {
        return this.fragment.transfers.size();
    }

    /**
     * Every position gives null here and id 0 below; getView reads row data from
     * fragment.transfers.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; a recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            View childView = LayoutInflater.from(this.fragment.getContext()).inflate(R.layout.list_item_transfer, null);
            TransferViewHolder holder = new TransferViewHolder(this);
            holder.titleView = (TextView) childView.findViewById(R.id.list_item_title);
            holder.progressView = (ProgressView) childView.findViewById(R.id.list_item_progress);
            holder.iconView = (ImageView) childView.findViewById(R.id.list_item_icon);
            holder.cancelButton = (BarButton) childView.findViewById(R.id.list_item_cancel);
            childView.setTag(holder);
            // One listener per inflated row stays with the row when it is recycled, so the
            // position travels on the button tag.
            holder.cancelButton.setOnClickListener(new CancelClickListener(this));
            convertView = childView;
        }
        convertView.setMinimumHeight(BackupSettings.scaleDensity(70));
        TransferViewHolder viewHolder = (TransferViewHolder) convertView.getTag();
        // Reset on every bind so a recycled button points at its current row, not the one it was
        // first made for.
        viewHolder.cancelButton.setTag(Integer.valueOf(position));
        // With no Uris the title stays empty and Unknown falls to the unknown icon.
        boolean directory = false;
        String filename = "";
        FileType fileType = FileType.Unknown;
        TransferState state = (TransferState) this.fragment.transfers.get(position);
        // Only the first Uri names the row, so a multi-item transfer shows its first entry.
        if (state.getUris().size() > 0) {
            Uri uri = state.getUris().get(0);
            // A Uri string ending in "/" marks a folder, whose icon takes precedence over the file
            // type.
            if (uri.toString().endsWith("/")) {
                directory = true;
            }
            // The trailing slash is not part of the last segment, so a folder still shows its
            // name.
            filename = uri.getLastPathSegment();
            fileType = BackupSettings.getFileType(filename);
        }
        viewHolder.titleView.setText(filename);
        // Cancel is VISIBLE only while pending or running, and GONE otherwise.
        if (state.status == TransferStatus.PENDING || state.status == TransferStatus.RUNNING) {
            viewHolder.cancelButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cancelButton.setVisibility(View.GONE);
        }
        if (directory) {
            viewHolder.iconView.setImageResource(R.drawable.b_3_1_4_folder);
        } else {
            // Each _Ex type shares its base type's icon; any type not listed, including Unknown,
            // gets the unknown icon.
            switch (fileType) {
                case Video:
                case Video_Ex:
                    viewHolder.iconView.setImageResource(R.drawable.b_3_1_4_file_video);
                    break;
                case Audio:
                case Audio_Ex:
                    viewHolder.iconView.setImageResource(R.drawable.b_3_1_4_file_music);
                    break;
                case Picture:
                case Picture_Ex:
                    viewHolder.iconView.setImageResource(R.drawable.b_3_1_4_file_image);
                    break;
                case PDF:
                    viewHolder.iconView.setImageResource(R.drawable.b_3_1_4_file_pdf);
                    break;
                case Word:
                    viewHolder.iconView.setImageResource(R.drawable.b_3_1_4_file_doc);
                    break;
                case PowerPoint:
                    viewHolder.iconView.setImageResource(R.drawable.b_3_1_4_file_ppt);
                    break;
                case Excel:
                    viewHolder.iconView.setImageResource(R.drawable.b_3_1_4_file_excel);
                    break;
                case Zip:
                    viewHolder.iconView.setImageResource(R.drawable.b_3_1_4_file_zip);
                    break;
                case Text:
                    viewHolder.iconView.setImageResource(R.drawable.b_3_1_4_file_txt);
                    break;
                default:
                    viewHolder.iconView.setImageResource(R.drawable.b_3_1_4_file_unknown);
                    break;
            }
        }
        return convertView;
    }
}
