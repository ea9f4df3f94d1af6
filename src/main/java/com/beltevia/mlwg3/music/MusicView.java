/*
 * Shows a full-screen music player whose child views are all built in code and placed by hand in
 * onMeasure and onLayout, with sizes scaled by the display's scaledDensity. Its texts, bars and
 * button icons mirror the AudioPlayer singleton: onTrackStarted, onStateChanged, onPositionTick
 * and onVolumeChanged read the player's or the audio service's current values and push them into
 * the views. Static helpers take the view, act on the player or on the MediaLibrary favorites,
 * then refresh the matching button. The seeking flag is shared by these paths and keeps position
 * ticks off the progress bar while it is set.
 */
package com.beltevia.mlwg3.music;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.FavorDialog;
import com.beltevia.video.media.MediaLibrary;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.view.BarButton;
import com.beltevia.mlwg3.view.BaseFragment;

import java.text.DecimalFormat;
import java.util.List;

public class MusicView extends FrameLayout implements MusicControlListener,
		VolumeChangeCallback {

	/**
	 * Starts hidden. onLayout gives it the whole view's bounds, and because it is the last child
	 * added, FrameLayout draws it over every other child when it is shown.
	 */
	MusicListView listView;

	private TextView titleView;

	private TextView currentTimeView;

	private TextView remainingTimeView;

	private ImageView coverView;

	private BarButton previousButton;

	private BarButton playButton;

	private BarButton nextButton;

	private BarButton shuffleButton;

	private BarButton repeatButton;

	private BarButton listButton;

	private BarButton shareButton;

	/**
	 * Shows b_6_favorites_select when the current track is in the MediaLibrary playlist and
	 * b_6_favorites otherwise. Both onTrackStarted and toggleFavorite set it.
	 */
	BarButton favorButton;

	/**
	 * Set by onTrackStarted so the next onLayout places every child again even when the view's own
	 * bounds did not change, which is when changed arrives as false. onLayout clears it.
	 */
	private boolean layoutPending;

	private BarButton closeButton;

	private SeekBar progressBar;

	private ImageView volumeLowView;

	private TextView artistView;

	private SeekBar volumeBar;

	private ImageView volumeHighView;

	private TextView albumView;

	private DecimalFormat timeFormat;

	/**
	 * Taken from the context's AUDIO_SERVICE. Only the STREAM_MUSIC volume and its maximum are
	 * read from it.
	 */
	AudioManager audioManager;

	MusicCloseCallback listener;

	/**
	 * While true, onPositionTick leaves the progress bar's thumb where it is but still updates
	 * both time texts. playPrevious, playNext and onTrackStarted clear it.
	 */
	boolean seeking = false;

	/**
	 * toggleFavorite calls getFragmentManager on this field, so it must be set before that runs on
	 * a valid track index, or a NullPointerException is thrown.
	 */
	public BaseFragment fragment;



	/**
	 * Each constructor ends in initViews, so a view inflated from XML gets the same children and
	 * listeners as one built in code.
	 */
	public MusicView(Context context) {
		super(context);
		initViews();
	}

	public MusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MusicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	// Shares the current track.
	static void share(MusicView view) {
		// The index check skips sharing when the player's index is at or past the end of its
		// playlist, including when the playlist is empty.
		AudioPlayer player = AudioPlayer.getInstance();
		if (player.index < player.getPlaylist().size()) {
			Uri uri = player.getPlaylist().get(player.index);
			FileActionManager.getInstance().showShareDialog(uri, view.fragment);
		}
	}

	/**
	 * The icon is redrawn from the value the player reports after the change, not from the local
	 * flip.
	 */
	static void toggleShuffle(MusicView view) {
		AudioPlayer player = AudioPlayer.getInstance();
		player.setShuffle(!player.isShuffle());
		view.updateShuffleButton();
	}

	// Switches to the next repeat mode.
	static void cycleRepeatMode(MusicView view) {
		AudioPlayer player = AudioPlayer.getInstance();
		// mode - 1 indexes RepeatModeSwitchMap.cases, so the mode must be at least 1 and small
		// enough to be a valid index, or an ArrayIndexOutOfBoundsException is thrown.
		int mode = player.getRepeatMode();
		// updateRepeatButton uses the same table, so the cycle follows the icons. The case that
		// shows b_6_repeat_on moves to ONE, the case that shows b_6_repeat_one_on moves to OFF,
		// and the case that shows b_6_repeat_off moves to ALL. A table value outside 1 to 3 leaves
		// the mode as it was.
		switch (RepeatModeSwitchMap.cases[mode - 1]) {
		case 1:
			mode = RepeatMode.ONE;
			break;
		case 2:
			mode = RepeatMode.OFF;
			break;
		case 3:
			mode = RepeatMode.ALL;
			break;
		default:
			break;
		}
		player.setRepeatMode(mode);
		view.updateRepeatButton();
	}

	private void initViews() {
		setBackgroundResource(R.color.black);
		// Pads to two digits, so 5 prints as "05". onTrackStarted at the end of initViews reaches onPositionTick,
		// which may format with it, so it is created first.
		timeFormat = new DecimalFormat("00");
		closeButton = new BarButton(getContext());
		closeButton.setImageResource(R.drawable.b_4_photo_close);
		closeButton.setPressedResource(R.drawable.b_4_photo_close_push);
		listButton = new BarButton(getContext());
		listButton.setImageResource(R.drawable.b_6_music_list);
		listButton.setPressedResource(R.drawable.b_6_music_list_select);
		previousButton = new BarButton(getContext());
		previousButton.setImageResource(R.drawable.b_6_player_previous);
		playButton = new BarButton(getContext());
		playButton.setImageResource(R.drawable.b_6_player_play);
		nextButton = new BarButton(getContext());
		nextButton.setImageResource(R.drawable.b_6_player_next);
		repeatButton = new BarButton(getContext());
		repeatButton.setImageResource(R.drawable.b_6_repeat_on);
		shuffleButton = new BarButton(getContext());
		shuffleButton.setImageResource(R.drawable.b_6_shuffle_on);
		shareButton = new BarButton(getContext());
		shareButton.setImageResource(R.drawable.b_4_share_ios_27);
		shareButton.setPressedResource(R.drawable.b_4_share_ios_27_push);
		
		favorButton = new BarButton(getContext());
		favorButton.setImageResource(R.drawable.b_6_favorites);

		titleView = new TextView(getContext());
		titleView.setTextColor(getResources().getColor(R.color.white));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TruncateAt.MARQUEE);	
		currentTimeView = new TextView(getContext());
		currentTimeView.setTextColor(getResources()
				.getColor(R.color.time_color));
		currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		currentTimeView.setGravity(Gravity.CENTER_VERTICAL);
		remainingTimeView = new TextView(getContext());
		remainingTimeView.setTextColor(getResources().getColor(
				R.color.time_color));
		remainingTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		remainingTimeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		artistView = new TextView(getContext());
		artistView.setTextColor(getResources().getColor(R.color.white));
		artistView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		albumView = new TextView(getContext());
		albumView.setTextColor(getResources().getColor(R.color.time_color));
		albumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		progressBar = new SeekBar(getContext());
		volumeBar = new SeekBar(getContext());
		coverView = new ImageView(getContext());
		coverView.setImageResource(R.drawable.b_6_7_music_default_180);
		coverView.setScaleType(ScaleType.FIT_CENTER);
		// onMeasure uses this tag to tell the cover image apart from the other non-text children
		// and to give it its square size.
		coverView.setTag("cover");
		volumeLowView = new ImageView(getContext());
		volumeHighView = new ImageView(getContext());
		volumeLowView.setImageResource(R.drawable.b_6_volume);
		volumeHighView.setImageResource(R.drawable.b_6_volume_3);
		nextButton.setImageResource(R.drawable.b_6_player_next);
		previousButton.setImageResource(R.drawable.b_6_player_previous);

		listView = new MusicListView(getContext());
		LayoutParams params;

		addView(listButton);
		addView(closeButton);
		addView(previousButton);
		addView(playButton);
		addView(nextButton);
		addView(repeatButton);
		addView(shuffleButton);
		addView(shareButton);
		addView(favorButton);

		// scaledDensity turns the design sizes into pixels; at a scale of 2 each 60-unit margin
		// becomes 120 px. In onMeasure, a MATCH_PARENT width subtracts both margins, so the title
		// spans the width minus 240 px.
		float scale = getResources().getDisplayMetrics().scaledDensity;
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (10 * scale);
		params.leftMargin = (int) (60 * scale);
		params.rightMargin = (int) (60 * scale);
		addView(titleView, params);

		// Both time views are 100 scaled units wide. onLayout puts the left one 12 units from the
		// left edge and lines the other's right edge up 12 units from the right edge.
		params = new LayoutParams((int) (100 * scale),
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) (12 * scale);
		addView(currentTimeView, params);

		params = new LayoutParams((int) (100 * scale),
				LayoutParams.WRAP_CONTENT);
		params.rightMargin = (int) (12 * scale);
		addView(remainingTimeView, params);
		addView(artistView);
		addView(albumView);
		addView(progressBar);
		addView(volumeBar);
		addView(coverView);
		addView(volumeLowView);
		addView(volumeHighView);
		addView(listView);

		listView.setVisibility(View.GONE);

		// onPositionTick writes the times only in the PLAYING state, so the "--:--" texts stay
		// until playback runs. onTrackStarted below overwrites the title, artist and album right
		// away.
		titleView.setText("-");
		currentTimeView.setText("--:--");
		remainingTimeView.setText("--:--");
		artistView.setText("   ");
		albumView.setText("   ");
		progressBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.seek_bar));
		progressBar.setThumb(getResources().getDrawable(R.drawable.b6_handle));
		volumeBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.seek_bar));
		volumeBar.setThumb(getResources().getDrawable(R.drawable.b6_handle));

		audioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		// The bar's range is the music stream's own number of steps, so each bar position is one
		// volume step. For example, with a maximum of 15 and a volume of 7, the thumb sits just
		// under halfway.
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setMax(maxVolume);
		volumeBar.setProgress(currentVolume);

		closeButton.setOnClickListener(new CloseClickListener(this));
		listButton.setOnClickListener(new PlaylistClickListener(this));
		shareButton.setOnClickListener(new ShareClickListener(this));

		// Pulls the player's current track, state, position, repeat mode and shuffle flag into the
		// views. The listeners below are attached only after this, and the volume bar was set
		// before its listener too, so these initial values never reach the seek bar listeners.
		onTrackStarted();
		updatePlayButton();
		onPositionTick();
		updateRepeatButton();
		updateShuffleButton();

		shuffleButton.setOnClickListener(new ShuffleClickListener(this));
		repeatButton.setOnClickListener(new RepeatClickListener(this));
		previousButton.setOnClickListener(new PreviousClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		playButton.setOnClickListener(new PlaybackClickListener(this));
		favorButton.setOnClickListener(new FavoriteClickListener(this));
		progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
		volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

	}

	static void playPrevious(MusicView view) {
		// Clearing seeking lets onPositionTick move the progress bar again for the new track.
		view.seeking = false;
		AudioPlayer.getInstance().playPrevious();
	}

	final void updatePlayButton() {
		// Only the PLAYING state shows the pause icon; every other state shows play.
		if (AudioPlayer.getInstance().getState() == PlaybackState.PLAYING) {
			playButton.setImageResource(R.drawable.b_6_player_pause);
		} else {
			playButton.setImageResource(R.drawable.b_6_player_play);
		}
	}

	static void playNext(MusicView view) {
		view.seeking = false;
		AudioPlayer.getInstance().playNext(true);
	}

	final void updateShuffleButton() {
		if (AudioPlayer.getInstance().isShuffle()) {
			shuffleButton.setImageResource(R.drawable.b_6_shuffle_on);
		} else {
			shuffleButton.setImageResource(R.drawable.b_6_shuffle_off);
		}
	}

	static void togglePlay(MusicView view) {
		// The icon is refreshed immediately from the player's new state, and onStateChanged does
		// the same when the player reports the change.
		AudioPlayer.getInstance().togglePlayPause();
		view.updatePlayButton();
	}

	final void updateRepeatButton() {
		int mode = AudioPlayer.getInstance().getRepeatMode();
		// Same lookup and the same range rule on mode as in cycleRepeatMode. A table value outside
		// 1 to 3 keeps the current icon.
		switch (RepeatModeSwitchMap.cases[mode - 1]) {
		case 1:
			repeatButton.setImageResource(R.drawable.b_6_repeat_on);
			break;
		case 2:
			repeatButton.setImageResource(R.drawable.b_6_repeat_one_on);
			break;
		case 3:
			repeatButton.setImageResource(R.drawable.b_6_repeat_off);
			break;
		default:
			break;
		}
	}

	// Adds the current track to the favorites or removes it, then shows a dialog.
	static void toggleFavorite(MusicView view) {
		AudioPlayer player = AudioPlayer.getInstance();
		if (player.index < player.getPlaylist().size()) {
			Uri uri = player.getPlaylist().get(player.index);
			// MediaLibrary decides membership here, while the removal loop below matches entries
			// by their string form.
			boolean favorite = MediaLibrary.getInstance().isInPlaylist(uri);
			if (favorite) {
				// The loop stops right after a removal, so only the first matching entry is
				// removed and iteration does not go on over the changed list.
				for (Uri item : MediaLibrary.getInstance().getPlaylist()) {
					if (TextUtils.equals(item.toString(), uri.toString())) {
						MediaLibrary.getInstance().getPlaylist().remove(item);
						break;
					}
				}
				view.favorButton.setImageResource(R.drawable.b_6_favorites);
			} else {
				MediaLibrary.getInstance().getPlaylist().add(uri);
				view.favorButton.setImageResource(R.drawable.b_6_favorites_select);
			}
			// The favorites are saved after either change. Nothing is saved or shown when the
			// index is out of range, because the whole body is skipped.
			MediaLibrary.getInstance().savePlaylist();
			FavorDialog dialog = new FavorDialog();
			// Tells the dialog which of the two changes was made.
			dialog.removed = favorite;
			dialog.show(view.fragment.getFragmentManager(), "MediaCenter");
		}
	}

	@Override
	public final void onTrackStarted() {
		AudioPlayer player = AudioPlayer.getInstance();
		titleView.setText(player.getTitle());
		artistView.setText(player.getArtist());
		albumView.setText(player.getAlbum());
		seeking = false;
		// Progress is reset before the new maximum is set, so the previous track's position is not
		// carried over. Clearing seeking lets onPositionTick write the new position.
		progressBar.setProgress(0);
		// The bar's maximum is the duration in the same units as getPosition. onPositionTick
		// divides both by 1000 to get seconds, so they are treated as milliseconds.
		progressBar.setMax(player.getDuration());
		onPositionTick();
		// Text lengths change with the track, so onLayout is made to place the children again even
		// though the bounds are unchanged.
		layoutPending = true;
		requestLayout();
	    int index = player.index;
		List<Uri> playlist = player.getPlaylist();
		// With an empty playlist, or an index past its end, the favorite icon keeps whatever it
		// showed for the previous track.
		if (playlist.size() > 0 && index < playlist.size()) {
          Uri uri = playlist.get(index);
          if (MediaLibrary.getInstance().isInPlaylist(uri))
  			  favorButton.setImageResource(R.drawable.b_6_favorites_select);
          else 
        	  favorButton.setImageResource(R.drawable.b_6_favorites);
		}
	}



	public final void setListener(MusicCloseCallback listener) {
		this.listener = listener;
	}

	@Override
	public final void onStateChanged() {
		// Only the play/pause icon depends on the playback state.
		updatePlayButton();
	}

	@Override
	public final void onVolumeChanged() {
		// Reads the system music volume on every volume broadcast, so volume changes made outside
		// this view show on the bar.
		int vol = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setProgress(vol);
	}

	@Override
	public final void onPositionTick() {
		AudioPlayer player = AudioPlayer.getInstance();
		// Nothing is updated unless the player is PLAYING, so a paused track keeps its last
		// progress and times.
		if (player.getState() == PlaybackState.PLAYING) {
			int duration = player.getDuration();
			int position = player.getPosition();
			int n = position;
			if (!seeking) {
				progressBar.setProgress(n);
			}
			
			// Splits milliseconds into hours, minutes and seconds. A position of 3725000 gives
			// 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as "1:02:05". Hours are not
			// padded and are dropped when zero, giving for example "02:05".
			n /= 1000;
			int hours = n / 3600;
			n = n % 3600;
			int minutes = n / 60;
			n = n % 60;
			if (hours > 0) {
				currentTimeView.setText(hours + ":" + timeFormat.format(minutes)
						+ ":" + timeFormat.format(n));
			} else {
				currentTimeView.setText(timeFormat.format(minutes) + ":"
						+ timeFormat.format(n));
			}
			
			// The remaining time uses the same split on duration minus position. A duration of
			// 4000000 with a position of 3725000 gives 275 s, shown as "04:35".
			n = (duration - position) / 1000;
		    hours = n / 3600;
		    n = n % 3600;
		    minutes = n / 60;
		    n = n % 60;
		    if (hours > 0) {
		      remainingTimeView.setText(hours + ":" + timeFormat.format(minutes) + ":" + timeFormat.format(n));
		    } else {
		    	remainingTimeView.setText(timeFormat.format(minutes) + ":" + timeFormat.format(n));
		    }
			
			// postInvalidate schedules a redraw and may be called from a thread other than the UI
			// thread.
			currentTimeView.postInvalidate();
			remainingTimeView.postInvalidate();
		}
	}

	public final void refreshAll() {
		// Resyncs the track texts, favorite icon, progress, play icon and volume bar in one call.
		// The repeat and shuffle icons are not refreshed here.
		onTrackStarted();
		updatePlayButton();
		int vol = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setProgress(vol);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed only when the bounds changed or onTrackStarted set layoutPending;
		// otherwise they keep their previous positions.
		if (changed || layoutPending) {
			layoutPending = false;
			float scale = getResources().getDisplayMetrics().scaledDensity;
			int width = r - l;
			int height = b - t;
			int w, h;
			int left;
			int top;
			listView.layout(0, 0, width, height);
			w = listButton.getMeasuredWidth();
			h = listButton.getMeasuredHeight();
			// The list and close buttons sit 15 scaled units in from the top corners, 30 px at a
			// scale of 2.
			left = (int) (15 * scale);
			top = (int) (15 * scale);
			listButton.layout(left, top, left + w, top + h);
			w = closeButton.getMeasuredWidth();
			h = closeButton.getMeasuredHeight();
			left = width - (int) (15 * scale) - w;
			top = (int) (15 * scale);
			closeButton.layout(left, top, left + w, top + h);
			LayoutParams params = (LayoutParams) titleView.getLayoutParams();
			w = titleView.getMeasuredWidth();
			h = titleView.getMeasuredHeight();
			left = params.leftMargin;
			top = params.topMargin;
			titleView.layout(left, top, left + w, top + h);
			// The two time views and the progress bar share one vertical center, 60 scaled units
			// from the top. Each is placed at that center minus half its measured height.
			top = (int) (60 * scale);
			params = (LayoutParams) currentTimeView.getLayoutParams();
			w = currentTimeView.getMeasuredWidth();
			h = currentTimeView.getMeasuredHeight();
			left = params.leftMargin;
			currentTimeView.layout(left, top - h / 2, left + w, top - h / 2 + h);
			params = (LayoutParams) remainingTimeView.getLayoutParams();
			w = remainingTimeView.getMeasuredWidth();
			h = remainingTimeView.getMeasuredHeight();
			left = width - params.rightMargin;
			remainingTimeView.layout(left - w, top - h / 2, left, top - h / 2
					+ h);
			w = progressBar.getMeasuredWidth();
			h = progressBar.getMeasuredHeight();
			left = (int) (80 * scale);
			// The bar runs from 80 scaled units in from the left edge to 80 units in from the
			// right edge, whatever its measured width.
			progressBar.layout(left, top - h / 2, (int) (width - (80 * scale)),
					top - h / 2 + h);
			// The width is split into fifths, and the four bottom buttons are centered on the
			// inner four marks, 26 scaled units above the bottom. A width of 1080 px gives centers
			// at 216, 432, 648 and 864.
			int bw = width / 5;
			top = (int) (height - 26 * scale);
			w = repeatButton.getMeasuredWidth();
			h = repeatButton.getMeasuredHeight();
			left = bw * 1 - w / 2;
			repeatButton.layout(left, top - h / 2, left + w, top - h / 2 + h);
			w = shuffleButton.getMeasuredWidth();
			h = shuffleButton.getMeasuredHeight();
			left = bw * 2 - w / 2;
			shuffleButton.layout(left, top - h / 2, left + w, top - h / 2 + h);
			w = shareButton.getMeasuredWidth();
			h = shareButton.getMeasuredHeight();
			left = bw * 3 - w / 2;
			shareButton.layout(left, top - h / 2, left + w, top - h / 2 + h);
			w = favorButton.getMeasuredWidth();
			h = favorButton.getMeasuredHeight();
			left = bw * 4 - w / 2;
			favorButton.layout(left, top - h / 2, left + w, top - h / 2 + h);
			// The two conditions exclude each other, so the landscape layout is never used.
			if (width > height
					&& width <= height) {
				// Here the cover is a 150-unit square at the left of a 460-unit block centered
				// horizontally, with the volume row and transport buttons to its right.
				int coverWidth = (int) (460 * scale);
				int coverTop = (int) (75 * scale);
				int bottomHeight = (int) (45 * scale);
				int coverLeft = (width - coverWidth) / 2;
				int coverHeight = (int) (150 * scale);
				w = coverHeight;
				h = coverHeight;
				coverTop = coverTop
						+ ((height - coverTop) - bottomHeight - coverHeight) / 2;
				coverView.layout(coverLeft, coverTop, coverLeft + w, coverTop
						+ h);
				coverLeft = coverLeft + w;
				top = (int) (height - bottomHeight - 24 * scale);
				w = volumeLowView.getMeasuredWidth();
				h = volumeLowView.getMeasuredHeight();
				left = (int) ((int) (coverLeft + 33 * scale) + 10 * scale);
				volumeLowView.layout(left - w / 2, top - h / 2, left - w / 2 + w,
						top - h / 2 + h);
				left = (int) (width - (width - coverWidth) / 2 - 10 * scale);
				w = volumeHighView.getMeasuredWidth();
				h = volumeHighView.getMeasuredHeight();
				volumeHighView.layout(left - w / 2, top - h / 2, left - w / 2 + w,
						top - h / 2 + h);
				w = volumeBar.getMeasuredWidth();
				h = volumeBar.getMeasuredHeight();
				w = (int) (width - (width - coverWidth) / 2 - 28 * scale)
						- (int) ((width - coverWidth) / 2 + 211 * scale);
				left = (int) ((width - coverWidth) / 2 + 211 * scale);
				volumeBar.layout(left, top - h / 2, left + w, top - h / 2 + h);
				top = coverView.getTop()
						+ coverView.getHeight() / 2;
				int centerX = (int) ((coverWidth - 150 * scale) / 2 + (int) ((width - coverWidth) / 2 + 150 * scale));
				left = centerX;
				w = playButton.getMeasuredWidth();
				h = playButton.getMeasuredHeight();
				playButton.layout(left - w / 2, top - h / 2, left - w / 2 + w, top
						- h / 2 + h);
				w = previousButton.getMeasuredWidth();
				h = previousButton.getMeasuredHeight();
				left = (int) (left - w / 2 - 70 * scale);
				previousButton.layout(left, top - h / 2, left + w, top - h / 2
						+ h);
				left = centerX;
				w = nextButton.getMeasuredWidth();
				h = nextButton.getMeasuredHeight();
				left = (int) (left - w / 2 + 70 * scale);
				nextButton.layout(left, top - h / 2, left + w, top - h / 2 + h);
			} else {
				// The volume row is 94 scaled units above the bottom. Its icons are centered 18
				// units in from each side, and the bar fills the space between 45-unit insets on
				// both sides.
				top = (int) (height - 94 * scale);
				w = volumeLowView.getMeasuredWidth();
				h = volumeLowView.getMeasuredHeight();
				left = (int) (18 * scale);
				volumeLowView.layout(left - w / 2, top - h / 2, left - w / 2 + w,
						top - h / 2 + h);
				w = volumeHighView.getMeasuredWidth();
				h = volumeHighView.getMeasuredHeight();
				left = width - (int) (18 * scale);
				volumeHighView.layout(left - w / 2, top - h / 2, left - w / 2 + w,
						top - h / 2 + h);
				w = volumeBar.getMeasuredWidth();
				h = volumeBar.getMeasuredHeight();
				left = (int) (45 * scale);
				w = (int) (width - 45 * scale) - (int) (45 * scale);
				volumeBar.layout(left, top - h / 2, left + w, top - h / 2 + h);
				// The transport row is 130 units above the bottom. Play is centered, and previous
				// and next are placed so their centers fall 70 units to either side of it,
				// whatever their widths.
				top = (int) (height - 130 * scale);
				left = width / 2;
				w = playButton.getMeasuredWidth();
				h = playButton.getMeasuredHeight();
				playButton.layout(left - w / 2, top - h / 2, left - w / 2 + w, top
						- h / 2 + h);
				w = previousButton.getMeasuredWidth();
				h = previousButton.getMeasuredHeight();
				left = (int) (left - w / 2 - 70 * scale);
				previousButton.layout(left, top - h / 2, left + w, top - h / 2
						+ h);
				left = width / 2;
				w = nextButton.getMeasuredWidth();
				h = nextButton.getMeasuredHeight();
				left = (int) (left - w / 2 + 70 * scale);
				nextButton.layout(left, top - h / 2, left + w, top - h / 2 + h);
				// If more than 180 units remain after 240 units for the controls, the cover is a
				// 180-unit square at the view's center. Otherwise its center is at 90 units plus
				// half the leftover and it takes its measured size, with the measured width held
				// in h and spanning horizontally. For example, a height of 700 px at a scale of 2
				// leaves 220 px, which is under 360, so the center sits at 180 + 110 = 290.
				top = height / 2;
				if ((height - 240 * scale) > 180 * scale) {
					w = (int) (180 * scale);
					h = (int) (180 * scale);
				} else {
					top = (int) (90 * scale + (height - 240 * scale) / 2);
					h = coverView.getMeasuredWidth();
					w = coverView.getMeasuredHeight();
				}
				left = width / 2;
				coverView.layout(left - h / 2, top - w / 2, left - h / 2 + h, top
						- w / 2 + w);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view always takes the full size its specs offer, whatever their mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		listView.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		int childCount = getChildCount();
		float density = this.getResources().getDisplayMetrics().scaledDensity;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Text children are measured from their layout params. A positive size is exact,
			// WRAP_CONTENT is bounded by the parent size, and MATCH_PARENT is exact at the parent
			// size minus the margins. The title, with 60-unit margins, in a 1080 px width at a
			// scale of 2 gets exactly 840 px.
			if (child instanceof TextView) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child
						.getLayoutParams();
				int childWidthSpec = 0;
				int childHeightSpec = 0;
				if (params != null) {
					childWidthSpec = params.width;
					childHeightSpec = params.height;
					if (childWidthSpec > 0)
						childWidthSpec = MeasureSpec.makeMeasureSpec(
								childWidthSpec, MeasureSpec.EXACTLY);
					if (childWidthSpec == LayoutParams.WRAP_CONTENT)
						childWidthSpec = MeasureSpec.makeMeasureSpec(width,
								MeasureSpec.AT_MOST);
					if (childWidthSpec == LayoutParams.MATCH_PARENT)
						childWidthSpec = MeasureSpec.makeMeasureSpec(width
								- params.leftMargin - params.rightMargin,
								MeasureSpec.EXACTLY);
					if (childHeightSpec > 0) {
						childHeightSpec = MeasureSpec.makeMeasureSpec(
								childHeightSpec, MeasureSpec.EXACTLY);
					}
					if (childHeightSpec == LayoutParams.WRAP_CONTENT)
						childHeightSpec = MeasureSpec.makeMeasureSpec(height,
								MeasureSpec.AT_MOST);
					if (childHeightSpec == LayoutParams.MATCH_PARENT)
						childHeightSpec = MeasureSpec.makeMeasureSpec(height
								- params.topMargin - params.bottomMargin,
								MeasureSpec.EXACTLY);
				} else {
					// A text child without layout params is bounded by the whole view in both
					// directions.
					childWidthSpec = MeasureSpec.makeMeasureSpec(width,
							MeasureSpec.AT_MOST);
					childHeightSpec = MeasureSpec.makeMeasureSpec(height,
							MeasureSpec.AT_MOST);
				}
				child.measure(childWidthSpec, childHeightSpec);
			} else {
				// Among the other children, only the one tagged "cover" gets a special size. All
				// the rest, such as the seek bars, may take up to the whole view in both
				// directions.
				Object tag = child.getTag();
				if (tag != null && TextUtils.equals(tag.toString(), "cover")) {
					// The cover's room is the height minus 240 units for the controls. Above 180
					// units it is an exact 180-unit square. Otherwise it is exactly 20 units
					// narrower than the room and at most that tall; a height of 700 px at a scale
					// of 2 gives 220, so the width is 180 px.
					int size = (int) (height - 240 * density);
					if (size > 180 * density) {
						child.measure(MeasureSpec.makeMeasureSpec(
								(int) (180 * density), MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(
										(int) (180 * density),
										MeasureSpec.EXACTLY));
					} else {
						child.measure(MeasureSpec.makeMeasureSpec(
								(int) (size - 20 * density), MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(
										(int) (size - 20 * density),
										MeasureSpec.AT_MOST));
					}
				} else
					child.measure(MeasureSpec.makeMeasureSpec(width,
							MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
							height, MeasureSpec.AT_MOST));
			}
		}
		setMeasuredDimension(width, height);
	}

}
