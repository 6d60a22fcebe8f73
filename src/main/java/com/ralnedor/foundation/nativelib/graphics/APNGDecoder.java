package com.ralnedor.foundation.nativelib.graphics;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * APNG解码
 */

public class APNGDecoder {

    /** invalid file */
    public static final int PNGTYPE_INVALID = 0;
    /** normal png */
    public static final int PNGTYPE_PNG = 1;
    /** animation png */
    public static final int PNGTYPE_APNG = 2;

    /**
     * Native handle returned by decodeAPNG. Every accessor passes it to native code, and finalize
     * hands it back to finalizeAPNG.
     */
    private long mInfoPtr = 0;
    private boolean mIsRecycle = false;
    private long mSize = -1;

    static {
        System.loadLibrary("nativelib");
    }

    public APNGDecoder(InputStream is, boolean decodeAll) {
        // decodeAll is only stored here and later passed to finalizeAPNG as its getBitmap
        // argument.
        mIsRecycle = decodeAll;
        mInfoPtr = decodeAPNG(is);
    }

    /**
     * Native memory is released only when the garbage collector finalizes this object, never on
     * demand.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        finalizeAPNG(mInfoPtr, mIsRecycle);
    }

    public int getHeight() {
        return getHeight(mInfoPtr);
    }

    public int getWidth() {
        return getWidth(mInfoPtr);
    }

    /**
     *Approximate calculated image occupies memory size (b)
     */
    public long getSize() {
        // Once positive, the total is cached. For a PNG it counts one bitmap; for an APNG it sums
        // every frame. For example, 10 frames of 100 rows at 400 bytes per row add 400,000. Any
        // other type adds nothing.
        if (mSize > 0) {
            return mSize;
        }
        Bitmap bitmap = null;
        switch (pngType()) {
            case PNGTYPE_PNG:
                bitmap = getBitmap();
                // Computing the size obtains the bitmap itself, not just its dimensions.
                mSize += bitmap.getRowBytes() * bitmap.getHeight();
                break;
            case PNGTYPE_APNG:
                int func = getFrameCount();
                for (int i = 0; i < func; i++) {
                    bitmap = getFrame(i);
                    mSize += bitmap.getRowBytes() * bitmap.getHeight();
                }
                break;
        }
        return mSize;
    }

    /**
     * whether the color type is 4 or 6, if color type is 3, eliminate the alpha channel
     */
    public boolean hasAlphaChannel() {
        return hasAlphaChannel(mInfoPtr);
    }

    /**
     * whether the color type is 0, 2 or 3
     * if color type is 0 or 2 eliminate the alpha channel
     */
    public boolean hasAlpha() {
        return hasAlpha(mInfoPtr);
    }

    /**
     * whether the color type is 2 or 6
     */
    public boolean isRGB() {
        return isRGB(mInfoPtr);
    }

    /**
     * overwrite trns chunk
     *
     * @param r red value: 0 ~ 255
     * @param g green value: 0 ~ 255
     * @param b blue value: 0 ~ 255
     */
    public void overwriteTRNS(byte r, byte g,byte  b) {
        // Java bytes are signed, so channel values from 128 to 255 arrive as negatives; (byte) 200
        // is -56.
        overwriteTRNS(mInfoPtr, r, g, b);
    }

    /**
     * get fcTL chunk delay value
     *
     * @param index frame index
     * @return delay value: ms
     */
    public int getDelay(int index) {
        return getDelay(mInfoPtr, index);
    }

    /**
     * get fcTL chunk count
     *
     * @return fcTL chunk count
     */
    public int getFrameCount() {
        return getFrameCount(mInfoPtr);
    }

    /**
     * you should call this method first , when apng type is PNGTYPE_PNG
     *
     * @return the bitmap decoded from png
     */
    public Bitmap getBitmap() {
        // Frame 0 goes through the same native getFrame that the APNG path uses.
        return getFrame(mInfoPtr, 0);
    }

    /**
     * you should call this method first , when apng type is PNGTYPE_APNG
     *
     * @param index the index frame
     * @return the frame bitmap
     */
    public Bitmap getFrame(int index) {
        return getFrame(mInfoPtr, index);
    }

    public int getLoopCount() {
        return getLoopCount(mInfoPtr);
    }

    /**
     * @return the png type, PNGTYPE_PNG, PNGTYPE_APNG or others
     */
    public int pngType() {
        // Compare the result against the PNGTYPE_* constants; PNGTYPE_INVALID is 0.
        return pngType(mInfoPtr);
    }

    private native long decodeAPNG(InputStream is);

    private native void finalizeAPNG(long infoPtr, boolean getBitmap);

    private native int getWidth(long infoPtr);

    private native int getHeight(long infoPtr);

    private native boolean hasAlphaChannel(long infoPtr);

    private native boolean hasAlpha(long infoPtr);

    private native boolean isRGB(long infoPtr);

    private native void overwriteTRNS(long infoPtr, byte r, byte g, byte b);

    private native int getDelay(long infoPtr, int index);

    private native int getFrameCount(long infoPtr);

    private native Bitmap getFrame(long infoPtr, int index);

    private native int getLoopCount(long infoPtr);

    private native int pngType(long infoPtr);

}
