/*
 * Hosts the app's window layout and turns taps on its footer into fragment back-stack navigation
 * in the hosting BaseActivity. Every pushed fragment is added under its own tag as the back-stack
 * entry name, so the actions find earlier screens with findFragmentByTag(entry.getName()). Each
 * action either pops back to an existing matching screen or pushes a new one. All five footer
 * actions share one 500 ms debounce timestamp. The home, video, music and settings actions discard
 * any exception, while the backup action lets exceptions propagate.
 */
package com.beltevia.mlwg3.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beltevia.mlwg3.BaseActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.backup.BackupDetailFragment;
import com.beltevia.mlwg3.backup.BackupManager;
import com.beltevia.mlwg3.dialog.OneKeyBackupDialog;
import com.beltevia.mlwg3.explorer.FileExplorerFragment;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.settings.SettingFragment;

public class NavigationView extends RelativeLayout implements FragmentManager.OnBackStackChangedListener, FooterActionListener
{
    protected BaseActivity activity;
    protected View windowView;
    protected FooterView footer;
    /**
     * Time of the last accepted footer tap, shared by every action, so a tap on any action is
     * ignored within 500 ms of the last accepted one.
     */
    private long lastClickTime = 0;

    public NavigationView(Context context)
    {
        super(context);
        initView();
    }

    public NavigationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Uses f.tag both as the fragment tag and as the back-stack entry name. The lookups in the
     * action handlers depend on the two being equal.
     */
    private void showFragment(BaseFragment f)
    {
        Log.d("NavigationView", "showNextFragment");
        BaseActivity a = (BaseActivity)getContext();
        FragmentManager m = a.getSupportFragmentManager();
        FragmentTransaction t = m.beginTransaction();
        t.setCustomAnimations(R.anim.view_slide_enter, R.anim.view_slide_exit, R.anim.view_pop_enter, R.anim.view_pop_exit);
        // Replaces whatever is shown in view_content. Popping back with the pop animations
        // restores the previous fragment.
        t.replace(R.id.view_content, f, f.tag);
        t.addToBackStack(f.tag);
        t.commit();
    }

    private void initView()
    {
        // The context must be a BaseActivity. Any other context fails this cast.
        activity = (BaseActivity)getContext();

        windowView = LayoutInflater.from(getContext()).inflate(R.layout.view_window, null);

        LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window layout must be attached before the findViewById calls below, because they
        // search this view's own children.
        addView(windowView, p);

        footer = (FooterView)findViewById(R.id.view_footer);
        // From here on, windowView refers to the view_status child rather than the inflated root.
        windowView = findViewById(R.id.view_status);
        footer.setListener(this);
    }

    @Override
    public final void onHomeAction()
    {
        try
        {
            long currentTime = System.currentTimeMillis();

            // Debounce example: if an action was accepted at t = 1000 ms, a tap at 1300 ms returns
            // here, and a tap at 1600 ms is handled.
            if (currentTime - lastClickTime < 500) return;

            lastClickTime = currentTime;

            BaseActivity a = (BaseActivity)getContext();
            FragmentManager m = a.getSupportFragmentManager();
            int count = m.getBackStackEntryCount();

            if (count > 0)
            {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the
                // screen that was shown before anything was pushed.
                m.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public final void onVideoAction()
    {
        try
        {
            long currentTime = System.currentTimeMillis();

            if (currentTime - lastClickTime < 500) return;

            lastClickTime = currentTime;

            BaseActivity a = (BaseActivity)getContext();
            FragmentManager m = a.getSupportFragmentManager();
            int count = m.getBackStackEntryCount();

            // Scans from the oldest entry upwards, so the earliest explorer whose fileType passes
            // FileUtils.hasFlag with 4 is the one chosen.
            for (int i = 0; i < count; i++)
            {
                Fragment f = m.findFragmentByTag(m.getBackStackEntryAt(i).getName());

                if (f instanceof FileExplorerFragment)
                {
                    FileExplorerFragment explorer = (FileExplorerFragment)f;

                    if (FileUtils.hasFlag(explorer.fileType, 4))
                    {
                        // If that explorer is already on top, nothing happens. Otherwise, flag 0
                        // pops only the entries above it. For the stack [explorer, settings], this
                        // leaves the explorer on top.
                        if (i != (count - 1))
                        {
                            m.popBackStack(explorer.tag, 0);
                        }

                        return;
                    }
                }
            }

            // No matching explorer is on the stack, so a new one is pushed with a null first
            // argument and type 4.
            showFragment(new FileExplorerFragment(null, 4));
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public final void onMusicAction()
    {
        try
        {
            long currentTime = System.currentTimeMillis();

            if (currentTime - lastClickTime < 500) return;

            lastClickTime = currentTime;

            BaseActivity a = (BaseActivity)getContext();
            FragmentManager m = a.getSupportFragmentManager();
            int count = m.getBackStackEntryCount();

            // Same as the video action, but for type 8.
            for (int i = 0; i < count; i++)
            {
                Fragment f = m.findFragmentByTag(m.getBackStackEntryAt(i).getName());

                if (f instanceof FileExplorerFragment)
                {
                    FileExplorerFragment explorer = (FileExplorerFragment)f;

                    if (FileUtils.hasFlag(explorer.fileType, 8))
                    {
                        if (i != (count - 1))
                        {
                            m.popBackStack(explorer.tag, 0);
                        }

                        return;
                    }
                }
            }

            // Pushes a new type-8 explorer when none is found on the stack.
            showFragment(new FileExplorerFragment(null, 8));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Unlike the other actions, this one has no try/catch, so lookup or cast failures propagate to
     * the caller.
     */
    @Override
    public final void onBackupAction()
    {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastClickTime < 500)
        {
            return;
        }

        lastClickTime = currentTime;

        BaseActivity a = (BaseActivity)getContext();
        FragmentManager m = a.getSupportFragmentManager();
        int count = m.getBackStackEntryCount();

        // Find a backup detail fragment from the end of the stack
        for (int i = count - 1; i >= 0; i--)
        {
            Fragment f = m.findFragmentByTag(m.getBackStackEntryAt(i).getName());

            if (f instanceof BackupDetailFragment)
            {
                BackupDetailFragment backupDetail = (BackupDetailFragment)f;

                if (i != (count - 1))
                {
                    m.popBackStack(backupDetail.tag, 0);
                }

                return;
            }
        }

        // No backup detail fragment: use the top of the stack, or the main fragment
        BaseFragment main;

        if (count > 0)
        {
            // The newest back-stack fragment is used as the host for the dialog or the backup. The
            // cast requires it to be a BaseFragment.
            main = (BaseFragment)m.findFragmentByTag(m.getBackStackEntryAt(count - 1).getName());
        }
        else
        {
            // With an empty stack, the main fragment is looked up by the tag
            // FileUtils.md5("MainFragment").
            main = (BaseFragment)m.findFragmentByTag(FileUtils.md5("MainFragment"));
        }

        // Show the one-key backup dialog if enabled, else start the backup directly
        BackupSettings settings = BackupSettings.getInstance();

        if (settings.showBackupHint)
        {
            OneKeyBackupDialog dialog = new OneKeyBackupDialog();
            dialog.setListener(new OneKeyBackupCallback(this));
            // The dialog is shown through the host fragment's FragmentManager, and its outcome
            // goes to a OneKeyBackupCallback holding this view.
            dialog.show(main.getFragmentManager(), "OneKeyBackupDialog");
        }
        else
        {
            BackupManager.getInstance().showCameraBackup(main, true);
        }
    }

    @Override
    public final void onSettingsAction()
    {
        try
        {
            long currentTime = System.currentTimeMillis();

            if (currentTime - lastClickTime < 500) return;

            lastClickTime = currentTime;

            BaseActivity a = (BaseActivity)getContext();
            FragmentManager m = a.getSupportFragmentManager();
            int count = m.getBackStackEntryCount();

            // Scans from the newest entry, so the most recent SettingFragment is the one reused.
            for (int i = count - 1; i >= 0; i--)
            {
                Fragment f = m.findFragmentByTag(m.getBackStackEntryAt(i).getName());

                if (f instanceof SettingFragment)
                {
                    SettingFragment settingFragment = (SettingFragment)f;

                    if (i != (count - 1))
                    {
                        m.popBackStack(settingFragment.tag, 0);
                    }

                    return;
                }
            }

            showFragment(new SettingFragment());
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onBackStackChanged()
    {
        // Only logs the current back-stack depth. It has no effect on navigation.
        Log.d("NavigationView", "onStackChanged: " + activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
