/*
 * Reports whether external storage is mounted read-write and returns its root directory as a File
 * or a path, in raw, absolute or canonical form. The canonical variants resolve symbolic links and
 * "." or ".." segments through the filesystem, which is why they can throw IOException.
 */
package com.lorrara.yinyuekestu.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * 判断是否存在真的SDCard
     *
     * @return
     */
    public static boolean isSDAvaiable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static File getSDRootFile() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getSDAbsoluteFile() {
        return Environment.getExternalStorageDirectory().getAbsoluteFile();
    }

    public static String getSDAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static File getSDCanonicalFile() throws IOException {
        return Environment.getExternalStorageDirectory().getCanonicalFile();
    }

    public static String getSDCanonicalPath() throws IOException {
        return Environment.getExternalStorageDirectory().getCanonicalPath();
    }


    /**
     * 获取SD卡根目录下的指定文件
     *
     * @param targetFileName
     * @return
     * @throws IOException
     */
    public static File getTargetFile(String targetFileName) throws IOException {
        // Appends "/" and the name to the canonical root, so "music/a.mp3" becomes
        // "<root>/music/a.mp3"; nothing is checked or created.
        return new File(Environment.getExternalStorageDirectory()
                .getCanonicalPath() + "/" + targetFileName);
    }
}
