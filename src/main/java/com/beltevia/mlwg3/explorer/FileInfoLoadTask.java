/*
 * Loads details of the fragment's file on a background thread and hands them back to the fragment.
 * A uri with the file scheme is read through java.io.File for its size, name, directory flag and
 * modified time; any other scheme is looked up through an SmbConnection. onPostExecute stores the
 * result in fileItem, then calls bindPreview, updateView and bindFileInfo in that order.
 */
package com.beltevia.mlwg3.explorer;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.files.FileEntry;

import java.io.File;
import java.util.Date;

final class FileInfoLoadTask extends AsyncTask<Void, Void, FileEntry>
{
  final FileInfoFragment fragment;

  FileInfoLoadTask(FileInfoFragment fragment)
  {
    this.fragment = fragment;
  }

  private FileEntry loadInfo()
  {
    FileEntry info;

    if (TextUtils.equals("file", fragment.fileUri.getScheme()))
    {
      File file = new File(fragment.fileUri.getPath());

      info = new FileEntry();
      info.isDirectory = file.isDirectory();
      info.size = file.length();
      info.name = file.getName();
      info.modified = new Date(file.lastModified());
    }
    else
    {
      SmbConnection smb = new SmbConnection();

      try
      {
        info = (FileEntry) smb.getFileInfo(fragment.fileUri);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // A failed remote lookup leaves fileItem null when the fragment rebinds.
        info = null;
      }

      smb.close();
    }

    return info;
  }

  @Override
  protected final FileEntry doInBackground(Void... params)
  {
    return loadInfo();
  }

  @Override
  protected final void onPostExecute(FileEntry result)
  {
    super.onPostExecute(result);
    fragment.fileItem = result;
    fragment.bindPreview();
    fragment.updateView();
    fragment.bindFileInfo();
  }
}
