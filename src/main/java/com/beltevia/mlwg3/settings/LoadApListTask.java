/*
 * Fetches the AP list and the current sharing state from DriveClient in the background. Then, on
 * the main thread, it replaces the fragment's accessPoints, updates the switch, hides the progress
 * view and refreshes the list adapter. The shareEnabled field is written in the background and
 * read back in onPostExecute.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;

import com.beltevia.mlwg3.discovery.Device;
import com.beltevia.mlwg3.discovery.DriveClient;

import java.util.List;

/**
 * 加载AP列表任务
 */
final class LoadApListTask extends AsyncTask<Void, Void, List<Device>> {
    final BridgingSetupFragment fragment;

    LoadApListTask(BridgingSetupFragment bridgingSetupFragment) {
        fragment = bridgingSetupFragment;
    }

    private List<Device> loadApList() {
        List<Device> accessPoints = null;
        try {
            long before = System.currentTimeMillis();
            // 获取可用AP列表
            accessPoints = DriveClient.getInstance().getWifiApList();
            // 获取AP共享状态
            fragment.shareEnabled = DriveClient.getInstance().isWanPassEnabled();
            long after = System.currentTimeMillis();
            // Pads the load to at least two seconds: a fetch taking 500 ms sleeps for the
            // remaining 1500 ms, and one taking over 2000 ms does not wait.
            if (after - before < 2000) {
                Thread.sleep(before + 2000 - after);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an interrupted sleep, yields null, which leaves the list
            // empty so that only the "Other" row shows.
            accessPoints = null;
        }
        return accessPoints;
    }

    @Override
    protected final List<Device> doInBackground(Void... params) {
        return loadApList();
    }

    @Override
    protected final void onPostExecute(List<Device> result) {
        super.onPostExecute(result);

        // Clearing first means each reload replaces the list and never appends to it.
        fragment.accessPoints.clear();
        if (result != null) {
            fragment.accessPoints.addAll(result);
        }

        BridgingSetupFragment.resetDirty(fragment);

        fragment.wanSwitch.setChecked(fragment.shareEnabled);
        fragment.wanSwitch.setEnabled(true);
        fragment.hideProgress();
        ((ApListAdapter) fragment.apListView.getAdapter()).notifyDataSetChanged();
    }
}
