/*
 * Wraps an in-memory bitmap as an upload part named "file", encoding it to JPEG only when getValue
 * is called.
 */
package com.lorrara.net.model;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class FormImage extends Form {
    private Bitmap mBitmap;

    private String mName;
    private String mFileName;
    private String mMime;

    public FormImage(Bitmap bitmap, String filename) {
        mBitmap = bitmap;
        mFileName = filename;
    }

    @Override
    public String getName() {
        return "file";
    }

    /**
     * Overridden because the constructor sets this class's own mFileName; Form's private field of
     * that name is never set.
     */
    @Override
    public String getFileName() {
        return mFileName;
    }

    @Override
    public byte[] getValue() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 80 on the 0–100 scale; each call encodes again, so repeated calls repeat
        // the work.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return bos.toByteArray();
    }

    @Override
    public String getMime() {
        return "image/jpg";
    }
}
