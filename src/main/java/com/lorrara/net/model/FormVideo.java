/*
 * Reads a video file from a path into a byte array for upload, typed as MP4 and named "file". It
 * has the same methods as Form but does not extend it, so it cannot be used where a Form is
 * expected.
 */
package com.lorrara.net.model;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FormVideo {
     private String filepath;

     private String mName;
     private String mFileName;
     private String mMime;

     public FormVideo(String filename, String filepath) {
          mFileName = filename;
          this.filepath = filepath;
     }

     public String getName() {
          return "file";
     }

     public String getFileName() {
          return mFileName;
     }

     public byte[] getValue() {
          InputStream input = null;
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          byte[] buffer = new byte[1024];
          try {
               // Each call reopens the file and reads it whole in 1024-byte chunks; an open or
               // read failure is only printed, giving empty or partial bytes.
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
          return "video/mp4";
     }
}
