/*
 * Router setup menu with wireless and bridging entries. initViews runs on every resume behind the
 * dirty guard and starts RouterStatusLoadTask, on the thread pool from Honeycomb on. resetDirty
 * clears the guard so the next resume loads again. showBridgingSetup opens the bridging page only
 * while bridgingEnabled is true, and that flag starts out false.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.view.BaseFragment;

public class RouterSetupFragment extends BaseFragment {
    TextView bridgingStatusText;

    public RouterSetupFragment() {
        setTag("RouterSetupFragment");
    }

    void showWirelessSetup() {
        navigateTo(new WirelessSetupFragment());
    }

    /**
     * A tap on the bridging row does nothing until bridgingEnabled has been set to true.
     */
    void showBridgingSetup() {
        if (bridgingEnabled) {
            navigateTo(new BridgingSetupFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        if (contentView != null)
            return contentView;

        contentView = inflater.inflate(R.layout.view_router_setup, null);
        contentView.findViewById(R.id.nav_back).setOnClickListener(
                new RouterSetupBackClickListener(this));

        View wirelessSection = contentView.findViewById(R.id.sec_wireless_setup);
        wirelessSection.setOnClickListener(new RouterSetupWirelessClickListener(this));

        View bridgingSection = contentView.findViewById(R.id.sec_bridging_setup);
        bridgingSection.setOnClickListener(new RouterSetupBridgingClickListener(this));

        // The status text starts in the border color when the view is built.
        bridgingStatusText = (TextView) contentView.findViewById(R.id.txt_bridging_setup);
        bridgingStatusText.setTextColor(getResources().getColor(R.color.border));
        return contentView;
    }

    /**
     * Starts false, so the bridging row stays inert until something sets it.
     */
    boolean bridgingEnabled = false;

    static void resetDirty(RouterSetupFragment fragment) {
        fragment.dirty = false;
    }

    @Override
    public final void initViews() {
        // Returns at once while a status load has already been started and resetDirty has not run.
        if (dirty)
            return;
        dirty = true;

        if (FileUtils.hasHoneycomb()) {
            new RouterStatusLoadTask(RouterSetupFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new RouterStatusLoadTask(RouterSetupFragment.this).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }
}
