/*
 * Describes one video file as a multipart form part. The field name and MIME type are fixed, the
 * file name comes from the constructor, and the file's bytes are read from disk on each getValue
 * call.
 */
package com.lorrara.net;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FormVideo {

    private String mName;
    private String mFileName; // 文件名
    private String mMime;


    /**
     * The first argument becomes the file name returned by getFileName. The path is kept for
     * getValue to open later.
     */
    public FormVideo(String name, String filepath) {
        this.mFileName = name;
        this.filepath = filepath;
    }

    public String getName() {
        return "file";
    }

    public String getFileName() {
        return mFileName;
    }

    public byte[] getValue() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = null;
        byte[] buff = new byte[1024];
        int len = 0;
        try {
            is = new FileInputStream(filepath);
            while ((len = is.read(buff)) != -1) {
                baos.write(buff, 0, len);
            }
        } catch (Exception e) {
            // A read failure is only logged, so the caller gets the bytes read so far, or an empty
            // array if opening failed.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return baos.toByteArray();
    }

    private String filepath;

    public String getMime() {
        return "video/mp4";
    }
}
