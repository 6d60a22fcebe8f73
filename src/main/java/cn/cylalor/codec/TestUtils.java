/*
 * Finds codecs on the device in MediaCodecList's regular codec list and picks settings for a
 * chosen codec. selectBestDecoder and selectCodec share one scan, select, which returns the first
 * codec of the wanted direction that lists the MIME type, compared without regard to case. A
 * caller then passes that codec to selectProfileLevel and selectColorFormat. isSemiPlanarYUV sorts
 * the five YUV 4:2:0 formats that selectColorFormat can return into planar and semi-planar.
 */
package cn.cylalor.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Codec selection for TestEncoder and TestDecoder.
 */
public class TestUtils {

    /** The name of the first decoder of the mime type, or null. */
    public static String selectBestDecoder(String mimeType) {
        MediaCodecInfo info = select(mimeType, false);
        return info == null ? null : info.getName();
    }

    /** The first encoder of the mime type, or null. */
    public static MediaCodecInfo selectCodec(String mimeType) {
        return select(mimeType, true);
    }

    private static MediaCodecInfo select(String mimeType, boolean encoder) {
        // The list's own order decides the result: the first match wins and no other ranking is
        // applied.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Codecs of the other direction are skipped, so an encoder never answers a decoder
            // lookup and the reverse.
            if (info.isEncoder() != encoder) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    /** The highest profile and level the codec offers for the mime type, or null. */
    public static MediaCodecInfo.CodecProfileLevel selectProfileLevel(MediaCodecInfo codecInfo, String mimeType) {
        MediaCodecInfo.CodecProfileLevel best = null;
        for (MediaCodecInfo.CodecProfileLevel level : codecInfo.getCapabilitiesForType(mimeType).profileLevels) {
            // Profile is compared first and level only breaks ties. For example, (profile 2, level
            // 8) beats (profile 1, level 512). An empty profileLevels array leaves best null.
            if (best == null || level.profile > best.profile || (level.profile == best.profile && level.level > best.level)) {
                best = level;
            }
        }
        return best;
    }

    /** The first YUV 4:2:0 colour format the codec takes, 0 when it takes none. */
    public static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        // Returns the first accepted format in the codec's own list order, even if a later one is
        // also accepted.
        for (int format : codecInfo.getCapabilitiesForType(mimeType).colorFormats) {
            if (isRecognizedFormat(format)) {
                return format;
            }
        }
        // Callers get 0 when the codec offers none of the five formats.
        return 0;
    }

    private static boolean isRecognizedFormat(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return true;
            default:
                return false;
        }
    }

    /**
     * Takes the same five formats as isRecognizedFormat. Any other value, including the 0 that
     * selectColorFormat returns on no match, throws IllegalArgumentException. Planar formats keep
     * U and V in separate planes, while semi-planar formats interleave them in one plane.
     */
    public static boolean isSemiPlanarYUV(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                return false;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return true;
            default:
                throw new IllegalArgumentException("unknown format " + colorFormat);
        }
    }
}
