/*
 * Exposes an image file on disk as an upload part named "file" and typed as JPEG. The path is kept
 * at construction, and the whole file is read into memory each time getValue runs.
 */
package com.lorrara.net.model;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FormImageByFile extends Form {
     private String filepath;

     private String mName;
     private String mFileName;
     private String mMime;

     public FormImageByFile(String filename, String filepath) {
          mFileName = filename;
          this.filepath = filepath;
     }

     @Override
     public String getName() {
          return "file";
     }

     @Override
     public String getFileName() {
          return mFileName;
     }

     @Override
     public byte[] getValue() {
          InputStream input = null;
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          byte[] buffer = new byte[1024];
          try {
               // If the file cannot be opened, the exception is printed and an empty array is
               // returned; a read error part-way returns the bytes copied so far.
               input = new FileInputStream(filepath);
               int n;
               while ((n = input.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
               }
          } catch (Exception e) {
               e.printStackTrace();
          } finally {
               // input stays null when opening failed, so there is nothing to close.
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

     @Override
     public String getMime() {
          return "image/jpg";
     }
}
