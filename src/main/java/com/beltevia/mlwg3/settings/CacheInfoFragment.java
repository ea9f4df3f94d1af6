/*
 * Shows free space and used cache in a StorageInfoView and lets the user clear the cache after a
 * warning. initViews runs on every resume behind the dirty guard: it shows progress and starts
 * CacheInfoLoadTask. resetDirty lets the next initViews load again. The clear button gets a
 * ClearCacheClickListener, and confirmClearCache shows a warning whose answer goes to
 * ClearCacheDialogListener.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.view.BaseFragment;
import com.beltevia.mlwg3.view.StorageInfoView;

public class CacheInfoFragment extends BaseFragment {
    /**
     * Both byte counts start at -1, before any value is stored.
     */
    long availableBytes = -1;

    long cacheBytes = -1;

    public CacheInfoFragment() {
        setTag("CacheInfoFragment");
    }

    void confirmClearCache() {
        MessageDialog dialog = MessageDialog.createWarning(R.string.do_you_want_to_clear_cache, R.string.warning);
        dialog.cancelHidden = false;
        dialog.setListener(new ClearCacheDialogListener(this));
        dialog.show(getFragmentManager(), "MessageDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        if (contentView != null)
            return contentView;

        contentView = inflater.inflate(R.layout.view_cache_information, null);
        storageInfoView = (StorageInfoView) contentView
                .findViewById(R.id.storage_info);
        // Reuses the generic storage view: hides its icon, titles it as cache, and relabels total
        // as free space and used as used cache.
        storageInfoView.iconView.setVisibility(View.GONE);
        storageInfoView.titleText.setText(R.string.cache);
        storageInfoView.totalLabel.setText(R.string.free_space);
        storageInfoView.usedLabel.setText(R.string.used_cache);

        contentView.findViewById(R.id.nav_back).setOnClickListener(
                new CacheInfoBackClickListener(this));
        contentView.findViewById(R.id.button_clear).setOnClickListener(
                new ClearCacheClickListener(this));

        return contentView;
    }

    StorageInfoView storageInfoView;

    /**
     * Clears the load guard so that the next initViews starts another CacheInfoLoadTask.
     */
    static void resetDirty(CacheInfoFragment fragment) {
        fragment.dirty = false;
    }

    @Override
    public final void initViews() {
        // Returns at once while a load has already been started and the guard has not been
        // cleared.
        if (dirty)
            return;
        dirty = true;
        showProgress();

        if (FileUtils.hasHoneycomb()) {
            new CacheInfoLoadTask(CacheInfoFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new CacheInfoLoadTask(CacheInfoFragment.this).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }
}
