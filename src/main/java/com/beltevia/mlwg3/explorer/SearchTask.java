/*
 * Filters the fragment's files by the latest search text on a background thread and publishes the
 * matches. In media mode it matches mediaItems by the last path segment of their uri. Otherwise it
 * matches recursiveItems, which the first search fills through SmbConnection for cifs or
 * FileUtils.collectFiles for other schemes. onPostExecute copies the matches into searchResults
 * and refreshes the view, and it notifies the adapter only when search mode is on and the search
 * section is visible.
 */
package com.beltevia.mlwg3.explorer;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.video.media.MediaItem;
import com.beltevia.mlwg3.fileops.CredentialAwareFactory;

import java.util.ArrayList;
import java.util.List;

final class SearchTask extends AsyncTask<Void, Void, List<Object>>
{
  final FileExplorerFragment fragment;

  SearchTask(FileExplorerFragment fragment)
  {
    this.fragment = fragment;
  }

  private List<Object> searchFiles()
  {
    List<Object> results;

    results = new ArrayList<>();

    // A query added while a search runs starts another pass; only the newest query is used and
    // older ones are dropped.
    while (fragment.searchQueries.size() > 0)
    {
      results.clear();
      String term;

      synchronized (fragment.searchQueries)
      {
        term = fragment.searchQueries.get(fragment.searchQueries.size() - 1);
        fragment.searchQueries.clear();
      }

      // Every space-separated word must appear in the lower-cased name, e.g. "cat jpg" matches
      // "Cat_01.JPG".
      String[] parts = term.toLowerCase().split(" ");

      if (fragment.isMediaMode())
      {
        for (MediaItem mediaItem : fragment.mediaItems)
        {
          boolean matches = true;
          String filename = mediaItem.uri.getLastPathSegment().toLowerCase();

          for (String part : parts)
          {
            matches = filename.indexOf(part) >= 0;

            if (!matches)
            {
              break;
            }
          }

          if (matches)
          {
            results.add(mediaItem);
          }
        }
      }
      else
      {
        // The recursive listing is built once and cached in recursiveItems, so later searches
        // reuse it.
        if (fragment.recursiveItems.size() == 0)
        {
          if (TextUtils.equals("cifs", fragment.location.getScheme()))
          {
            SmbConnection smb = new SmbConnection();
            // results serves as the buffer for the raw listing and is cleared before matching
            // fills it.
            smb.listUri(fragment.location, results, true);
            smb.close();
            fragment.recursiveItems.addAll(CredentialAwareFactory.toItemList(results));
            results.clear();
          }
          else
          {
            FileUtils.collectFiles(fragment.location.getPath(), fragment.recursiveItems, true);
          }
        }

        for (FileEntry entry : fragment.recursiveItems)
        {
          //filter search
          boolean matches = true;
          // Matching runs on getFileName of the entry's name rather than on the whole name.
          String filename = BackupSettings.getFileName(entry.name).toLowerCase();

          for (String part : parts)
          {
            matches = filename.indexOf(part) >= 0;

            if (!matches)
            {
              break;
            }
          }

          if (matches)
          {
            results.add(entry);
          }
        }
      }
    }

    return results;
  }

  @Override
  protected final List<Object> doInBackground(Void... params)
  {
    return searchFiles();
  }

  @Override
  protected final void onPostExecute(List<Object> result)
  {
    super.onPostExecute(result);
    fragment.onSearchDone();
    fragment.searchResults.clear();
    fragment.searchResults.addAll(result);
    fragment.refreshView();

    if (fragment.isSearchMode() && fragment.searchSection.getVisibility() == View.VISIBLE)
    {
      fragment.adapter.notifyDataSetChanged();
    }
  }
}
