/*
 * Plays three one-second tracks through the player and checks what happens at the end of the list
 * under each repeat mode, and with shuffle on. setUp empties the player's static instance, gets a
 * fresh one and registers each track's length with Robolectric's ShadowMediaPlayer. The tests
 * never let time pass on their own: play(ms) moves the paused main looper's clock forward, and
 * that is what makes tracks end and the player move on. assertPlaying checks the player's state,
 * its index, and the file the underlying MediaPlayer was given.
 */
package com.beltevia.mlwg3.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** AudioPlayer's playlist rules: the end of the list under each repeat mode, and shuffle. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    /**
     * Fetched anew in setUp, after the static instance is cleared, so no test sees a playlist,
     * mode or shuffle left by another.
     */
    private AudioPlayer player;
    /**
     * Tracks a, b and c in that order, so a playlist index 0, 1 or 2 names one file.
     */
    private final List<Uri> tracks = new ArrayList<Uri>();

    @Before
    public void setUp() {
        // Clears the static instance before getInstance, so the player built from it is not the
        // one an earlier test left behind.
        AudioPlayer.instance = null;
        player = AudioPlayer.getInstance();
        for (String name : new String[] {"a", "b", "c"}) {
            // The file is never written; the shadow player serves the MediaInfo registered below
            // for its path, whose second argument, 0, is a zero preparation delay.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".mp3");
            // each track lasts one second
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
            // The Uri's path is the same path the media info was registered under, which is how
            // assertPlaying matches a track to the player's data source.
            tracks.add(Uri.fromFile(f));
        }
    }

    /**
     * Runs every main-looper task due within ms of the app's clock, including the shadow player's
     * completion at 1000 ms; 10 ms is enough to let a start settle without ending a track.
     */
    private void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Passes only when all three agree: the state is PLAYING, index is the expected one, and the
     * MediaPlayer was actually handed that track's file.
     */
    private void assertPlaying(int index) {
        assertEquals(PlaybackState.PLAYING, player.getState());
        assertEquals(index, player.index);
        // Comparing data sources checks that a new file was loaded, not only that index changed.
        assertEquals(DataSource.toDataSource(tracks.get(index).getPath()),
                shadowOf(player.mediaPlayer).getDataSource());
    }

    /**
     * Starting at index 1 with repeat off, track 1 plays, then track 2, then playback pauses at 2
     * and does not wrap to 0.
     */
    @Test
    public void offPausesAtTheEndWhileAllWrapsBothWays() {
        player.setRepeatMode(RepeatMode.OFF);
        player.setPlaylist(tracks, 1);
        // 10 ms settles the start; each later 1000 ms ends exactly one track.
        play(10);
        assertPlaying(1);
        play(1000);
        assertPlaying(2);
        // Track 2 ends at the end of the list: the player is PAUSED, not STOPPED, and index stays
        // at 2.
        play(1000);
        assertEquals(PlaybackState.PAUSED, player.getState());
        assertEquals(2, player.index);

        // Under ALL, next from the last track wraps to 0 and previous from 0 wraps back to 2.
        player.setRepeatMode(RepeatMode.ALL);
        // Moves on from index 2, where playback paused.
        player.playNext(true);
        play(10);
        assertPlaying(0);
        // Previous from 0 wraps to the last index, 2.
        player.playPrevious();
        play(10);
        assertPlaying(2);

        // With repeat off, previous from the first track does not wrap; it stays on track 0.
        player.setRepeatMode(RepeatMode.OFF);
        player.playTrack(0);
        play(10);
        // No time passes between this call and the check, so the player is checked straight after
        // playPrevious returns.
        player.playPrevious();
        assertPlaying(0);
    }

    /**
     * ONE replays track 0 when it ends on its own, but a call to playNext still moves on.
     */
    @Test
    public void oneRepeatsOnlyWhenTheTrackEnds() {
        player.setRepeatMode(RepeatMode.ONE);
        player.setPlaylist(tracks, 0);
        // 1010 ms runs the 1000 ms track to its end and 10 ms more, so it has already restarted.
        play(1010);
        assertPlaying(0);
        // Moves to track 1 even under ONE.
        player.playNext(true);
        play(10);
        assertPlaying(1);
    }

    /**
     * Under OFF and then ALL, shuffle plays each of the three tracks once. When the third ends,
     * OFF stops while ALL keeps playing.
     */
    @Test
    public void shuffleStopsAfterEveryTrackOnlyWhenRepeatIsOff() {
        // Both modes run in one test on the same player, so each pass must leave shuffle off for
        // the next.
        for (int mode : new int[] {RepeatMode.OFF, RepeatMode.ALL}) {
            player.setRepeatMode(mode);
            player.setPlaylist(tracks, 0);
            // Shuffle is turned on only after the playlist is set, so it reorders the list that is
            // already loaded.
            player.setShuffle(true);
            play(10);
            // Three distinct indexes over three tracks mean no track repeats within one round.
            Set<Integer> seen = new HashSet<Integer>();
            seen.add(player.index);
            play(1000);
            seen.add(player.index);
            play(1000);
            seen.add(player.index);
            assertEquals(3, seen.size());
            // The third track ends here: STOPPED under OFF (not the PAUSED seen without shuffle),
            // still PLAYING under ALL.
            play(1000);
            if (mode == RepeatMode.OFF) {
                assertEquals(PlaybackState.STOPPED, player.getState());
            } else {
                assertEquals(PlaybackState.PLAYING, player.getState());
            }
            // Turns shuffle off so the next pass's setPlaylist runs with shuffle off before it is
            // turned on again.
            player.setShuffle(false);
        }
    }
}
