/*
 * Full-screen video player view that builds all of its child views in code: a video surface, a
 * centred subtitle line, a loading spinner, a top strip with title, close button, time labels and
 * seek bar, and a bottom bar with play, share, subtitles and volume controls. The player's life
 * follows the surface: surfaceCreated creates a MediaPlayer and prepares it asynchronously,
 * onPrepared starts it at the saved position, and surfaceDestroyed saves the position and releases
 * the player. A 500 ms timer and the static updateProgress keep the seek bar, time labels, control
 * auto-hide and subtitle cue in step with playback. onMeasure and onLayout place every child by
 * hand, with one arrangement when width exceeds height and another otherwise. The static helpers
 * take the view as a parameter and work on its package-visible state.
 */
package com.beltevia.video.media;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.dialog.OptionDialog;
import com.beltevia.mlwg3.dialog.OptionItem;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.music.VolumeChangeCallback;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.view.BarButton;
import com.beltevia.mlwg3.view.BaseFragment;
import com.beltevia.mlwg3.view.RotatingImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Registers itself as the surface holder callback and as the player's prepared, size-change and
 * info listener, so both the surface and the player drive the methods below.
 */
public class VideoView extends FrameLayout implements MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, VolumeChangeCallback {
    /**
     * Top strip holding the title row and the time row; its visibility is the state toggleControls
     * reads, and the bottom bar is shown and hidden together with it.
     */
    LinearLayout controlsLayout;
    /**
     * Wall-clock millis of the last interaction; any value of zero or less turns off the
     * three-second auto-hide in updateProgress.
     */
    long lastInteractionTime;
    TextView subtitleView;
    /**
     * Range is the STREAM_MUSIC maximum and progress is the current STREAM_MUSIC volume, as set in
     * initViews and refreshVolume.
     */
    SeekBar volumeBar;
    private FrameLayout bottomBar;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView durationView;
    /**
     * Progress is the playback position in milliseconds; onPrepared sets its max to the duration
     * in milliseconds.
     */
    SeekBar seekBar;

    private BarButton closeButton;
    private BarButton playButton;
    private BarButton shareButton;
    BarButton subtitlesButton;

    Refreshable callback;

    private ImageView volumeIcon;
    private ImageView volumeLowIcon;
    private RotatingImageView loadingView;

    private SurfaceView surfaceView;

    /**
     * Null until surfaceCreated builds it, and set back to null by releasePlayer.
     */
    MediaPlayer mediaPlayer;
    Handler handler = new VideoMessageHandler(this);

    AudioManager audioManager;

    public BaseFragment fragment;

    // Size of this view
    Dimensions screenSize = new Dimensions();
    // Size of the hosted video
    Dimensions videoSize = new Dimensions();

    /**
     * Guards loadSubtitle so a new load starts only when none is running; finishSubtitleLoading
     * clears it.
     */
    boolean subtitleLoading = false;
    /**
     * updateProgress changes the subtitle text only while this is true; loadSubtitle clears it
     * before each load.
     */
    boolean subtitlesEnabled = false;

    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new VideoGestureListener(this);

    /**
     * Position in milliseconds captured in surfaceDestroyed and passed to seekTo in onPrepared, so
     * a recreated surface resumes where playback stopped; 0 starts at the beginning.
     */
    private int savedPosition = 0;
    /**
     * Set in onPrepared; from then on onLayout fits the surface to the video aspect ratio instead
     * of stretching it over the whole view.
     */
    boolean videoReady = false;

    /**
     * Created in initViews and cancelled in stopPlayback; a cancelled Timer accepts no new tasks,
     * so progress updates do not return after stopPlayback.
     */
    Timer progressTimer = null;

    /**
     * Pads to two digits, so 5 becomes "05".
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    /**
     * Forces onLayout to reposition children even when the bounds did not change; each layout pass
     * that runs clears it.
     */
    boolean layoutDirty = false;
    /**
     * The list index of each URI is the option id that showSubtitleOptions gives it.
     */
    List<Uri> subtitleUris = new ArrayList<>();
    /**
     * Cue on screen; updateProgress keeps it while the position stays inside its span and rescans
     * the cue list only after it is cleared.
     */
    SubtitleCue currentSubtitle;

    /**
     * While true, updateProgress does nothing, so timer ticks do not move the seek bar under the
     * user's drag.
     */
    boolean userSeeking = false;
    /**
     * Only the Uri constructor sets this; surfaceCreated reads its scheme, path and last segment.
     */
    Uri videoUri;

    /**
     * Sets the URI before initViews, which starts the subtitle search task and the progress timer.
     */
    public VideoView(Context context, Uri uri) {
        super(context);
        videoUri = uri;
        initViews();
    }

    /**
     * The AttributeSet constructors leave videoUri unset.
     */
    public VideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    public VideoView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initViews();
    }

    /**
     * Both arguments are milliseconds and become h:mm:ss at one hour or more, otherwise mm:ss;
     * e.g. 3725000 ms is 3725 s, so 1 h, 2 min, 5 s gives "1:02:05", while 125000 ms gives
     * "02:05".
     */
    final void updateTimeLabels(int position, int duration) {
        // Integer division drops the sub-second part, so 1999 ms shows as 00:01.
        int dur = position / 1000;
        int hr = dur / 3600;
        int remaining = dur % 3600;
        int min = remaining / 60;
        int sec = remaining % 60;
        if (hr > 0) {
            currentTimeView.setText(hr + ":" + timeFormat.format(min) + ":" + timeFormat.format(sec));
        } else {
            currentTimeView.setText(timeFormat.format(min) + ":" + timeFormat.format(sec));
        }

        // The duration label goes through the same steps as the position label above.
        dur = duration / 1000;
        hr = dur / 3600;
        remaining = dur % 3600;
        min = remaining / 60;
        sec = remaining % 60;
        if (hr > 0) {
            durationView.setText(hr + ":" + timeFormat.format(min) + ":" + timeFormat.format(sec));
        } else {
            durationView.setText(timeFormat.format(min) + ":" + timeFormat.format(sec));
        }
    }

    /**
     * Does nothing while a load is running; otherwise it clears the subtitle text and disables cue
     * display first, so no cue from the previous file shows while the new one loads.
     */
    static void loadSubtitle(VideoView view, Uri uri) {
        if (!view.subtitleLoading) {
            view.subtitleLoading = true;
            view.subtitlesEnabled = false;
            view.subtitleView.setText("");
            // executeOnExecutor exists from API 11; the thread pool lets the load run alongside
            // other AsyncTasks instead of queueing on the default serial executor.
            if (FileUtils.hasHoneycomb()) {
                new SubtitleLoadTask(view, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
            } else {
                new SubtitleLoadTask(view, (byte) 0).execute(uri);
            }
        }
    }

    /**
     * Does nothing without a player. Only resuming stamps lastInteractionTime, restarting the
     * three-second auto-hide; the countdown in updateProgress runs only while playing, so pausing
     * freezes it.
     */
    static void togglePlayPause(VideoView view) {
        if (view.mediaPlayer != null) {
            if (view.mediaPlayer.isPlaying()) {
                view.mediaPlayer.pause();
            } else {
                view.mediaPlayer.start();
                view.lastInteractionTime = System.currentTimeMillis();
            }
            view.updatePlayButton();
        }
    }

    /**
     * Letterboxes the surface: it takes the full view width at the video aspect ratio and, if that
     * is too tall, takes the full height instead, then centres the result. For a 1920x1080 view
     * and a 1080x1920 video, 1920 * 1.777 gives 3413 > 1080, so height is 1080, width is 1080 /
     * 1.777 = 607 and x is (1920 - 607) / 2 = 656.
     */
    private void fitSurface() {
        // Until the player reports a non-zero video size there is nothing to fit, and the ratio
        // below would divide by zero.
        if (videoSize.width == 0 || videoSize.height == 0) {
            return;
        }
        // Refreshes screenSize from the current view bounds on each fit.
        screenSize.width = getWidth();
        screenSize.height = getHeight();
        int width = screenSize.width;
        int height = (int) (screenSize.width * ((float) videoSize.height / videoSize.width));
        if (height > screenSize.height) {
            height = screenSize.height;
            width = (int) (height / ((float) videoSize.height / videoSize.width));
        }
        int x = (getWidth() - width) / 2;
        int y = (getHeight() - height) / 2;
        surfaceView.layout(x, y, width + x, height + y);
    }

    static void shareVideo(VideoView view) {
        // Hands the URI and the hosting fragment to the shared share dialog, so fragment has to be
        // set first.
        FileActionManager.getInstance().showShareDialog(view.videoUri, view.fragment);
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        setBackgroundColor(Color.BLACK);

        titleView = new TextView(getContext());

        currentTimeView = new TextView(getContext());

        durationView = new TextView(getContext());

        subtitleView = new TextView(getContext());

        closeButton = new BarButton(getContext());

        playButton = new BarButton(getContext());

        shareButton = new BarButton(getContext());

        subtitlesButton = new BarButton(getContext());

        seekBar = new SeekBar(getContext());

        volumeBar = new SeekBar(getContext());

        volumeIcon = new ImageView(getContext());

        volumeLowIcon = new ImageView(getContext());

        loadingView = new RotatingImageView(getContext());

        surfaceView = new SurfaceView(getContext());

        surfaceView.getHolder().addCallback(this);

        // scaledDensity includes the user's font scale, so every dp size below also grows with the
        // system font setting.
        float density = getResources().getDisplayMetrics().scaledDensity;

        addView(surfaceView);
        addView(subtitleView);

        // Create the loading view, but do not draw
        addView(loadingView);

        // The 52 dp title row plus the 30 dp time row add up to the 82 dp height given to
        // controlsParams.
        controlsLayout = new LinearLayout(getContext());
        controlsLayout.setOrientation(LinearLayout.VERTICAL);
        bottomBar = new FrameLayout(getContext());

        RelativeLayout titleRow = new RelativeLayout(getContext());
        LinearLayout.LayoutParams titleRowParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (52 * density));
        controlsLayout.addView(titleRow, titleRowParams);

        RelativeLayout.LayoutParams titleParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleParams.leftMargin = (int) (60 * density);
        titleParams.rightMargin = (int) (60 * density);
        titleRow.addView(titleView, titleParams);

        RelativeLayout.LayoutParams closeParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.rightMargin = (int) (13 * density);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        titleRow.addView(closeButton, closeParams);

        RelativeLayout timeRow = new RelativeLayout(getContext());
        LinearLayout.LayoutParams timeRowParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (30 * density));
        controlsLayout.addView(timeRow, timeRowParams);

        RelativeLayout.LayoutParams currentTimeParams =
                new RelativeLayout.LayoutParams((int) (80 * density), RelativeLayout.LayoutParams.MATCH_PARENT);
        currentTimeParams.leftMargin = (int) (13 * density);
        currentTimeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        currentTimeParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        timeRow.addView(currentTimeView, currentTimeParams);

        RelativeLayout.LayoutParams durationParams =
                new RelativeLayout.LayoutParams((int) (80 * density), RelativeLayout.LayoutParams.MATCH_PARENT);
        durationParams.rightMargin = (int) (13 * density);
        durationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        durationParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        timeRow.addView(durationView, durationParams);

        // The 80 dp side margins keep the seek bar between the two 80 dp time labels.
        RelativeLayout.LayoutParams seekBarParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        seekBarParams.rightMargin = (int) (80 * density);
        seekBarParams.leftMargin = (int) (80 * density);
        seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        seekBarParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        timeRow.addView(seekBar, seekBarParams);

        FrameLayout.LayoutParams controlsParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (82 * density));
        addView(controlsLayout, controlsParams);

        // The bottom bar's children get no layout rules; onLayout places each one by hand.
        addView(bottomBar);

        bottomBar.addView(playButton);
        bottomBar.addView(shareButton);
        bottomBar.addView(subtitlesButton);
        bottomBar.addView(volumeBar);
        bottomBar.addView(volumeIcon);
        bottomBar.addView(volumeLowIcon);

        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);

        currentTimeView.setTextColor(getResources().getColor(R.color.time_color));
        currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        currentTimeView.setGravity(Gravity.CENTER_VERTICAL);

        durationView.setTextColor(getResources().getColor(R.color.time_color));
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        durationView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        subtitleView.setTextColor(getResources().getColor(R.color.white));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        subtitleView.setGravity(Gravity.CENTER);

        closeButton.setImageResource(R.drawable.b_4_photo_close);
        closeButton.setPressedResource(R.drawable.b_4_photo_close_push);

        playButton.setImageResource(R.drawable.b_6_player_play);

        shareButton.setImageResource(R.drawable.b_4_share);
        shareButton.setPressedResource(R.drawable.b_4_share_push);

        subtitlesButton.setImageResource(R.drawable.b_6_subtitles);
        subtitlesButton.setPressedResource(R.drawable.b_6_subtitles_push);
        subtitlesButton.setDisabledResource(R.drawable.b_6_subtitles_disabled);
        // The subtitles button starts disabled with its disabled image.
        subtitlesButton.setEnabled(false);

        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar));
        seekBar.setThumb(getResources().getDrawable(R.drawable.b6_handle));
        volumeBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar));
        volumeBar.setThumb(getResources().getDrawable(R.drawable.b6_handle));
        volumeIcon.setImageResource(R.drawable.b_6_volume);
        volumeLowIcon.setImageResource(R.drawable.b_6_volume_3);

        loadingView.setImageResource(R.drawable.a_1_loading);
        loadingView.hideWhenStopped = true;
        // The spinner stays invisible until surfaceCreated starts it.
        loadingView.setVisibility(View.INVISIBLE);

        // Reads the music stream, the same stream the player is set to in surfaceCreated.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(volume);

        closeButton.setOnClickListener(new CloseClickListener(this));

        progressTimer = new Timer();
        // Runs the progress task at once and then every 500 ms on the Timer's own background
        // thread.
        progressTimer.schedule(new ProgressTimerTask(this), 0, 500);

        seekBar.setOnSeekBarChangeListener(new SeekBarTouchListener(this));

        volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

        playButton.setOnClickListener(new ToggleClickListener(this));

        shareButton.setOnClickListener(new ShareClickListener(this));

        subtitlesButton.setOnClickListener(new SubtitlesClickListener(this));

        gestureDetector = new GestureDetector(getContext(), gestureListener);

        // Starts looking for subtitles as soon as the view is built, on the same executor choice
        // as loadSubtitle.
        if (FileUtils.hasHoneycomb()) {
            new SubtitleSearchTask(this, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new SubtitleSearchTask(this, (byte) 0).execute();
        }
    }

    /**
     * Offers "none" with id -1, followed by one entry per subtitle URI whose id is its list index
     * and whose label is its last path segment; two URIs give ids -1, 0 and 1. Needs fragment for
     * the fragment manager.
     */
    static void showSubtitleOptions(VideoView view) {
        OptionDialog dialog = new OptionDialog();
        dialog.message = "";
        dialog.title = BackupSettings.getString(R.string.subtitle);
        dialog.setCancelable(true);
        SubtitleChoiceListener listener = new SubtitleChoiceListener(view);
        List<OptionItem> options = new ArrayList<>();
        options.add(new OptionItem(-1, BackupSettings.getString(R.string.none), false, listener));
        for (int i = 0; i < view.subtitleUris.size(); i++) {
            Uri uri = view.subtitleUris.get(i);
            options.add(new OptionItem(i, uri.getLastPathSegment(), false, listener));
        }
        dialog.setItems(options);
        dialog.show(view.fragment.getFragmentManager(), "OptionDialog");
    }

    /**
     * The button shows the action a tap performs: pause while playing, play otherwise or when
     * there is no player.
     */
    final void updatePlayButton() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.b_6_player_pause);
        } else {
            playButton.setImageResource(R.drawable.b_6_player_play);
        }
    }

    /**
     * Stops only a playing player, then releases it and nulls the field so every later null check
     * sees no player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shows or hides both strips together. Hiding sets the timestamp to -1 so auto-hide stays off;
     * showing stamps the current time so the strips hide again after three idle seconds.
     */
    final void toggleControls() {
        boolean controlsShown = controlsLayout.getVisibility() == View.VISIBLE;
        if (controlsShown) {
            controlsLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            lastInteractionTime = -1;
        } else {
            controlsLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            lastInteractionTime = System.currentTimeMillis();
        }
    }

    /**
     * Works only while playing and not seeking, so the seek bar, time labels, auto-hide and
     * subtitles all freeze while paused.
     */
    static void updateProgress(VideoView view) {
        if (view.mediaPlayer != null && !view.userSeeking && view.mediaPlayer.isPlaying()) {
            int position = view.mediaPlayer.getCurrentPosition();
            int duration = view.mediaPlayer.getDuration();
            view.seekBar.setProgress(position);
            view.updateTimeLabels(position, duration);
            // Hide the controls after three seconds without interaction
            if (view.lastInteractionTime > 0L && System.currentTimeMillis() - view.lastInteractionTime > 3000L) {
                // Reset before toggling so later ticks do not fire again.
                view.lastInteractionTime = -1L;
                if (view.controlsLayout.getVisibility() == View.VISIBLE) {
                    view.toggleControls();
                }
            }
            if (view.subtitlesEnabled) {
                long now = view.mediaPlayer.getCurrentPosition();
                if (view.currentSubtitle != null) {
                    long start = view.currentSubtitle.startTime;
                    long end = view.currentSubtitle.duration + start;
                    // A cue starting at 5000 with duration 2000 ends at 7000; at position 7200 it
                    // is dropped and the list is scanned again.
                    if (start > now || end < now) {
                        view.currentSubtitle = null;
                    }
                }
                if (view.currentSubtitle == null) {
                    // Find the cue covering the current position, allowing it to start 200 ms early
                    Iterator<SubtitleCue> iterator = SubtitleParser.getInstance().cues.iterator();
                    SubtitleCue match = null;
                    while (iterator.hasNext()) {
                        SubtitleCue cue = iterator.next();
                        long start = cue.startTime;
                        long end = cue.duration + start;
                        if (start - 200L <= now && now <= end) {
                            match = cue;
                            break;
                        }
                    }
                    // Stays null when nothing matches, which clears the subtitle text below.
                    view.currentSubtitle = match;
                }
                if (view.currentSubtitle != null) {
                    view.subtitleView.setText(view.currentSubtitle.text);
                } else {
                    view.subtitleView.setText("");
                }
            }
        }
    }

    /**
     * Clears the load guard so loadSubtitle can run again, and always returns false.
     */
    static boolean finishSubtitleLoading(VideoView view) {
        view.subtitleLoading = false;
        return false;
    }

    /**
     * Reads the maximum again as well as the level, so the bar's range follows the stream.
     */
    public final void refreshVolume() {
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(volume);
    }

    public final void setCallback(Refreshable obj) {
        callback = obj;
    }

    /**
     * Cancels the timer, purges its cancelled tasks from the queue, then releases the player.
     */
    public final void stopPlayback() {
        progressTimer.cancel();
        progressTimer.purge();
        releasePlayer();
    }

    @Override
    public final void onVolumeChanged() {
        handler.sendEmptyMessage(8192);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView.setText("-");
        currentTimeView.setText("--:--");
        durationView.setText("--:--");
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed && !this.layoutDirty)
            return;
        this.layoutDirty = false;
        float density = getResources().getDisplayMetrics().scaledDensity;
        int width = right - left;
        int height = bottom - top;
        int controlsWidth = this.controlsLayout.getMeasuredWidth();
        int controlsHeight = this.controlsLayout.getMeasuredHeight();
        this.controlsLayout.layout(0, 0, controlsWidth, controlsHeight);
        int barWidth = this.bottomBar.getMeasuredWidth();
        int barHeight = this.bottomBar.getMeasuredHeight();
        this.bottomBar.layout(0, height - barHeight, barWidth, height);
        int subtitleWidth = this.subtitleView.getMeasuredWidth();
        int subtitleHeight = this.subtitleView.getMeasuredHeight();
        int subtitleLeft = (width - subtitleWidth) / 2;
        int subtitleTop = (int) (height - subtitleHeight - 20.0F * density);
        this.subtitleView.layout(subtitleLeft, subtitleTop, subtitleLeft + subtitleWidth, subtitleTop + subtitleHeight);
        int centerX = width / 2;
        int centerY = height / 2;
        int loadingWidth = this.loadingView.getMeasuredWidth();
        int loadingHeight = this.loadingView.getMeasuredHeight();
        int loadingLeft = centerX - loadingWidth / 2;
        int loadingTop = centerY - loadingHeight / 2;
        this.loadingView.layout(loadingLeft, loadingTop, loadingLeft + loadingWidth, loadingTop + loadingHeight);
        // Landscape uses one row: play 13 dp from the left, subtitles centred 45 dp and share 108
        // dp from the right edge, and the volume bar between play and share with 23 dp gaps. With
        // density 2 and a 1920 px bar, subtitles centre at 1830 and share at 1704.
        if (width > height) {
            barWidth = this.bottomBar.getMeasuredWidth();
            barHeight = this.bottomBar.getMeasuredHeight();
            int centerLine = barHeight / 2;
            int subtitlesWidth = this.subtitlesButton.getMeasuredWidth();
            int subtitlesHeight = this.subtitlesButton.getMeasuredHeight();
            int subtitlesLeft = (int) (barWidth - 45.0F * density) - subtitlesWidth / 2;
            int subtitlesTop = centerLine - subtitlesHeight / 2;
            this.subtitlesButton.layout(subtitlesLeft, subtitlesTop, subtitlesLeft + subtitlesWidth, subtitlesTop + subtitlesHeight);
            int shareWidth = this.shareButton.getMeasuredWidth();
            int shareHeight = this.shareButton.getMeasuredHeight();
            int shareLeft = (int) (barWidth - 108.0F * density) - shareWidth / 2;
            int shareTop = centerLine - shareHeight / 2;
            this.shareButton.layout(shareLeft, shareTop, shareLeft + shareWidth, shareTop + shareHeight);
            int playWidth = this.playButton.getMeasuredWidth();
            int playHeight = this.playButton.getMeasuredHeight();
            int playLeft = (int) (13.0F * density);
            int playTop = centerLine - playHeight / 2;
            this.playButton.layout(playLeft, playTop, playLeft + playWidth, playTop + playHeight);
            int volumeIconWidth = this.volumeIcon.getMeasuredWidth();
            int volumeIconHeight = this.volumeIcon.getMeasuredHeight();
            int volumeIconLeft = (int) (18.0F * density) + playLeft + playWidth - volumeIconWidth / 2;
            int volumeIconTop = centerLine - volumeIconHeight / 2;
            this.volumeIcon.layout(volumeIconLeft, volumeIconTop, volumeIconLeft + volumeIconWidth, volumeIconTop + volumeIconHeight);
            int lowIconWidth = this.volumeLowIcon.getMeasuredWidth();
            int lowIconHeight = this.volumeLowIcon.getMeasuredHeight();
            int lowIconLeft = shareLeft - (int) (18.0F * density) - lowIconWidth / 2;
            int lowIconTop = centerLine - lowIconHeight / 2;
            this.volumeLowIcon.layout(lowIconLeft, lowIconTop, lowIconLeft + lowIconWidth, lowIconTop + lowIconHeight);
            int volumeBarWidth = this.volumeBar.getMeasuredWidth();
            int volumeBarHeight = this.volumeBar.getMeasuredHeight();
            int volumeBarLeft = (int) (playLeft + playWidth + 23.0F * density);
            int volumeBarRight = (int) (shareLeft - 23.0F * density);
            int volumeBarTop = centerLine - volumeBarHeight / 2;
            this.volumeBar.layout(volumeBarLeft, volumeBarTop, volumeBarRight, volumeBarTop + volumeBarHeight);
        } else {
            barWidth = this.bottomBar.getMeasuredWidth();
            barHeight = this.bottomBar.getMeasuredHeight();
            int centerLine = (int) (28.0F * density);
            int playWidth = this.playButton.getMeasuredWidth();
            int playHeight = this.playButton.getMeasuredHeight();
            int playLeft = (int) (13.0F * density);
            int playTop = centerLine - playHeight / 2;
            this.playButton.layout(playLeft, playTop, playLeft + playWidth, playTop + playHeight);
            int volumeIconWidth = this.volumeIcon.getMeasuredWidth();
            int volumeIconHeight = this.volumeIcon.getMeasuredHeight();
            int volumeIconLeft = (int) (75.0F * density);
            int volumeIconTop = centerLine - volumeIconHeight / 2;
            this.volumeIcon.layout(volumeIconLeft, volumeIconTop, volumeIconLeft + volumeIconWidth, volumeIconTop + volumeIconHeight);
            int lowIconWidth = this.volumeLowIcon.getMeasuredWidth();
            int lowIconHeight = this.volumeLowIcon.getMeasuredHeight();
            int lowIconLeft = barWidth - (int) (18.0F * density) - lowIconWidth / 2;
            int lowIconTop = centerLine - lowIconHeight / 2;
            this.volumeLowIcon.layout(lowIconLeft, lowIconTop, lowIconLeft + lowIconWidth, lowIconTop + lowIconHeight);
            int volumeBarWidth = this.volumeBar.getMeasuredWidth();
            int volumeBarHeight = this.volumeBar.getMeasuredHeight();
            // The bar is the width minus 107 dp, centred on the midpoint between 62 dp and the
            // right edge; with density 2 and width 1080 it is 866 px long, centred at 602, so it
            // spans 169 to 1035.
            int volumeBarLength = (int) (barWidth - 107.0F * density);
            int volumeBarLeft = (int) ((62.0F * density + barWidth) / 2.0F) - volumeBarLength / 2;
            int volumeBarTop = centerLine - volumeBarHeight / 2;
            this.volumeBar.layout(volumeBarLeft, volumeBarTop, volumeBarLeft + volumeBarLength, volumeBarTop + volumeBarHeight);
            int column = barWidth / 3;
            int buttonRow = (int) (barHeight - 26.0F * density);
            int shareWidth = this.shareButton.getMeasuredWidth();
            int shareHeight = this.shareButton.getMeasuredHeight();
            int shareLeft = column - shareWidth / 2;
            int shareTop = buttonRow - shareHeight / 2;
            this.shareButton.layout(shareLeft, shareTop, shareLeft + shareWidth, shareTop + shareHeight);
            int subtitlesWidth = this.subtitlesButton.getMeasuredWidth();
            int subtitlesHeight = this.subtitlesButton.getMeasuredHeight();
            int subtitlesLeft = 2 * (barWidth / 3) - subtitlesWidth / 2;
            int subtitlesTop = buttonRow - subtitlesHeight / 2;
            this.subtitlesButton.layout(subtitlesLeft, subtitlesTop, subtitlesLeft + subtitlesWidth, subtitlesTop + subtitlesHeight);
        }
        // Once the video is prepared the surface is letterboxed; before that it covers the whole
        // view.
        if (this.videoReady) {
            fitSurface();
            return;
        }
        this.surfaceView.layout(0, 0, width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        float density = getResources().getDisplayMetrics().scaledDensity;
        FrameLayout.LayoutParams controlsParams = (FrameLayout.LayoutParams) this.controlsLayout
                .getLayoutParams();
        // EXACTLY forces the controls strip to the full width and to the fixed height from its
        // layout params (82 dp, set in initViews).
        int controlsWidthSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
        int controlsHeightSpec = View.MeasureSpec.makeMeasureSpec(controlsParams.height, View.MeasureSpec.EXACTLY);
        this.controlsLayout.measure(controlsWidthSpec, controlsHeightSpec);
        if (widthSize > heightSize) {
            this.bottomBar.measure(
                    View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec
                            .makeMeasureSpec((int) (50.0F * density), View.MeasureSpec.EXACTLY));
            this.subtitleView.measure(View.MeasureSpec.makeMeasureSpec(
                    (int) (widthSize - 80.0F * density), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) (density * 45.0F), View.MeasureSpec.EXACTLY));
        } else {
            this.bottomBar.measure(
                    View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec
                            .makeMeasureSpec((int) (120.0F * density), View.MeasureSpec.EXACTLY));
            this.subtitleView.measure(View.MeasureSpec.makeMeasureSpec(
                    (int) (widthSize - 40.0F * density), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) (60.0F * density), View.MeasureSpec.EXACTLY));
        }
        // With AT_MOST the spinner and each bottom-bar child keep their own size up to the full
        // view size. onLayout positions them by those measured sizes.
        this.loadingView.measure(
                View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.AT_MOST));
        int childCount = this.bottomBar.getChildCount();
        // Measures each bottom-bar child with at most the full view size; the loop exits only by
        // setting the measured size after the last child.
        for (int index = 0; ; index++) {
            if (index >= childCount) {
                setMeasuredDimension(widthSize, heightSize);
                return;
            }
            View child = this.bottomBar.getChildAt(index);
            int childWidthSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.AT_MOST);
            int childHeightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        this.loadingView.stopSpin();
        this.videoReady = true;
        player.start();
        player.seekTo(this.savedPosition);
        this.lastInteractionTime = System.currentTimeMillis();
        this.seekBar.setEnabled(true);
        this.seekBar.setMax(player.getDuration());
        updateTimeLabels(this.savedPosition, this.mediaPlayer.getDuration());
        updatePlayButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        this.videoSize.width = width;
        this.videoSize.height = height;
        fitSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("VideoView", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (this.mediaPlayer == null) {
            this.seekBar.setEnabled(false);
            this.mediaPlayer = new MediaPlayer();
            // The same stream the volume bar reads and sets.
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnVideoSizeChangedListener(this);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnInfoListener(this);
            this.mediaPlayer.setScreenOnWhilePlaying(true);
            try {
                this.titleView.setText(videoUri.getLastPathSegment());
                loadingView.startSpin();
                // File URIs are played from their path; any other scheme is first resolved through
                // BackupSettings and played through the context-based data source.
                if (TextUtils.equals("file", videoUri.getScheme())) {
                    mediaPlayer.setDataSource(videoUri.getPath());
                } else {
                    Uri resolvedUri = BackupSettings.getInstance().resolveNetworkUri(videoUri);
                    this.mediaPlayer.setDataSource(getContext(), resolvedUri);
                }

                // Preparation is asynchronous; playback starts in onPrepared. An exception here
                // stops the spinner and tells the user that the video cannot be played.
                this.mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                loadingView.stopSpin();
                MessageDialog.createError(R.string.cannot_play_video, R.string.error).show(fragment.getFragmentManager(), "MessageDialog");
            }
        }
        // Runs on both paths, so a newly created or an existing player draws to this holder.
        this.mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.mediaPlayer != null) {
            this.savedPosition = this.mediaPlayer.getCurrentPosition();
        }
        releasePlayer();
    }
}
