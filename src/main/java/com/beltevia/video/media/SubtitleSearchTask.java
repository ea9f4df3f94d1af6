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
 * Lists entries under the normalized video URI in the background and returns the subtitle files
 * among them as a List of Uri.
 */
final class SubtitleSearchTask extends AsyncTask {
	final VideoView videoView;

	private SubtitleSearchTask(VideoView videoView) {
		this.videoView = videoView;
	}

	SubtitleSearchTask(VideoView videoView, byte paramByte) {
		this(videoView);
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfObject) {
		List localList;

		String scheme = videoView.videoUri.getScheme();
		Uri schemeUri = BackupSettings.normalizeUri(videoView.videoUri);

		// Only the cifs scheme goes through SMB. Every other scheme is read as a local path.
		if (TextUtils.equals(scheme, "cifs")) {
			SmbConnection smbConnection = new SmbConnection();
			ArrayList localArrayList = new ArrayList();
			smbConnection.listUri(schemeUri, localArrayList, false);

			localList = CredentialAwareFactory.toItemList(localArrayList);
			smbConnection.close();
		} else {
			localList = new ArrayList();
			FileUtils.collectFiles(schemeUri.getPath(), localList, false);
		}

		List localList2 = new ArrayList();
		Iterator localIterator = localList.iterator();
		while (true) {

			if (!localIterator.hasNext()) {
				break;
			}
			FileEntry localItem = (FileEntry) localIterator.next();
			// Directories are skipped even when getFileType reports Subtitle for their name.
			if ((!localItem.isDirectory)
					&& (BackupSettings.getFileType(localItem.name) == FileType.Subtitle)) {
				Uri localUri2 = BackupSettings
						.resolveEntryUri(schemeUri, localItem);
				localList2.add(localUri2);
			}
		}
		return localList2;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		List localList = (List) obj;
		super.onPostExecute(localList);
		// On a null result the earlier subtitle list is kept, and the button below still reflects
		// it.
		if (localList != null) {
			videoView.subtitleUris.clear();
			videoView.subtitleUris.addAll(localList);
		}

		// The button is enabled only while at least one subtitle URI is known.
		videoView.subtitlesButton.setEnabled(videoView.subtitleUris.size() > 0);
	}
}
