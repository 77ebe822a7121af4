/*
 * Turns a picker Uri into a file path by checking three cases in order: document Uris (the media
 * provider or primary external storage), then content Uris, then file Uris. Both content cases use
 * getDataColumn, which reads the _data column of the first matching row.
 */
package com.lorrara.yinyuekestu.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册返回的 Uri 转成文件路径.
 */
public class UriUtils {

    /**
     * 支持 file:// Uri、媒体库的 content:// Uri，以及文档选择器返回的图片和外部存储文档 Uri
     *
     * @return 文件的绝对路径，无法得到时为 null
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 文档 id 形如 "image:123" 或 "primary:DCIM/a.jpg"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // For a media document id such as "image:123", split[1] is the row id. It is looked up
            // in the external images table.
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                    && "primary".equalsIgnoreCase(split[0])) {
                // Only the primary volume is mapped: the path part after the colon is appended to
                // the external storage root.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            // Documents from other providers, and from non-primary volumes, give null.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 查询媒体库中文件路径（_data 列）
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        // A null cursor means the provider could not be queried, so no path is available.
        if (cursor == null) {
            return null;
        }
        // The finally block closes the cursor whether or not a row was found.
        try {
            if (cursor.moveToFirst()) {
                // Only the first row is read. getColumnIndexOrThrow throws
                // IllegalArgumentException if the result has no _data column.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
