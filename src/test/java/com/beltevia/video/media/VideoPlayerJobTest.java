/*
 * Robolectric runs the whole app here: each test registers files in the drive folder with put,
 * starts MainActivity and opens a video through play. play finds the VideoView and fires its
 * surface callbacks by hand, then stores the view in the shared view field, so play must run
 * before subtitleAt or any read of view. subtitleAt moves the seek bar and waits for the player's
 * tick before it reads the subtitle text, and tearDown empties the drive folder after every test.
 */
package com.beltevia.video.media;

import static com.beltevia.mlwg3.MediaTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltevia.mlwg3.MainActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.files.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** A video from the drive plays, and the subtitle the user picks shows its cues on time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoPlayerJobTest {
    private VideoView view;

    @After
    public void tearDown() {
        // Both tests put files under Videos in the same drive folder, so it is removed after each
        // test to keep one test's files out of the next test's library.
        deleteTree(driveDir());
    }

    /** Seeks with the seek bar as a finger does, then lets the player's 500 ms tick run. */
    private String subtitleAt(int ms) throws Exception {
        SeekBar.OnSeekBarChangeListener l = shadowOf(view.seekBar).getOnSeekBarChangeListener();
        // setProgress is wrapped in the start and stop touch calls so the listener sees the order
        // a drag gives, not a bare progress change.
        l.onStartTrackingTouch(view.seekBar);
        view.seekBar.setProgress(ms);
        l.onStopTrackingTouch(view.seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // 700 ms is longer than the 500 ms tick, so a tick falls due during the sleep, and the
        // second idle then runs the main-looper work still pending.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        return view.subtitleView.getText().toString();
    }

    @Test
    public void aVideoPlaysWithTheChosenSubtitleOnTime() throws Exception {
        // The fourth argument is the URL the player is expected to open, as the data source assert
        // below shows; the subtitle files get none.
        put(driveDir(), "Videos/mt_clip.mp4", new byte[64], HTTP + "Videos/mt_clip.mp4", 600000);
        put(driveDir(), "Videos/mt_clip.srt",
                "1\n00:00:01,000 --> 00:00:02,000\nFrom SRT\n".getBytes("UTF-8"), null, 0);
        put(driveDir(), "Videos/mt_clip.ass", ("[Events]\n"
                + "Dialogue: 0,0:00:03.50,0:00:05.00,Default,,0000,0000,0000,,{\\i1}Hello{\\i0} there\n"
                + "Dialogue: 0,0:01:00.25,0:01:02.00,Default,,0000,0000,0000,,Later\n").getBytes("UTF-8"), null, 0);
        MainActivity a = start();
        play(a, "mt_clip.mp4");
        assertTrue(view.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(a, Uri.parse(HTTP + "Videos/mt_clip.mp4")),
                shadowOf(view.mediaPlayer).getDataSource());

        // the subtitle files beside the video are offered; the user picks the .ass one
        assertTrue(idleUntil(() -> view.subtitlesButton.isEnabled(), 20000));
        view.subtitlesButton.performClick();
        idle(10);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("OptionDialog");
        ListView options = (ListView) dialog.getView().findViewById(R.id.dlg_list);
        // Three rows for two subtitle files; the test accepts the .ass file at row 1 or 2, so ass
        // takes whichever row holds it and the next assert fails if neither does.
        assertEquals(3, options.getAdapter().getCount());
        int ass = row(options, 1).contains("mt_clip.ass") ? 1 : 2;
        assertTrue(row(options, ass).contains("mt_clip.ass"));
        options.performItemClick(options.getAdapter().getView(ass, null, options), ass, ass);
        dialog.getView().findViewById(R.id.dlg_ok).performClick();
        assertTrue(idleUntil(() -> view.subtitlesEnabled, 20000));

        // a cue shows from 200 ms before its start to its end
        assertEquals("", subtitleAt(3100));
        assertEquals("Hello there", subtitleAt(3400));
        assertEquals("Hello there", subtitleAt(4900));
        assertEquals("", subtitleAt(5200));
        assertEquals("Later", subtitleAt(60300));
    }

    // A video the player cannot open is reported instead of spinning on.
    @Test
    public void aVideoThatCannotBePlayedSaysSo() throws Exception {
        put(driveDir(), "Videos/mt_broken.mp4", new byte[64], null, 0);
        MainActivity a = start();
        play(a, "mt_broken.mp4");
        MessageDialog dialog = (MessageDialog) a.getSupportFragmentManager().findFragmentByTag("MessageDialog");
        assertEquals(a.getString(R.string.cannot_play_video),
                ((TextView) dialog.getView().findViewById(R.id.dlg_message)).getText().toString());
    }

    /** Opens the video from the library, then Android hands the shown surface to the view. */
    private void play(MainActivity a, String name) throws Exception {
        AdapterView<?> list = openLibrary(a, 2);
        assertTrue(tapRow(list, name));
        view = (VideoView) a.getSupportFragmentManager().findFragmentByTag(FileUtils.md5("VideoFragment")).getView();
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric's fake holder only collects callbacks and never calls them, so
        // surfaceCreated is sent to each one here, as Android does once the surface is shown.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        idle(10);
    }
}
