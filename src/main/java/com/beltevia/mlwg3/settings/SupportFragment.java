/*
 * Support menu with a back button and four help topics, each row wired to its own click listener
 * that holds this fragment. The view is built once and then reused. initViews is empty, so this
 * page has no data to refresh.
 */
package com.beltevia.mlwg3.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.view.BaseFragment;

public class SupportFragment extends BaseFragment {

    public SupportFragment() {
        setTag("SupportFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        // Returns the view built earlier, so the listeners are set only once.
        if (contentView != null)
            return contentView;

        contentView = inflater.inflate(R.layout.view_support, null);
        contentView.findViewById(R.id.nav_back).setOnClickListener(
                new SupportBackClickListener(this));

        contentView.findViewById(R.id.sec_get_started)
                .setOnClickListener(new SupportGetStartedClickListener(this));

        contentView.findViewById(R.id.sec_securing_your_mlw)
                .setOnClickListener(new SupportSecuringClickListener(this));

        contentView.findViewById(R.id.sec_backing_up_data)
                .setOnClickListener(new SupportBackingUpClickListener(this));

        contentView.findViewById(R.id.sec_file_format_support)
                .setOnClickListener(new SupportFileFormatClickListener(this));

        return contentView;
    }

    @Override
    public final void initViews() {

    }
}
