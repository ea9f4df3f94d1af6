/*
 * Writes subtitle text into the app's cache directory with a chosen byte order mark and charset,
 * has the SubtitleParser singleton load it, and reads the parser's cues field, which holds the
 * result of the latest load. The tests check start times and durations in milliseconds, sorting by
 * start, the cleaning of ASS/SSA text, encoding detection, and the cases that yield no cues.
 */
package com.beltevia.video.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The subtitle file rules: SRT and SSA/ASS times and text, encodings, what is not read. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleRulesTest {

    private List<SubtitleCue> load(String name, byte[] bom, String text, String charset) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // The bom bytes are written first and raw, so a test can pass an empty array to write
        // none.
        out.write(bom);
        out.write(text.getBytes(charset));
        out.close();
        SubtitleParser.getInstance().load(Uri.fromFile(f));
        return SubtitleParser.getInstance().cues;
    }

    @Test
    public void srtCuesAreTimedInMillisecondsAndSorted() throws Exception {
        List<SubtitleCue> cues = load("a.srt", new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
                "2\n01:02:03,004 --> 01:02:04,000\nTwo\nlines\n\n"
                        + "1\n00:00:01,500 --> 00:00:03,250\nHéllo\n", "UTF-8");
        // The file lists cue 2 first, but the cues come back sorted by start time.
        assertEquals(2, cues.size());
        assertEquals(1500, cues.get(0).startTime);
        // 00:00:01,500 is 1500 ms and the cue ends at 3250, so the duration is 3250 − 1500 = 1750.
        assertEquals(1750, cues.get(0).duration);
        assertEquals("Héllo", cues.get(0).text.trim());
        // 01:02:03,004 is 3600000 + 120000 + 3000 + 4 = 3723004 ms; its end of 3724000 gives a
        // duration of 996.
        assertEquals(3723004, cues.get(1).startTime);
        assertEquals(996, cues.get(1).duration);
        assertEquals("Two\nlines", cues.get(1).text.trim());
    }

    @Test
    public void assTimesAreCentisecondsAndTextLosesOverrideBlocks() throws Exception {
        String ass = "[Script Info]\nTitle: t\n\n[Events]\n"
                + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:10:29.51,0:10:32.69,Default,,0000,0000,0000,,{\\b1}Hello, world\\Nsecond {\\i1}line{\\i0}\n"
                + "Dialogue: 0,0:00:02.05,0:00:04.00,Default,,0000,0000,0000,,First\n";
        // UTF-16LE with its byte order mark
        List<SubtitleCue> cues = load("b.ass", new byte[] {(byte) 0xFF, (byte) 0xFE}, ass, "UTF-16LE");
        assertEquals(2, cues.size());
        // 2.05 s is 205 centiseconds, which is 2050 ms; the end of 4.00 gives 4000 − 2050 = 1950.
        assertEquals(2050, cues.get(0).startTime);
        assertEquals(1950, cues.get(0).duration);
        // 0:10:29.51 is 600000 + 29000 + 510 = 629510 ms; the end of 632690 gives a duration of
        // 3180.
        assertEquals(629510, cues.get(1).startTime);
        assertEquals(3180, cues.get(1).duration);
        // Override blocks in braces are removed and \N becomes a newline; this text is compared
        // without trimming.
        assertEquals("Hello, world\nsecond line", cues.get(1).text);

        // no byte order mark: UTF-16BE found by its zero bytes; .ssa is the same format
        cues = load("c.ssa", new byte[0], ass, "UTF-16BE");
        assertEquals(2, cues.size());
        assertEquals(629510, cues.get(1).startTime);
    }

    @Test
    public void tinyFilesAndOtherExtensionsGiveNoCues() throws Exception {
        // A file this short yields no cues.
        assertTrue(load("d.srt", new byte[0], "1\n0:0:1,0", "UTF-8").isEmpty());
        // Valid SRT content under a .txt name is not read.
        assertTrue(load("e.txt", new byte[0], "1\n00:00:01,500 --> 00:00:03,250\nHello\n", "UTF-8").isEmpty());
    }
}
