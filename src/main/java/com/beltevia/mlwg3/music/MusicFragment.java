/*
 * Hosts the full-screen music player. onCreateView builds one MusicView and returns that same view
 * on later calls. onResume hides the footer and status views, goes full screen, starts listening
 * for volume broadcasts, registers the view with AudioPlayer and refreshes it. onPause undoes each
 * of those steps. Because registration is paired across resume and pause, the receiver and
 * listener stay registered only while the fragment is resumed.
 */
package com.beltevia.mlwg3.music;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.beltevia.mlwg3.view.BaseFragment;

public class MusicFragment extends BaseFragment implements MusicCloseCallback {
    private VolumeObserver volumeObserver;


    public MusicFragment() {
        super();
        this.setTag("MusicFragment");
    }

    @Override
    public final void initViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // volumeObserver is created only below, so later calls keep the first observer along with
        // the cached view.
        if (contentView != null) {
            return contentView;
        }
        MusicView musicView = new MusicView(getContext());
        musicView.fragment = this;
        contentView = musicView;
        musicView.setListener(this);

        volumeObserver = new VolumeObserver();
        volumeObserver.setListener(musicView);

        return musicView;
    }

    @Override
    public void onPause() {
        super.onPause();

        footerContent.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);

        MusicView musicView = (MusicView) contentView;
        AudioPlayer.getInstance().removeListener(musicView);

        this.getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getActivity().unregisterReceiver(volumeObserver);
    }

    @Override
    public void onResume() {
        super.onResume();

        footerContent.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);

        this.getActivity().getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        IntentFilter filter = new IntentFilter();
        // VolumeObserver receives this broadcast and calls back into MusicView.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        this.getActivity().registerReceiver(volumeObserver, filter);

        MusicView musicView = (MusicView) contentView;
        AudioPlayer.getInstance().addListener(musicView);

        musicView.refreshAll();
    }

    @Override
    public final void onCloseRequested() {

        // CloseClickListener calls this, and it leaves the player screen.
        goBack();
    }
}
