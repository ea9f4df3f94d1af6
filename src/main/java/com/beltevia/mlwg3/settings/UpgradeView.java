/*
 * Full-screen overlay for a firmware update: a dimmed background behind a centred column with a
 * title, a thin horizontal progress bar and a status line. Its three constructors all call
 * buildLayout. startUpload starts a FirmwareUploadTask on the thread pool with the last path
 * segment of the given name. That task receives this view, whose statusView and progressBar are
 * package-visible and whose fragmentManager is public.
 */
package com.beltevia.mlwg3.settings;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.FileUtils;

public class UpgradeView extends RelativeLayout {
    TextView statusView;
    ProgressBar progressBar;
	public FragmentManager fragmentManager;

    private TextView titleView;

    public UpgradeView(Context context) {
        super(context);
        this.buildLayout();
    }

    public UpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.buildLayout();
    }

    public UpgradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.buildLayout();
    }

	private void buildLayout() {
        // Alpha 204 of 255 gives black at about 80 percent opacity.
        this.setBackgroundColor(Color.argb(204, 0, 0 ,0));
		LinearLayout underlay = new LinearLayout(this.getContext());
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		underlay.setGravity(RelativeLayout.CENTER_HORIZONTAL);
		// Margins and bar height scale with scaledDensity, so 40 units at density 2 become 80
		// pixels.
		float density = this.getResources().getDisplayMetrics().scaledDensity;
		params.leftMargin = params.rightMargin = (int)(40 * density);
		this.addView(underlay, params);
		underlay.setOrientation(LinearLayout.VERTICAL);

		this.titleView = new TextView(this.getContext());
		this.titleView.setText(R.string.firmware_update);
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		this.titleView.setTextColor(Color.WHITE);
		this.titleView.setGravity(Gravity.CENTER);

		this.progressBar = new ProgressBar(this.getContext());

		this.progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		this.progressBar.setIndeterminate(false);
		this.progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_bar));
		// A maximum of 10000 lets progress be set in hundredths of a percent, so 5000 fills half
		// the bar.
		this.progressBar.setMax(10000);
		this.progressBar.setProgress(0);
		// Before Lollipop the platform's horizontal indeterminate drawable is set explicitly.
		if(!FileUtils.hasLollipop())
			this.progressBar.setIndeterminateDrawable(this.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));

		this.statusView = new TextView(this.getContext());
		this.statusView.setText(R.string.uploading_firmware);
		this.statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		this.statusView.setTextColor(Color.WHITE);
		this.statusView.setGravity(Gravity.CENTER);

		underlay.addView(this.titleView);
		LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(3 * density));
		pbParams.topMargin = pbParams.bottomMargin = (int)(24 * density);
		underlay.addView(this.progressBar, pbParams);
		underlay.addView(this.statusView);
	}

	/**
	 * Throws NullPointerException if the view has no parent at the time of the call.
	 */
	static void removeFromParent(UpgradeView view) {
		((ViewGroup) view.getParent()).removeView(view);
	}

	public final void startUpload(String filename) {
		Uri path = Uri.parse(filename);
		// Only the last path segment is passed on, so for "dir/fw.bin" the task receives "fw.bin".
		new FirmwareUploadTask(this, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path.getLastPathSegment());
	}


}
