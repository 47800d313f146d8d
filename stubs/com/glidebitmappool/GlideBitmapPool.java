package com.glidebitmappool;

import android.graphics.Bitmap;

/**
 * Stand-in for a bitmap pool that no registry here serves: it keeps no pool and hands out a new
 * bitmap each time.
 */
public class GlideBitmapPool {

    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
