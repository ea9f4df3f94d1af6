package com.beltevia.mlwg3.fileops;

import android.net.Uri;

/**
 * Result sink. DeleteFilesTask passes a null uri and code 101.
 */
public abstract interface ResultCallback
{
  public abstract void onResult(Uri uri, Object result, int code);
}
