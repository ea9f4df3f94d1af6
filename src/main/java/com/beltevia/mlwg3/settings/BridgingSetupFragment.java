/*
 * Manages network sharing and bridging to a nearby access point. initViews runs on every resume
 * behind the dirty guard: it disables the share switch, shows progress and starts LoadApListTask.
 * resetDirty clears the guard so the next initViews loads again, and reloadApList does both steps.
 * A row tap goes to onApClicked, which offers to forget the network or opens a bridging dialog. A
 * switch toggle goes to onShareSwitchChanged, which puts the switch back to shareEnabled and asks
 * for confirmation. Dialog answers return through callback objects that hold this fragment.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import com.beltevia.mlwg3.BaseActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.APBridgingDialog;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.dialog.SingleInputDialog;
import com.beltevia.mlwg3.discovery.Device;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BridgingSetupFragment extends BaseFragment {
    /**
     * 网络共享开关
     */
    Switch wanSwitch;
    /**
     * 网络共享状态
     */
    boolean shareEnabled = false;
    /**
     * 热点列表视图
     */
    ListView apListView;
    /**
     * 热点列表
     */
    List<Device> accessPoints = new ArrayList<Device>();

    public BridgingSetupFragment() {
        setTag("BridgingSetupFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        // Returns the view built earlier, so the adapter and listeners are attached once.
        if (contentView != null)
            return contentView;

        contentView = inflater.inflate(R.layout.view_bridging_setup, null);
        contentView.findViewById(R.id.nav_back).setOnClickListener(
                new BridgingSetupClickListener(this));
        View serviceSection = contentView.findViewById(R.id.ll_network_share);
        serviceSection.setVisibility(View.VISIBLE);

        wanSwitch = (Switch) contentView.findViewById(R.id.sw_wan);
        wanSwitch.setOnCheckedChangeListener(new BridgingSetupCheckedChangeListener(this));

        apListView = (ListView) contentView.findViewById(R.id.list_ap);
        apListView.setAdapter(new ApListAdapter(this));
        apListView.setOnItemClickListener(new BridgingSetupItemClickListener(this));
        return contentView;
    }

    @Override
    public final void initViews() {
        // Skips the load while dirty is set; resetDirty has to run before initViews starts another
        // LoadApListTask.
        if (dirty)
            return;
        dirty = true;

        // Blocks toggles while the list loads; onShareSwitchChanged ignores any change made while
        // the switch is disabled.
        wanSwitch.setEnabled(false);
        showProgress();

        // From Honeycomb on, the task goes to the thread pool so it is not queued behind other
        // AsyncTasks on the default serial executor; older versions use plain execute.
        if (FileUtils.hasHoneycomb()) {
            new LoadApListTask(BridgingSetupFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadApListTask(BridgingSetupFragment.this).execute();
        }
    }

    /**
     * Called when a list load ends: the next initViews loads again.
     */
    static void resetDirty(BridgingSetupFragment fragment) {
        fragment.dirty = false;
    }

    /**
     * Forces a fresh load: the guard is cleared first, because initViews returns at once while
     * dirty is set.
     */
    static void reloadApList(BridgingSetupFragment fragment) {
        resetDirty(fragment);
        fragment.initViews();
    }

    void forgetNetwork(Device net) {
        // The second message is a format string that gets the network's SSID.
        final MessageDialog dialog = MessageDialog.createWarning(BackupSettings.getString(R.string.mlw_will_not_join_the_network), String.format(BackupSettings.getString(R.string.forget_wifi_network), net.ssid));
        // Keeps a cancel choice; the forget action itself is left to BridgingSetupForgetCallback,
        // which is given this network.
        dialog.cancelHidden = false;
        dialog.okText = BackupSettings.getString(R.string.forget);
        dialog.setListener(new BridgingSetupForgetCallback(this, net));
        dialog.show(getFragmentManager(), "MessageDialog");
    }

    /**
     * 点击热点：已保存且已连接的热点提示忘记，否则显示桥接对话框
     */
    void onApClicked(int position) {
        Device accessPoint = null;
        // A position at or past the list end leaves accessPoint null, so the bridging dialog opens
        // with no preset access point.
        if (position < accessPoints.size()) {
            accessPoint = accessPoints.get(position);
        }
        // A null entry, or one that is not both supported and online, takes the bridging branch.
        if (accessPoint != null && accessPoint.supported && accessPoint.online) {
            forgetNetwork(accessPoint);
        } else {
            APBridgingDialog dialog = new APBridgingDialog();
            dialog.apConfig = accessPoint;
            dialog.title = BackupSettings.getString(R.string.bridge_network);
            dialog.setListener(new BridgingSetupConnectCallback(this));
            dialog.show(getFragmentManager(), "APBridgingDialog");
        }
    }

    /**
     * 开关被切换时先恢复原状态，再弹出确认对话框
     */
    void onShareSwitchChanged() {
        // The revert below runs while the switch is disabled, so the change event it raises stops
        // here instead of re-entering the method.
        if (wanSwitch.isEnabled()) {
            wanSwitch.setEnabled(false);
            // Puts the switch back to shareEnabled, so the toggle alone changes no state; only a
            // dialog answer acts on it.
            wanSwitch.setChecked(shareEnabled);
            wanSwitch.setEnabled(true);
            // When sharing is on, asks to turn it off; when it is off, asks for an optional,
            // visible password to turn it on.
            if (shareEnabled) {
                MessageDialog dialog = MessageDialog.createInfo(R.string.are_you_sure_to_disable_network_share,
                        R.string.information);
                dialog.cancelHidden = false;
                dialog.setListener(new BridgingSetupConfirmCallback(this));
                dialog.show(getFragmentManager(), "MessageDialog");
            } else {
                SingleInputDialog dialog = new SingleInputDialog();
                dialog.passwordVisible = true;
                dialog.message = BackupSettings.getString(R.string.enable_network_share);
                dialog.hint = BackupSettings.getString(R.string.password_optional);
                dialog.title = BackupSettings.getString(R.string.network_share);
                dialog.setListener(new BridgingSetupStringCallback(this));
                dialog.show(getFragmentManager(), "MessageDialog");
            }
        }
    }

    /**
     * Pops every back stack entry, the bottom one included, from the host's support
     * FragmentManager; an empty stack is left alone. The host must be a BaseActivity or the cast
     * throws.
     */
    void popToRoot() {
        FragmentManager supportFragmentManager = ((BaseActivity) getContext()).getSupportFragmentManager();
        if (supportFragmentManager.getBackStackEntryCount() > 0) {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume tries a load; the dirty guard lets it run only on the first resume or after
        // resetDirty.
        initViews();
    }
}
