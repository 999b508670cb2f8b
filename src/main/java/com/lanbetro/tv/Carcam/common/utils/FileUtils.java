package com.lanbetro.tv.Carcam.common.utils;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;

/** Files and folders. */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /** A size with its unit: "512B", "1.50KB", "3.25MB", "7.40GB". */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size <= 0) {
            return "0B";
        }
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "MB";
        } else {
            return df.format((double) size / (1024L * 1024 * 1024)) + "GB";
        }
    }

    /** The file's size in bytes; throws when the file does not exist. */
    public static long getFileSize(String path) throws Exception {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        return file.length();
    }

    /** Makes the folder and its parents. */
    public static void makeDir(String path) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "创建文件夹失败 : " + path);
        }
    }

    public static boolean isExist(File file) {
        return file != null && file.exists();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        if (!file.delete()) {
            Log.e(TAG, "删除失败 : " + file.getAbsolutePath());
        }
    }

    /** Renames oldPath to newPath, replacing a file already there. */
    public static boolean renameToNewFile(String oldPath, String newPath) {
        if (oldPath == null || newPath == null) {
            return false;
        }
        File from = new File(oldPath);
        File to = new File(newPath);
        if (!from.exists()) {
            return false;
        }
        if (to.exists() && !to.equals(from)) {
            to.delete();
        }
        boolean ok = from.renameTo(to);
        if (!ok) {
            Log.e(TAG, "重命名失败 : " + oldPath + " -> " + newPath);
        }
        return ok;
    }
}
