/*
 * Background subtitle search for a video view: doInBackground reads the view's videoUri, lists the
 * parent folder over SMB or the local file system, and keeps non-directory entries of type
 * Subtitle. onPostExecute, on the main thread, copies the result into the view's subtitleUris and
 * sets the subtitles button's enabled state from that list, so the view's list is written only
 * there.
 */
package com.beltevia.video.media;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.fileops.CredentialAwareFactory;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.FileType;
import com.beltevia.mlwg3.files.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the entries of the video's folder in the background and returns the subtitle files
 * among them as a List of Uri.
 */
final class SubtitleSearchTask extends AsyncTask {
	final VideoView videoView;

	private SubtitleSearchTask(VideoView videoView) {
		this.videoView = videoView;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	SubtitleSearchTask(VideoView videoView, byte unused) {
		this(videoView);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		List entries;

		String scheme = videoView.videoUri.getScheme();
		// Listing the parent folder limits candidates to files beside the video.
		Uri folderUri = BackupSettings.getParentUri(videoView.videoUri);

		// Only the cifs scheme goes through SMB. Every other scheme is read as a local path.
		if (TextUtils.equals(scheme, "cifs")) {
			SmbConnection smbConnection = new SmbConnection();
			ArrayList smbEntries = new ArrayList();
			smbConnection.listUri(folderUri, smbEntries, false);

			// The SMB listing is converted to the same entry list the local branch fills, so the
			// filter below treats both alike.
			entries = CredentialAwareFactory.toItemList(smbEntries);
			smbConnection.close();
		} else {
			entries = new ArrayList();
			FileUtils.collectFiles(folderUri.getPath(), entries, false);
		}

		List subtitleUris = new ArrayList();
		Iterator iterator = entries.iterator();
		while (true) {

			if (!iterator.hasNext()) {
				break;
			}
			FileEntry entry = (FileEntry) iterator.next();
			// Directories are skipped even when getFileType reports Subtitle for their name.
			if ((!entry.isDirectory)
					&& (BackupSettings.getFileType(entry.name) == FileType.Subtitle)) {
				// Each match is resolved against the listed folder's URI.
				Uri subtitleUri = BackupSettings
						.resolveEntryUri(folderUri, entry);
				subtitleUris.add(subtitleUri);
			}
		}
		return subtitleUris;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		List uris = (List) obj;
		super.onPostExecute(uris);
		// On a null result the earlier subtitle list is kept, and the button below still reflects
		// it.
		if (uris != null) {
			videoView.subtitleUris.clear();
			videoView.subtitleUris.addAll(uris);
		}

		// The button is enabled only while at least one subtitle URI is known.
		videoView.subtitlesButton.setEnabled(videoView.subtitleUris.size() > 0);
	}
}
