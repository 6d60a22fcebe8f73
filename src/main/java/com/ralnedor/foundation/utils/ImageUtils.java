/*
 * Bitmap helpers: decoding an image from assets, and making a blurred copy with the RenderScript
 * blur intrinsic.
 */
package com.ralnedor.foundation.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.ralnedor.foundation.Foundation;

import java.io.InputStream;

public class ImageUtils {

    /**
     * Returns null when the asset cannot be opened or decoded; the stream is closed either way.
     */
    public static Bitmap loadAssetBitmap(Context c, String asset) {
        AssetManager assetManager = c.getAssets();
        InputStream is = null;
        Bitmap result = null;
        try {
            is = assetManager.open(asset);
            result = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }

        return result;
    }

    /**
     * Returns a new bitmap of the same size and config and leaves the source unchanged. The U8_4
     * element expects four bytes per pixel, as in ARGB_8888, and ScriptIntrinsicBlur accepts a
     * radius above 0 and up to 25. Each call creates and then destroys its own RenderScript
     * context.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float radius) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        RenderScript rs = RenderScript.create(Foundation.getInstance().getApplication());
        ScriptIntrinsicBlur blurrer = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation alloc1 = Allocation.createFromBitmap(rs, bitmap);
        Allocation alloc2 = Allocation.createFromBitmap(rs, outBitmap);
        blurrer.setRadius(radius);
        blurrer.setInput(alloc1);
        blurrer.forEach(alloc2);
        alloc2.copyTo(outBitmap);
        rs.destroy();

        return outBitmap;
    }
}
