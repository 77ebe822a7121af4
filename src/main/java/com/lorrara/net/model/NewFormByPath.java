/*
 * Reads a file from a path into memory for upload like FormImageByFile, but names the part
 * "UploadForm[file]" and is not a Form subtype.
 */
package com.lorrara.net.model;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NewFormByPath {
    private String filepath;
    private String mName;
    private String mFileName;
    private String mMime;

    public NewFormByPath(String filename, String filepath) {
        mFileName = filename;
        this.filepath = filepath;
    }

    public String getName() {
        // The part name uses this bracketed form instead of the plain "file" returned by the Form
        // classes.
        return "UploadForm[file]";
    }

    public String getFileName() {
        return mFileName;
    }

    public byte[] getValue() {
        InputStream input = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            // A missing or unreadable file yields an empty array rather than an exception; a read
            // that fails mid-stream yields the bytes read before it.
            input = new FileInputStream(filepath);
            int n;
            while ((n = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes.toByteArray();
    }

    public String getMime() {
        return "image/jpg";
    }
}
