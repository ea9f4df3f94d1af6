/*
 * Settings page for wireless setup. It loads current values with WirelessSettingsLoadTask and,
 * after checking the user's edits, saves them with WirelessSettingsSaveTask. onResume calls
 * initViews, which starts a load only while the dirty flag is clear, and resetDirty clears that
 * flag so the next resume reloads. onCreateView attaches listeners to the back, cancel and save
 * buttons and the security switch.
 */
package com.beltevia.mlwg3.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.view.BaseFragment;
import com.beltevia.mlwg3.view.DialogButton;
import com.beltevia.mlwg3.view.PasswordBox;

/**
 * Wireless settings page with two SSIDs, a security switch and a password. The inputs are created
 * disabled unless loaded is already true.
 */
public class WirelessSetupFragment extends BaseFragment {
    EditText ssidView, ssid5gView;
    PasswordBox passwordView;
    DialogButton applyButton;
    View passwordSection;
    Switch securitySwitch;

	String ssid, ssid5g;
	boolean wpaEnabled;
	String wpa2Password;
	boolean loaded = false;

    public WirelessSetupFragment() { this.setTag(WirelessSetupFragment.class.getSimpleName()); }

	/**
	 * Reads all three fields into the fragment, then checks them: both SSIDs must be non-empty,
	 * and with WPA on the password must be 8 to 32 characters. A 7-character password with
	 * security on shows the length error. With security off the password is not checked at all.
	 * The save task starts only when every check passes.
	 */
	static void saveSettings(WirelessSetupFragment fragment) {
		fragment.ssid = fragment.ssidView.getText().toString();
		fragment.ssid5g = fragment.ssid5gView.getText().toString();
		fragment.wpa2Password = fragment.passwordView.getText().toString();
		if(!TextUtils.isEmpty(fragment.ssid) && !TextUtils.isEmpty(fragment.ssid5g)) {
			if(fragment.wpaEnabled && (TextUtils.isEmpty(fragment.wpa2Password) || fragment.wpa2Password.length() < 8 || fragment.wpa2Password.length() > 32)) {
				MessageDialog.createError(R.string.password_length_should_be_longer_than_8, R.string.error)
						.show(fragment.getFragmentManager(), "MessageDialog");
			} else if(FileUtils.hasHoneycomb())
				new WirelessSettingsSaveTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new WirelessSettingsSaveTask(fragment).execute();
		} else {
			MessageDialog.createError(R.string.ssid_cannot_be_empty, R.string.error)
					.show(fragment.getFragmentManager(), "MessageDialog");
		}
	}

	/**
	 * Keeps wpaEnabled in step with the switch. INVISIBLE keeps the section's space, so the layout
	 * does not shift.
	 */
	static void updateSecuritySection(WirelessSetupFragment fragment) {
		fragment.wpaEnabled = fragment.securitySwitch.isChecked();
		if(fragment.wpaEnabled) fragment.passwordSection.setVisibility(View.VISIBLE);
		else fragment.passwordSection.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clears dirty so the next initViews starts a new load. It always returns false.
	 */
	static boolean resetDirty(WirelessSetupFragment fragment) {
		fragment.dirty = false;
		return false;
	}

	@Override
    public final void initViews() {
	    if(!this.dirty) {
		    this.dirty = true;
		    this.showProgress();
		    // From Honeycomb on, the task runs on the thread pool executor instead of the default
		    // serial one. Older releases use execute.
		    if(FileUtils.hasHoneycomb())
		        new WirelessSettingsLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    else
		        new WirelessSettingsLoadTask(this).execute();
	    }
    }

	@Override
	public final void goBack() {
		// Focus is cleared before leaving. Any error while doing so, such as having no attached
		// activity, is ignored so that goBack still runs.
		try {
			View currentControl = this.getActivity().getCurrentFocus();
			if(currentControl != null) currentControl.clearFocus();
		} catch(Exception exc) {}
		super.goBack();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view, so the fields keep their text and enabled state.
        if(this.contentView != null) return this.contentView;

        this.contentView = inflater.inflate(R.layout.view_wireless_setup, null);
	    this.contentView.findViewById(R.id.nav_back).setOnClickListener(new WirelessSetupBackClickListener(this));
        this.ssidView = (EditText)this.contentView.findViewById(R.id.text_ssid_2_4g);
        this.ssid5gView = (EditText)this.contentView.findViewById(R.id.text_ssid_5g);
        this.passwordView = (PasswordBox) this.contentView.findViewById(R.id.text_password);
	    this.passwordView.setPasswordVisible(true);
	    // The fields and the save button follow loaded, which starts false.
	    this.ssidView.setEnabled(this.loaded);
	    this.ssid5gView.setEnabled(this.loaded);
	    this.passwordView.setEnabled(this.loaded);
	    this.contentView.findViewById(R.id.button_cancel).setOnClickListener(new WirelessSetupCancelClickListener(this));

        this.passwordSection = this.contentView.findViewById(R.id.sec_security);
	    // Starts hidden, matching wpaEnabled, which is false until the switch changes.
	    this.passwordSection.setVisibility(View.INVISIBLE);
        this.applyButton = (DialogButton) this.contentView.findViewById(R.id.button_save);
	    this.applyButton.setOnClickListener(new WirelessSetupSaveClickListener(this));
	    this.applyButton.setEnabled(this.loaded);

	    this.securitySwitch = (Switch) contentView.findViewById(R.id.security_on);
	    this.securitySwitch.setOnCheckedChangeListener(new WirelessSetupCheckedChangeListener(this));

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.initViews();
    }
}
