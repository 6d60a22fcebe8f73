/*
 * Keeps one lazily created OkHttpClient, which MSHttpRequest shares for every request. It can also
 * give a client a disk cache. setupCache creates the directory if needed and sizes the cache to a
 * fiftieth of the file system holding it. It keeps 5 MB if StatFs rejects the path.
 */
package com.ralnedor.foundation.net;

import android.os.Build;
import android.os.StatFs;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

/**
 * 全局唯一 \ HTTP 客户端实例
 */
public class MSHttpClient {

    private static OkHttpClient sharedClient;

    private MSHttpClient() {}

    /**
     * Get Singleton HTTP client
     * @return the HTTP client instance
     */
    public static OkHttpClient getClient() {
        // Created on the first call; every later call returns the same client.
        if (sharedClient == null) {
            synchronized (MSHttpClient.class) {
                sharedClient = new OkHttpClient();
            }
        }
        return sharedClient;
    }

    /**
     * 启用HTTP缓存
     * @param client HTTP client
     * @param cachePath 缓存目录
     */
    public static void setupCache(OkHttpClient client, String cachePath) {
        File cacheDir = new File(cachePath);
        if (!cacheDir.exists()) cacheDir.mkdirs();

        long cacheSize = 5 * 1024 * 1024;

        try {
            StatFs stat = new StatFs(cacheDir.getAbsolutePath());
            long blockCount, blockSize;
            // Above API 17 the long getters are used; older releases only have the int ones.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                blockCount = stat.getBlockCountLong();
                blockSize = stat.getBlockSizeLong();
            } else {
                blockCount = stat.getBlockCount();
                blockSize = stat.getBlockSize();
            }
            // Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, and a fiftieth is
            // 81,920,000 bytes, about 78 MB.
            cacheSize = blockCount * blockSize / 50;
        } catch (IllegalArgumentException e) {
            // do nothing
        }

        cacheSize = Math.max(Math.min(cacheSize, cacheSize * 10), cacheSize);

        Cache cache = new Cache(cacheDir, cacheSize);
        client.setCache(cache);
    }

}
