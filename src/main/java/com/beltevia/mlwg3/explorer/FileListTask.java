/*
 * Builds the file list for the explorer fragment on a background thread and hands it to the
 * fragment's adapter. cifs locations are listed through SmbConnection, and at their root the
 * configured storages are shown instead of the raw entries; other locations are read with
 * java.io.File. The list is then stripped of hidden entries and of picker file types, sorted,
 * scanned for pictures to queue in MediaLibrary, and compared with the fragment's items. A null
 * result means either a failure or no change, and onPostExecute then keeps the old items.
 */
package com.beltevia.mlwg3.explorer;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.DeviceType;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.FileType;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.files.MediaItem;
import com.beltevia.video.media.MediaLibrary;
import com.beltevia.mlwg3.fileops.CredentialAwareFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class FileListTask extends AsyncTask<Void, Void, List<FileEntry>>
{
  final FileExplorerFragment fragment;

  FileListTask(FileExplorerFragment fragment)
  {
    this.fragment = fragment;
  }

  private List<FileEntry> loadFiles()
  {
    List<FileEntry> results = new ArrayList<>();
    // The start time lets loading take at least one second; see the sleep below.
    long startTime = System.currentTimeMillis();

    try
    {
      //don't need list files in media mode
      if (!fragment.isMediaMode())
      {
        // An empty path counts as the root, so the root checks below match it.
        String directory = fragment.location.getPath();

        if (TextUtils.isEmpty(directory))
        {
          directory = "/";
        }

        if (TextUtils.equals(fragment.location.getScheme(), "cifs"))
        {
          SmbConnection smb = new SmbConnection();
          List<Object> mediaList = new ArrayList<>();

          // notEmpty ensures updateStorageList runs only when listUri reported entries.
          boolean notEmpty = smb.listUri(fragment.location, mediaList, false);
          smb.close();
          results = CredentialAwareFactory.toItemList(mediaList);

          if (TextUtils.equals("/", directory))
          {
            if (notEmpty)
            {
              BackupSettings.updateStorageList(results);
            }

            // At the root the raw entries are dropped and replaced by one directory entry per
            // checked storage, tagged with its MediaItem.
            results.clear();

            if (fragment.isPicker())
            {
              for (MediaItem item : BackupSettings.getInstance().storages)
              {
                // In picker mode, storages ranked PICKER_EXCLUDED are skipped whenever any of the
                // flags 16, 256, 32, 512, 64 or 1024 is set in fileType.
                if (item.rank == DeviceType.PICKER_EXCLUDED && (FileUtils.hasFlag(fragment.fileType, 16) ||
                    FileUtils.hasFlag(fragment.fileType, 256) ||
                    FileUtils.hasFlag(fragment.fileType, 32) ||
                    FileUtils.hasFlag(fragment.fileType, 512) ||
                    FileUtils.hasFlag(fragment.fileType, 64) ||
                    FileUtils.hasFlag(fragment.fileType, 1024)))
                {
                  continue;
                }

                if (item.checked)
                {
                  FileEntry fileItem = new FileEntry();
                  fileItem.name = item.label;
                  fileItem.isDirectory = true;
                  fileItem.tag = item;
                  results.add(fileItem);
                }
              }
            }
            else
            {
              for (MediaItem item : BackupSettings.getInstance().storages)
              {
                // Outside picker mode only storages ranked at most LAST_VISIBLE are shown.
                if (item.checked && item.rank - 1 <= DeviceType.LAST_VISIBLE - 1)
                {
                  FileEntry fileItem = new FileEntry();
                  fileItem.name = item.label;
                  fileItem.isDirectory = true;
                  fileItem.tag = item;
                  results.add(fileItem);
                }
              }

              // With a single visible storage the root is skipped: location moves to the DEFAULT
              // storage, the handler gets message 256, and that storage is listed instead.
              if (results.size() == 1)
              {
                MediaItem item = BackupSettings.findStorageByType(DeviceType.DEFAULT);
                fragment.location = item.uri;
                fragment.handler.sendEmptyMessage(256);
                smb = new SmbConnection();
                mediaList.clear();
                smb.listUri(fragment.location, mediaList, false);
                smb.close();
                results = CredentialAwareFactory.toItemList(mediaList);
              }
            }
          }
        }
        else
        {
          results.clear();
          // The local listing is not recursive, so names are plain file names.
          listFiles(fragment.location.getPath(), null, results, false);
        }

        BackupSettings.removeHidden(results);

        if (fragment.isPicker())
        {
          List<FileEntry> items = new ArrayList<>();

          // Picker filters: with flag 512 every file that is not Contacts is collected for
          // removal, and with 1024 every file that is not Calendar; directories are never
          // collected.
          if (FileUtils.hasFlag(fragment.fileType, 512))
          {
            for (FileEntry entry : results)
            {
              if (entry.isDirectory)
              {
                continue;
              }

              if (BackupSettings.getFileType(entry.name) != FileType.Contacts)
              {
                items.add(entry);
              }
            }
          }

          if (FileUtils.hasFlag(fragment.fileType, 1024))
          {
            for (FileEntry entry : results)
            {
              if (entry.isDirectory)
              {
                continue;
              }

              if (BackupSettings.getFileType(entry.name) != FileType.Calendar)
              {
                items.add(entry);
              }
            }
          }

          if (items.size() > 0)
          {
            results.removeAll(items);
          }
        }

        // The picker's storage list at the root keeps the storage order; every other list is
        // sorted by FileEntry's natural order.
        if (!fragment.isPicker() || !TextUtils.equals(directory, "/"))
        {
          Collections.sort(results);
        }

        boolean same = true;
        List<Uri> photos = new ArrayList<>();

        for (FileEntry entry : results)
        {
          if (!entry.isDirectory && BackupSettings.getFileType(entry.name) == FileType.Picture)
          {
            photos.add(BackupSettings.resolveEntryUri(fragment.location, entry));
          }

          // same stays true only while each new entry matches an old one by name and directory
          // flag.
          if (same)
          {
            //find the item in previous list
            boolean neww = true;

            for (FileEntry oldItem : fragment.items)
            {
              if (oldItem.isDirectory == entry.isDirectory && TextUtils.equals(oldItem.name, entry.name))
              {
                neww = false;
                break;
              }
            }

            if (neww)
            {
              same = false;
            }
          }
        }

        if (photos.size() > 0)
        {
          MediaLibrary.getInstance().addPending(photos);
        }

        // A size change or an empty list always counts as changed, so an empty folder still clears
        // the old items.
        if (results.size() != fragment.items.size())
        {
          same = false;
        }
        else if (results.size() == 0)
        {
          same = false;
        }

        long endTime = System.currentTimeMillis();
        long interval = endTime - startTime;

        // Pads the load to one second, e.g. 300 ms of work then sleeps 700 ms.
        if (interval < 1000)
        {
          Thread.sleep(1000 - interval);
        }

        //skip the update when the files didn't change
        results = same ? null : results;
      }
    }
    catch (Exception e)
    {
      //if fail we make the list null
      results = null;
    }

    return results;
  }

  /**
   * Adds one entry per child of path, and none when File.listFiles gives null. With recursive set,
   * root must be non-null and a prefix of every path. Names are then relative, e.g. root "/sd" and
   * "/sd/a/b.txt" give "/a/b.txt".
   */
  private void listFiles(String path, String root, List<FileEntry> result, boolean recursive)
  {
    File current = new File(path);
    File[] files = current.listFiles();

    if (files == null)
    {
      return;
    }

    for (File file : files)
    {
      String filePath = file.getName();

      if (recursive)
      {
        filePath = file.getPath();
        filePath = filePath.substring(root.length());
      }

      FileEntry item = new FileEntry();
      item.isDirectory = file.isDirectory();
      item.size = file.length();
      item.modified = new Date(file.lastModified());
      item.name = filePath;
      result.add(item);

      if (recursive && file.isDirectory())
      {
        // Recursion passes the absolute path but keeps the original root for cutting names.
        listFiles(file.getAbsolutePath(), root, result, recursive);
      }
    }
  }

  @Override
  protected final List<FileEntry> doInBackground(Void... params)
  {
    return loadFiles();
  }

  @Override
  protected final void onPostExecute(List<FileEntry> result)
  {
    super.onPostExecute(result);
    // onListLoaded and refreshView run even when result is null; items and the adapter change only
    // for a new list.
    fragment.onListLoaded();
    fragment.refreshView();

    if (result != null)
    {
      fragment.items.clear();
      fragment.items.addAll(result);
      fragment.adapter.notifyDataSetChanged();
    }
  }
}
