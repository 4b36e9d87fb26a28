/*
 * Resolves the base storage directory once and caches it. External storage is used when mounted,
 * with the app cache directory as a fallback. The image directory is built under it and created on
 * demand.
 */
package com.jaltetix.wifi.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jaltetix.wifi.QXApplication;

import java.io.File;

/**
 * 存储相关辅助方法
 */
public class StorageUtils {

    private static final String DIR_NAME = "quxian";

    /**
     * Set on the first call and reused afterwards, so later changes in mount state do not move the
     * directory.
     */
    private static String cachePath;

    private static final String IMAGE_DIR = "/images/";

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String getStoragePath() {
        String baseDir;
        if (!TextUtils.isEmpty(cachePath)) {
            baseDir = cachePath;
        } else if (!isExternalStorageMounted()) {
            baseDir = QXApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + DIR_NAME;
        } else {
            baseDir = Environment.getExternalStorageDirectory() + File.separator + DIR_NAME;
        }
        cachePath = baseDir;
        return cachePath;
    }

    public static String getImageDir(Context context) {
        // IMAGE_DIR already carries slashes, so the joined path has doubled separators, which File
        // normalises. The context argument is unused.
        final File tempDir = new File(getStoragePath() + File.separator + IMAGE_DIR);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir.getAbsolutePath();
    }
}
