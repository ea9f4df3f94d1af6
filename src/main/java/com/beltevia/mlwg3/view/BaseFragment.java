/*
 * Base fragment for screens hosted in a BaseActivity's view_content container. navigateTo swaps in
 * another fragment with slide animations and pushes it on the back stack under that fragment's
 * tag, and goBack pops it. onCreate caches the host activity's footer and status views for
 * subclasses. The resumed flag, set in onResume and cleared in onPause, gates the progress calls
 * to the activity.
 */
package com.beltevia.mlwg3.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beltevia.mlwg3.BaseActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.FileUtils;

public abstract class BaseFragment extends Fragment {

    /**
     * Replaces the current content and records the transaction under the new fragment's tag, so a
     * pop plays the two pop animations.
     */
    public final void navigateTo(BaseFragment fragment) {

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.view_slide_enter, R.anim.view_slide_exit, R.anim.view_pop_enter, R.anim.view_pop_exit);
        trans.replace(R.id.view_content, fragment, fragment.tag);
        trans.addToBackStack(fragment.tag);
        trans.commit();
    }

    public BaseFragment() {
    }

    /**
     * Stores the md5 of value as the tag; if FileUtils.md5 returns null or an empty string, the
     * tag keeps its previous value, initially "BaseFragment".
     */
    protected final void setTag(String value) {
        String hash = FileUtils.md5(value);
        if (TextUtils.isEmpty(hash) == false) {
            tag = hash;
        }
    }

    public String tag = "BaseFragment";

    /**
     * Pops one back-stack entry if there is any, otherwise finishes the host activity.
     */
    public void goBack() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * The host activity must be a BaseActivity. Nothing happens unless the fragment is resumed.
     */
    public final void showProgress() {
        if (resumed) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    /**
     * Same rule as showProgress: the cast needs a BaseActivity host, and nothing happens while not
     * resumed.
     */
    public final void hideProgress() {
        if (resumed) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    public boolean resumed = false;

    public boolean dirty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These read the host activity's view tree, so they are null if its layout lacks the ids;
        // footer is dereferenced in onPause.
        final Activity activity = getActivity();
        footer = (FooterView) activity.findViewById(R.id.view_footer);
        statusView = activity.findViewById(R.id.view_status);
        footerContent = (RelativeLayout) activity.findViewById(R.id.view_footer_content);
    }

    protected View contentView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the parent of contentView, so the view kept in this field is no longer attached
        // to it once this fragment's view is destroyed.
        if (contentView != null) {
            ViewGroup vg = (ViewGroup) contentView.getParent();
            if (vg != null) {
                vg.removeAllViews();
            }
        }
    }

    public abstract void initViews();

    protected View statusView;

    protected FooterView footer;

    protected RelativeLayout footerContent;

    /**
     * The footer tabs are rebuilt from scratch. hideProgress runs before resumed is cleared,
     * because it does nothing once resumed is false.
     */
    @Override
    public void onPause() {
        super.onPause();
        footer.buildTabs();
        hideProgress();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
}
