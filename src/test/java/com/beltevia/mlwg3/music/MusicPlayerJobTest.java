/*
 * Places three songs on the drive with put, starts the app, taps mt_b.mp3 in the library and then
 * works every player control, checking AudioPlayer's state and the shadow MediaPlayer after each
 * tap. Controls are located by their drawable, and each tap idles so its handler runs. Next,
 * previous and the playlist panel are all checked relative to b, mt_b's index in the playlist, so
 * the test does not depend on the playlist's order.
 */
package com.beltevia.mlwg3.music;

import static com.beltevia.mlwg3.MediaTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.beltevia.mlwg3.MainActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

/** A tapped song plays from the drive, and each control of the player acts on MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicPlayerJobTest {
    private MainActivity activity;
    private MusicView view;
    private AudioPlayer player;

    @After
    public void tearDown() {
        // Removes whatever put placed on the drive, so the next test starts from an empty folder.
        deleteTree(driveDir());
    }

    private void tap(int image) {
        withImage(view, image).performClick();
        idle(100);
    }

    private void assertPlaying(int index) {
        assertEquals(index, player.index);
        assertTrue(player.mediaPlayer.isPlaying());
        Uri drive = player.getPlaylist().get(index);
        // The data source must be the HTTP URL under Music/ for the track's name, not the drive
        // URI kept in the playlist.
        String url = HTTP + "Music/" + drive.getLastPathSegment();
        assertEquals(DataSource.toDataSource(activity, Uri.parse(url)), shadowOf(player.mediaPlayer).getDataSource());
    }

    private static void drag(SeekBar bar, int to) {
        // Calls start, sets the progress and then calls stop, so the listener's stop-tracking
        // handler sees the new value, as it would during a real drag.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(to);
        l.onStopTrackingTouch(bar);
        idle(10);
    }

    @Test
    public void aTappedSongPlaysAndTheControlsActOnTheMediaPlayer() throws Exception {
        for (String name : new String[] {"mt_a.mp3", "mt_b.mp3", "mt_c.mp3"}) {
            put(driveDir(), "Music/" + name, new byte[64], HTTP + "Music/" + name, 200000);
        }
        AudioPlayer.instance = null; // repeat ALL, no shuffle, as a new app has it
        activity = start();
        AdapterView<?> list = openLibrary(activity, 1);
        assertTrue(tapRow(list, "mt_b.mp3"));
        player = AudioPlayer.getInstance();
        view = (MusicView) activity.getSupportFragmentManager().findFragmentByTag(FileUtils.md5("MusicFragment")).getView();
        int b = player.index;
        assertEquals("mt_b.mp3", player.getPlaylist().get(b).getLastPathSegment());
        assertPlaying(b);
        assertEquals("mt_b", player.getTitle());

        tap(R.drawable.b_6_player_pause);
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(PlaybackState.PAUSED, player.getState());
        tap(R.drawable.b_6_player_play);
        assertPlaying(b);

        tap(R.drawable.b_6_player_next);
        assertPlaying(b + 1);
        tap(R.drawable.b_6_player_previous);
        assertPlaying(b);

        // The progress bar is taken by its child position in MusicView's layout.
        SeekBar progress = (SeekBar) view.getChildAt(14);
        drag(progress, 120000);
        assertTrue(player.mediaPlayer.getCurrentPosition() >= 120000);

        // Each tap advances the repeat mode ALL to ONE to OFF and back to ALL, and the icon to tap
        // is the one that shows the current mode.
        tap(R.drawable.b_6_repeat_on);
        assertEquals(RepeatMode.ONE, player.getRepeatMode());
        tap(R.drawable.b_6_repeat_one_on);
        assertEquals(RepeatMode.OFF, player.getRepeatMode());
        tap(R.drawable.b_6_repeat_off);
        assertEquals(RepeatMode.ALL, player.getRepeatMode());

        tap(R.drawable.b_6_shuffle_off);
        assertTrue(player.isShuffle());
        tap(R.drawable.b_6_shuffle_on);
        assertFalse(player.isShuffle());

        SeekBar volume = (SeekBar) view.getChildAt(15);
        drag(volume, 4);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // the playlist panel: row n + 1 plays track n
        tap(R.drawable.b_6_music_list);
        assertEquals(View.VISIBLE, view.listView.getVisibility());
        // Row b + 2 selects track b + 1; choosing a track also closes the panel.
        view.listView.listView.performItemClick(null, b + 2, 0);
        idle(400);
        assertPlaying(b + 1);
        assertEquals(View.GONE, view.listView.getVisibility());
    }
}
