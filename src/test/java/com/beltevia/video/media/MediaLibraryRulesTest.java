/*
 * Tests how MediaLibrary persists data and how MediaItem lists are ordered. The first test sets
 * the static MediaLibrary.instance to null so that getInstance builds a new library, saves an
 * edited entry and the playlist, then resets again to stand for a restart that must read them back
 * from storage. The second test sorts the same list under each SortMode; the order follows the
 * global BackupSettings sortMode, which is set before every sort and put back to NAME afterwards.
 */
package com.beltevia.video.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.SortMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The media library's cache and favourites on storage, and the order of its lists. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryRulesTest {

    @Test
    public void phoneEntriesAndFavouritesAreKeptAcrossARestart() {
        // Cleared so the library is built fresh instead of being reused from an earlier test.
        MediaLibrary.instance = null;
        MediaLibrary library = MediaLibrary.getInstance();
        // a new name each time: the storage of earlier tests of this run may still hold caches
        File song = new File(Environment.getExternalStorageDirectory(), "Music/x" + System.nanoTime() + ".mp3");
        Uri uri = Uri.fromFile(song);
        // a phone file is filed under localhost by its full path, whatever form its uri has
        MediaItem entry = library.getEntry(uri);
        assertEquals(song.getPath(), entry.path);
        assertTrue(entry == library.getEntry(Uri.parse("file://" + song.getPath())));
        entry.title = "X";
        entry.size = 5;
        // A non-media extension in the same folder gives no entry.
        assertNull(library.getEntry(Uri.fromFile(new File(song.getParent(), "notes.txt"))));
        library.getPlaylist().add(uri);
        library.savePlaylist();
        // Both saves are needed, because the rebuilt library below only sees what was written to
        // storage.
        library.saveCache("localhost");

        MediaLibrary.instance = null;
        library = MediaLibrary.getInstance();
        MediaItem found = null;
        // The last item with the song's path wins; if none matches, found stays null and the title
        // check fails with a NullPointerException.
        for (MediaItem m : library.getAudioList()) {
            found = song.getPath().equals(m.path) ? m : found;
        }
        assertEquals("X", found.title);
        assertEquals(5, found.size);
        assertEquals(song.getPath(), found.uri.getPath());
        assertTrue(library.isInPlaylist(uri));
    }

    private static MediaItem item(String path, long size, long modified) {
        MediaItem m = new MediaItem();
        m.path = path;
        m.size = size;
        // A zero time means no date, and the DATE order puts such an item last.
        m.modified = modified > 0 ? new Date(modified) : null;
        return m;
    }

    private static String order(List<MediaItem> items, int mode) {
        // MediaItem's order follows this global setting, so it is set before sorting.
        BackupSettings.getInstance().sortMode = mode;
        Collections.sort(items);
        String s = "";
        for (MediaItem m : items) {
            s += BackupSettings.getFileName(m.path) + " ";
        }
        return s.trim();
    }

    @Test
    public void listsSortByNameSizeDateOrType() {
        List<MediaItem> items = new ArrayList<MediaItem>();
        items.add(item("/m/b.mp3", 10, 3000));
        items.add(item("/m/A.wav", 30, 0));
        items.add(item("/m/c.aac", 20, 1000));
        try {
            // NAME orders by file name, with A.wav first.
            assertEquals("A.wav b.mp3 c.aac", order(items, SortMode.NAME));
            // SIZE puts the largest first: 30, 20, 10.
            assertEquals("A.wav c.aac b.mp3", order(items, SortMode.SIZE));
            // DATE puts the oldest first, 1000 before 3000, and the undated A.wav last.
            assertEquals("c.aac b.mp3 A.wav", order(items, SortMode.DATE));
            // TYPE orders by extension: aac, mp3, wav.
            assertEquals("c.aac b.mp3 A.wav", order(items, SortMode.TYPE));
        } finally {
            // Restored because the setting is shared by every later test.
            BackupSettings.getInstance().sortMode = SortMode.NAME;
        }
    }
}
