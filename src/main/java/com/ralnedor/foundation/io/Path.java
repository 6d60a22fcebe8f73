/*
 * Resolves app storage directories from the Foundation context. getStorageRoot chooses between
 * external and internal storage and records the choice in default SharedPreferences.
 * getPrivateRoot and getPrivateRootWithSlash build the same internal "private_root" path, with and
 * without a trailing slash, without creating it. createDirectory reports its outcome as a numeric
 * status.
 */
package com.ralnedor.foundation.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralnedor.foundation.Foundation;

import java.io.File;

public class Path {

    /**
     * 获取应用存储的路径。
     *
     * @return 存储应用数据的路径
     */
    public synchronized static String getStorageRoot() {
        // External storage counts only when the media is mounted and getExternalFilesDir returns a
        // directory.
        boolean mountedState = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        boolean externalStorage = mountedState && (Foundation.getInstance().getContext().getExternalFilesDir(null) != null);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Foundation.getInstance().getContext());

        // A missing preference key means true, so external storage is tried on first use.
        boolean useExternalStorage = true;//默认为true
        if (preferences.contains("CircleUseExternalStorageRootPath")) {
            useExternalStorage = preferences.getBoolean("CircleUseExternalStorageRootPath", true);
        }

        String unifiedCircleRoot;
        if (useExternalStorage && externalStorage) {
            // This branch returns a path ending with File.separator; the internal branch below
            // does not, so callers must not assume either form.
            unifiedCircleRoot = String.format("%s%s%s%s", Foundation.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath(), File.separator, "yhdcircle", File.separator);
        } else {
            File file = Foundation.getInstance().getContext().getDir("yhdcircle", Context.MODE_PRIVATE);
            unifiedCircleRoot = file.getAbsolutePath();
            // Storing false makes the fallback stick: later calls read false and stay internal
            // even after external storage becomes available.
            useExternalStorage = false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("CircleUseExternalStorageRootPath", useExternalStorage);
        editor.apply();

        return unifiedCircleRoot;
    }

    /**
     * 内部存储的私有根目录，以分隔符结尾
     */
    public static String getPrivateRootWithSlash() {
        return Foundation.getInstance().getContext().getFilesDir().getAbsolutePath().concat("/private_root/");
    }

    public static String getPrivateRoot() {
        return Foundation.getInstance().getContext().getFilesDir().getAbsolutePath().concat("/private_root");
    }

    /**
     * 创建文件夹
     *
     * @return 0：路径为空或创建失败，1：已存在，2：新建成功
     */
    public static int createDirectory(String path) {
        // Example: an existing path returns 1, a new path that mkdirs creates returns 2, and an
        // empty path or a failed mkdirs leaves 0.
        int res = 0;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                res = 1;
            } else {
                if (file.mkdirs()) {
                    res = 2;
                }
            }
        }
        return res;
    }

}
