/*
 * Shows storages in a ListView backed by a StorageListAdapter that is built with this fragment.
 * onCreateView creates an empty storages list and the adapter. initViews runs on every resume
 * behind the dirty guard, shows progress and starts StorageScanTask. resetDirty clears the guard
 * so the next resume scans again.
 */
package com.beltevia.mlwg3.settings;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.files.MediaItem;
import com.beltevia.mlwg3.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class StorageInfoFragment extends BaseFragment {
    /**
     * Created empty in onCreateView, so it stays null until the first view is built.
     */
    List<MediaItem> storages;

    private ListView storageList;

    StorageListAdapter storageAdapter;

    static void resetDirty(StorageInfoFragment fragment) {
        fragment.dirty = false;
    }

    public StorageInfoFragment() {
        setTag("StorageInfoFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        // Returns the view built earlier, so the list and adapter are created only once.
        if (contentView != null)
            return contentView;

        contentView = inflater.inflate(R.layout.view_storage_info, null);

        View backItem = contentView.findViewById(R.id.nav_back);
        backItem.setOnClickListener(new StorageInfoBackClickListener(this));

        storages = new ArrayList<MediaItem>();
        storageList = (ListView) contentView.findViewById(R.id.list_storages);
        storageAdapter = new StorageListAdapter(this);
        storageList.setAdapter(storageAdapter);

        // A transparent cache hint and selector stop the list from drawing a solid color behind
        // rows while scrolling and a highlight on tapped rows.
        storageList.setCacheColorHint(Color.TRANSPARENT);
        storageList.setSelector(R.color.transparent);

        return contentView;
    }

    @Override
    public final void initViews() {
        // Returns at once while a scan has already been started and the guard has not been
        // cleared.
        if (dirty)
            return;
        dirty = true;
        showProgress();

        if (FileUtils.hasHoneycomb()) {
            new StorageScanTask(StorageInfoFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new StorageScanTask(StorageInfoFragment.this).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }
}
