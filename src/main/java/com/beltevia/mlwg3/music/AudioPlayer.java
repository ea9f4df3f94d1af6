/*
 * Drives playback of one playlist of track uris through a single shared instance. playTrack builds
 * and prepares a MediaPlayer, onPrepared starts it, and onCompletion calls playNext, which picks
 * the next index from the repeat mode and shuffle. Every state change is stored in state and
 * announced by posting 16384 to the handler, which then calls each registered
 * MusicControlListener. A Timer adds a 500 ms position tick. File rename and delete results
 * rewrite the playlist in place. setPlaylist must come before playTrack, playNext or playPrevious,
 * which all read playlist.
 */
package com.beltevia.mlwg3.music;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.fileops.ResultCallback;
import com.beltevia.mlwg3.files.BackupSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public final class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, ResultCallback {
	/**
	 * The constructor schedules the timer before this is assigned, so the first tick can still see
	 * null.
	 */
	static AudioPlayer instance;
	private String artist;
	private String album;
	private String title;
	/**
	 * The caller's own list, stored by setPlaylist; onResult edits it in place.
	 */
	private List<Uri> playlist;
	/**
	 * Uris chosen in the current shuffle round; playNext leaves them out and clears this list once
	 * it is as long as playlist.
	 */
	private List<Uri> played = new ArrayList<Uri>();
	public int index;
	private int state;
	MediaPlayer mediaPlayer;
	/**
	 * Built on the thread that first calls getInstance, so every listener callback runs on that
	 * thread's Looper.
	 */
	Handler handler = new PlayerHandler(this);
	List<MusicControlListener> listeners = new ArrayList<MusicControlListener>();
	private boolean shuffle = false;
	private boolean started = false;
	private int repeatMode = RepeatMode.ALL;
	/**
	 * While false, as set here, each playTrack releases the old MediaPlayer and prepares a new
	 * one.
	 */
	private boolean reusePlayer = false;

	public static AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}

		return instance;
	}

	private AudioPlayer() {
		Timer timer = new Timer();
		PositionTimerTask timerTask = new PositionTimerTask();
		timer.schedule(timerTask, 0, 500);

		FileActionManager.getInstance().addListener(this);
	}


	/**
	 * An out-of-range index returns without any change. Playback starts later in onPrepared; if
	 * setting the source fails, the trace is printed and state stays LOADING. Example: a uri
	 * ending in My.Song.mp3 gives the title My.Song.
	 */
	public final void playTrack(int index) {
		if ((index < 0) || (index >= this.playlist.size())) {
			return;
		}

		this.index = index;

		this.started = true;
		this.state = PlaybackState.LOADING;
		Uri uri = playlist.get(index);

		if (shuffle) {
			played.add(uri);
		}

		title = "";
		artist = "";
		album = "";

		title = uri.getLastPathSegment();
		int pos = title.lastIndexOf(".");
		if (pos > 0) {
			title = title.substring(0, pos);
		}

		if (!reusePlayer) {
			if (mediaPlayer != null) {
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setOnInfoListener(null);
				mediaPlayer.stop();
				mediaPlayer.release();
			}

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setWakeMode(BackupSettings.getApp(),
					PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			try {
				// Uris with any scheme other than file go through resolveNetworkUri and are then
				// opened with the app context.
				if (TextUtils.equals("file", uri.getScheme())) {
					mediaPlayer.setDataSource(uri.getPath());

				} else {
					Uri destUri = BackupSettings.getInstance().resolveNetworkUri(
							uri);

					mediaPlayer.setDataSource(BackupSettings.getApp(), destUri);

				}

				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	// userAction is false when called after a track completed on its own
	public final void playNext(boolean userAction) {
		Log.d("AudioPlayer", "nextSong");

		int next = this.index + 1;
		// Only automatic completion repeats the track under ONE; a user skip moves on.
		if ((!userAction) && (repeatMode == RepeatMode.ONE)) {
			playTrack(this.index);

			return;
		}

		if (this.shuffle) {
			// Round finished: played is cleared first, and under NONE playback then stops instead
			// of picking again.
			if (this.playlist.size() == this.played.size()) {
				this.played.clear();

				if (this.repeatMode == RepeatMode.NONE) {
					this.state = PlaybackState.STOPPED;
					this.handler.sendEmptyMessage(16384);
					return;
				}

			}

			// Example: 5 tracks with 2 played leave 3 candidates, and nextInt picks 0 to 2.
			// removeAll drops every entry equal to a played uri.
			List candidates = new ArrayList();
			candidates.addAll(this.playlist);
			candidates.removeAll(this.played);

			Random random = new Random();
			int pick = random.nextInt(candidates.size());

			Uri uri = (Uri) candidates.get(pick);
			// indexOf finds the first equal entry, so with duplicate uris the earlier one plays.
			int index = this.playlist.indexOf(uri);
			playTrack(index);

			return;
		}
		// Example: 5 tracks at index 4 give next 5, which wraps to 0 under ALL; otherwise it stays
		// past the end.
		if ((next > -1 + this.playlist.size())
				&& (this.repeatMode == RepeatMode.ALL))
			next = 0;

		// Past the end without ALL the player is paused, not released, so togglePlayPause can
		// resume it.
		if (next >= this.playlist.size()) {
			this.state = PlaybackState.PAUSED;
			this.mediaPlayer.pause();
			this.handler.sendEmptyMessage(16384);
		} else {
			playTrack(next);
		}

	}

	/**
	 * At index 0 this wraps to the last track under ALL; otherwise it stays at 0 and does nothing.
	 * Shuffle is not consulted.
	 */
	public final void playPrevious() {
		int newIndex = index - 1;
		if (newIndex < 0) {
			newIndex = 0;

			if (repeatMode == RepeatMode.ALL) {
				newIndex = playlist.size() - 1;
			}
		}

		if (newIndex == index) {
			return;
		}

		playTrack(newIndex);
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		mp.getCurrentPosition();
		mp.getDuration();
		// Cleared so this player can report completion only once; userAction false lets RepeatMode
		// ONE repeat the track.
		mp.setOnCompletionListener(null);

		playNext(false);
		Log.d("AudioPlayer", "onCompletion");
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion and
		// playback moves on.
		return false;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	@SuppressLint("NewApi")
	public final void onPrepared(MediaPlayer mp) {
		Log.d("AudioPlayer", "onPrepared");

		mp.start();

		// 4096 calls onTrackStarted on every listener. 16384 then calls onStateChanged on each, and this class
		// sends it after every state change.
		this.handler.sendEmptyMessage(4096);
		this.state = PlaybackState.PLAYING;
		this.handler.sendEmptyMessage(16384);
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {

	}


	@Override
	public final void onResult(Uri changedUri, Object result, int operation) {
		if (playlist == null) {
			return;
		}

		Iterator iterator;
		// 102: the entry at changedUri now has the uri given in result
		if (operation == 102) {

			String source = changedUri.toString();
			iterator = this.playlist.iterator();

			while (iterator.hasNext()) {
				Uri uri = (Uri) iterator.next();
				if (!TextUtils.equals(source, uri.toString())) {
					continue;
				}

				int index = this.playlist.indexOf(uri);
				this.playlist.remove(index);
				this.playlist.add(index, (Uri) result);

				break;
			}
		}

		// 101: the uris listed in result are gone
		if (operation == 101) {

			List deleteUris = new ArrayList();

			iterator = ((List) result).iterator();

			while (iterator.hasNext()) {
				Uri deleteUri = (Uri) iterator.next();
				String source = deleteUri.toString();
				Iterator playlistIterator = this.playlist.iterator();

				while (playlistIterator.hasNext()) {
					Uri uri = (Uri) playlistIterator.next();

					if (!TextUtils.equals(source, uri.toString())) {
						continue;
					}

					deleteUris.add(uri);
					break;
				}

			}

			if (deleteUris.size() > 0) {
				this.playlist.removeAll(deleteUris);
			}
		}
	}


	public final void addListener(MusicControlListener listener) {
		synchronized (listeners) {
			this.listeners.add(listener);
		}
	}


	/**
	 * An out-of-range index leaves the new list set but plays nothing.
	 */
	public final void setPlaylist(List<Uri> playlist, int index) {
		this.playlist = playlist;
		this.played.clear();

		playTrack(index);
	}

	public final void setRepeatMode(int mode) {
		this.repeatMode = mode;
	}


	public final void removeListener(MusicControlListener listener) {
		synchronized (listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Any call starts a new round; turning shuffle on counts the current track as already played.
	 */
	public final void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;

		this.played.clear();
		if ((this.playlist != null) && (shuffle) && (index < playlist.size())) {
			played.add(playlist.get(index));
		}

	}

	/**
	 * Dropped unless PLAYING, so seeking while paused or loading has no effect.
	 */
	public final void seekTo(int pos) {
		if (state == PlaybackState.PLAYING) {
			mediaPlayer.seekTo(pos);
		}
	}

	public final int getPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	public final int getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	/**
	 * Afterwards the player is null, so togglePlayPause does nothing and position and duration
	 * read 0 until playTrack runs again.
	 */
	public final void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		state = PlaybackState.STOPPED;
		handler.sendEmptyMessage(16384);
	}

	public final void togglePlayPause() {
		if (mediaPlayer == null) {
			return;
		}

		if (state == PlaybackState.PLAYING) {
			this.state = PlaybackState.PAUSED;
			this.mediaPlayer.pause();
			this.handler.sendEmptyMessage(16384);

			return;
		}

		if (state == PlaybackState.PAUSED) {
			this.state = PlaybackState.PLAYING;
			this.mediaPlayer.start();
			this.handler.sendEmptyMessage(16384);
		}
	}

	public final boolean isShuffle() {
		return shuffle;
	}

	public final int getRepeatMode() {
		return repeatMode;
	}

	public final String getTitle() {
		return title;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final int getState() {
		return state;
	}

	public final List<Uri> getPlaylist() {
		return playlist;
	}
}
