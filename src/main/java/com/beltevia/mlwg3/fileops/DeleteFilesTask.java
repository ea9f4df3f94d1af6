/*
 * Deletes a list of local files and network (cifs) resources on a background thread. It then
 * reports the Uris it counts as deleted to every listener of the owning FileActionManager.
 */
package com.beltevia.mlwg3.fileops;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.app.net.SmbConnection;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.video.media.MediaLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class DeleteFilesTask
  extends AsyncTask
{
  final FileActionManager owner;
  
  private DeleteFilesTask(FileActionManager owner)
  {
    this.owner = owner;
  }
  
  DeleteFilesTask(FileActionManager owner, byte unused)
  {
    this(owner);
  }
  
  /**
   * Uses only the first list passed in. A cifs Uri counts as deleted only when the network delete
   * returns true, and any exception skips that Uri. A local Uri is always counted, whether or not
   * the file existed or its delete succeeded.
   */
  private static List<Uri> deleteUris(List<Uri>... uriLists)
  {
    List<Uri> uris = uriLists[0];
    List<Uri> deleted = new ArrayList();
    SmbConnection connection = null;
    for (Uri uri : uris)
    {
      if (TextUtils.equals(uri.getScheme(), "cifs"))
      {
        if (connection == null) {
          connection = new SmbConnection();
        }
        try
        {
          Uri networkUri = BackupSettings.getInstance().resolveNetworkUri(uri);
          new WebDavRequests();
          if (WebDavRequests.delete(networkUri)) {
            deleted.add(uri);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        continue;
      }
      File file = new File(uri.getPath());
      if (file.exists()) {
        // Directories are removed through FileUtils.deleteRecursive, and plain files through
        // File.delete.
        if (file.isDirectory()) {
          FileUtils.deleteRecursive(uri.getPath());
        } else {
          file.delete();
        }
      }
      deleted.add(uri);
    }
    if (connection != null) {
      connection.close();
    }
    MediaLibrary.removeFromCache(deleted);
    return deleted;
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    return deleteUris((List[])params);
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    List list = (List)result;
    super.onPostExecute(list);
    // Listeners are called while the owner's list is locked. Each one receives a null Uri, the
    // deleted list and the code 101.
    synchronized (owner.listeners)
    {
      Iterator iterator = owner.listeners.iterator();
      while (iterator.hasNext()) {
        ((ResultCallback)iterator.next()).onResult(null, list, 101);
      }
      return;
    }
  }
}
