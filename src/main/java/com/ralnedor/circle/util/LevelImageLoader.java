/*
 * Returns level badge bitmaps. Special levels come from app resources. Other levels are read from
 * files in the downloaded "level" module directory and cached by file name behind soft references.
 * If a level file cannot be decoded, the default badge resource is returned instead.
 */
package com.ralnedor.circle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.foundation.module.ModuleConfig;
import com.ralnedor.foundation.module.ModulesManager;
import com.ralnedor.foundation.utils.FileUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LevelImageLoader {

    private static final Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    private static String levelDir;

    /**
     * Only levels 250, 251, 170 and 180 give an image, and any other level returns null. These
     * bitmaps are decoded on every call and are not cached.
     */
    public static Bitmap getSpecialLevelImage(short level) {
        Context context = Application.getContext();
        Bitmap image = null;
        switch (level) {
            case 250:
                image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_audience_xuncha);
                break;
            case 251:
                image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_audience_chaoguan);
                break;
            case 170:
                image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_audience_kefu);
                break;
            case 180:
                image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_audience_yunying);
                break;
        }

        return image;
    }

    public static Bitmap getLevelImage(int level) {
        return buildLevelImage(true, level);
    }

    public static Bitmap getLvImage(int level) {
        return buildLevelImage(false, level);
    }

    /**
     * The flag chooses the file prefix. For example, level 12 gives level_12.png with the flag set
     * and LV_12.png without it.
     */
    private static Bitmap buildLevelImage(boolean hasRank, int level) {
        String file;
        if (hasRank) {
            file = String.format("level_%d.png", level);
        } else {
            file = String.format("LV_%d.png", level);
        }

        return decodeLevelImage(file);
    }

    private static Bitmap decodeLevelImage(String file) {
        // The garbage collector may clear a soft reference under memory pressure. A cleared
        // reference falls through and the file is decoded again.
        SoftReference<Bitmap> sRef = bitmapCache.get(file);
        if (sRef != null) {
            Bitmap bitmap = sRef.get();
            if (bitmap != null) {
                return bitmap;
            }
        }

        Bitmap bitmap;
        // "DEFAULT" is the cache key for the fallback resource, kept in the same map as the level
        // files.
        if (TextUtils.equals("DEFAULT", file)) {
            bitmap = BitmapFactory.decodeResource(Application.getContext().getResources(), R.drawable.user_level_0);
            bitmapCache.put(file, new SoftReference<Bitmap>(bitmap));

        } else {
            // The directory is resolved once from the module's destDir plus its "dir" config
            // value, ending with a trailing separator.
            if (TextUtils.isEmpty(levelDir)) {
                ModuleConfig conf = ModulesManager.getInstance().getModule("level");
                JSONObject json = conf.readConfig();
                levelDir = conf.destDir.concat(json.optString("dir"));
                levelDir = FileUtils.addTrailingSeparator(levelDir);
            }
            bitmap = BitmapFactory.decodeFile(levelDir.concat(file));
            if (bitmap != null) {
                bitmapCache.put(file, new SoftReference<Bitmap>(bitmap));
            } else {
                // A failed decode is not cached. Later calls try the file again and then reuse the
                // cached default.
                bitmap = decodeLevelImage("DEFAULT");
            }
        }

        return bitmap;
    }
}
