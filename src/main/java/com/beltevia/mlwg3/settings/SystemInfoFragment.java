/*
 * Settings page showing firmware, model and app version, with entries leading to storage info and
 * a format action. onCreateView builds the view once and reuses it afterwards. onStart calls
 * initViews, which loads only while the dirty flag is clear: it sets the flag, shows progress,
 * fills the app version and starts SystemInfoLoadTask. resetDirty clears the flag so the next
 * onStart loads again.
 */
package com.beltevia.mlwg3.settings;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.view.BaseFragment;

public class SystemInfoFragment extends BaseFragment {
    String firmwareVersion = "--";
    String modelName = "--";

    TextView firmwareLabel;
    TextView modelLabel;
    private TextView appVersionLabel;
    View formatItem;

    public SystemInfoFragment() { this.setTag(SystemInfoFragment.class.getSimpleName()); }

    static void openStorageInfo(SystemInfoFragment fragment) {
        fragment.navigateTo(new StorageInfoFragment());
    }

    /**
     * Clears dirty so the next initViews starts a fresh load. It always returns false.
     */
    static boolean resetDirty(SystemInfoFragment fragment) {
        fragment.dirty = false;
        return false;
    }

	@Override
    public final void initViews() {
	    // A set dirty flag skips the whole load, so repeated onStart calls do not start
	    // overlapping tasks.
	    if(!this.dirty) {
		    this.dirty = true;

		    this.showProgress();

		    try {
			    PackageInfo packageInfo = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0);
			    String version = packageInfo.versionName;
			    this.appVersionLabel.setText(version);
		    } catch (Exception exc) {
		    }

		    // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
		    // executor lets this task run alongside others. Older releases use execute.
		    if(FileUtils.hasHoneycomb())
		        new SystemInfoLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    else
		        new SystemInfoLoadTask(this).execute();
	    }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view, with its labels and listeners already attached.
        if(this.contentView != null) return this.contentView;

        this.contentView = inflater.inflate(R.layout.view_system_information, null);
        this.firmwareLabel = (TextView)this.contentView.findViewById(R.id.label_firmware);
        this.appVersionLabel = (TextView)this.contentView.findViewById(R.id.label_app_ver);
        this.modelLabel = (TextView)this.contentView.findViewById(R.id.label_model);
        this.contentView.findViewById(R.id.nav_back).setOnClickListener(new SystemInfoBackClickListener(this));
	    this.contentView.findViewById(R.id.sec_storage_info).setOnClickListener(new SystemInfoStorageClickListener(this));

	    this.formatItem = this.contentView.findViewById(R.id.sec_format);
	    // The format entry starts hidden, though its confirm listener is attached anyway.
	    this.formatItem.setVisibility(View.GONE);
	    this.formatItem.setOnClickListener(new FormatConfirmClickListener(this));

        return this.contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.initViews();
    }

}
