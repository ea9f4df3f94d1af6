/*
 * Holds one transfer's uri, size counters, progress and a list of uris. progress is its own field
 * and is not computed here from transferredSize and totalSize.
 */
package com.beltevia.mlwg3.fileops;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable transfer record whose public fields are written directly by callers.
 */
public final class TransferState
{
  public Uri uri;
  public double progress;
  public long totalSize;
  public long transferredSize;
  /**
   * Raw ArrayList assigned to a typed List; each TransferState starts with its own empty list.
   */
  private List<Uri> uris = new ArrayList();
  public int status = TransferStatus.INITIAL;
  public int mode = TransferMode.INITIAL;
  public boolean finished = false;
  
  /**
   * Returns the backing list itself, not a copy.
   */
  public final List<Uri> getUris()
  {
    return this.uris;
  }
}
