// Stand-in for the KSY streamer SDK (not served by any registry): the camera preview view (shows nothing here).
package com.ksy.recordlib.service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * This stub extends SurfaceView rather than GLSurfaceView, so it draws no camera preview.
 */
public class CameraGLSurfaceView extends SurfaceView {
    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
