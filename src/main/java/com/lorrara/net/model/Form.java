/*
 * Base type for one file part of an upload; subclasses supply the bytes and MIME type, and the
 * part is named "file".
 */
package com.lorrara.net.model;

abstract public class Form {
     private String mName;
     private String mFileName;
     private String mMime;

     public String getName() {
          return "file";
     }

     public String getFileName() {
          return mFileName;
     }

     public abstract byte[] getValue();

     public abstract String getMime();

}
