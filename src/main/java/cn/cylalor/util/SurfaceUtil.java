package cn.cylalor.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;

public class SurfaceUtil {

    /** Paints the surface black once playback has ended. */
    public static void clear(Surface surface) {
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLACK);
        surface.unlockCanvasAndPost(canvas);
    }
}
