/*
 * Writes a byte array to a named file under the app's cache directory and returns its path.
 */
package com.gensee.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 写入 cacheDir/dir/name，返回文件路径，失败返回 null
     */
    public static String saveToCache(Context context, String dir, String name, byte[] data) {
        File folder = new File(context.getCacheDir(), dir);
        // The mkdirs result is ignored; if the folder cannot be made, opening the stream throws
        // IOException and the method returns null.
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            // The path is returned before finally runs, so the stream is closed whether the write
            // succeeded or threw.
            return file.getAbsolutePath();
        } catch (IOException e) {
            GenseeLog.e("FileUtil", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    GenseeLog.e("FileUtil", e);
                }
            }
        }
    }
}
