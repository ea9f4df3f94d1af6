/*
 * Bitmap drawable that counts how many users have marked it in use and recycles its bitmap once
 * that count falls back to zero or below.
 */
package com.beltevia.mlwg3.photo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class RecyclingBitmapDrawable extends BitmapDrawable {
    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
    
    private synchronized void recycleIfUnused() {
        if ((pinCount <= 0) && (refCount <= 0) && mayRecycle && hasLiveBitmap()) {
            getBitmap().recycle();
            System.gc();
        }
    }
    
    private synchronized boolean hasLiveBitmap() {
        Bitmap bitmap = getBitmap();
        return (bitmap != null) && !bitmap.isRecycled();
    }
    
    /**
     * Example: setInUse(true) twice, then false twice, recycles the bitmap on the second false. A
     * false call with no earlier true leaves the bitmap alone because mayRecycle is still false.
     */
    public final void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                refCount++;
                mayRecycle = true;
            } else {
                refCount--;
            }
        }
        recycleIfUnused();
    }
    
    private boolean mayRecycle;
    private int pinCount = 0;
    private int refCount = 0;
}
