/*
 * Receives a Uri, a result object and an int code from file operations.
 */
package com.beltevia.mlwg3.fileops;

import android.net.Uri;

public interface ResultCallback
{
  void onResult(Uri uri, Object result, int code);
}
