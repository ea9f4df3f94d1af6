/*
 * Shows a full-screen VideoView for a URI that is set beforehand. While the fragment is resumed,
 * it hides the footer and status views, stops the shared AudioPlayer and registers a
 * VolumeObserver that forwards volume broadcasts to the view. onPause reverses these steps, so
 * registration and unregistration must stay paired.
 */
package com.beltevia.video.media;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.beltevia.mlwg3.music.AudioPlayer;
import com.beltevia.mlwg3.music.VolumeObserver;
import com.beltevia.mlwg3.view.BaseFragment;

public class VideoFragment extends BaseFragment implements Refreshable {

    private Uri videoUri;
    private VolumeObserver volumeObserver;

    @Override
    public final void initViews() {
    }

    /**
     * Call this before onCreateView, because the URI is read only when the view is first built.
     */
    public final void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
        setTag("VideoFragment");
    }

    @Override
    public final void update() {
        // A refresh request simply leaves this screen.
        goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The video view is created once and reused on later calls
        if (contentView == null) {
            volumeObserver = new VolumeObserver();
            VideoView videoView = new VideoView(getContext(), videoUri);
            // The view keeps a back-reference to this fragment.
            videoView.fragment = VideoFragment.this;
            contentView = videoView;
            videoView.setCallback(this);

            volumeObserver.setListener(videoView);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((VideoView) contentView).stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        footerContent.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);
        getActivity().unregisterReceiver(volumeObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        footerContent.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        ((VideoView) contentView).refreshVolume();
        AudioPlayer.getInstance().stop();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getActivity().registerReceiver(volumeObserver, filter);
    }
}
