package cn.cylalor.publish;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview: shows the camera on this surface and hands each NV21 frame to SCLive.VideoData.
 */
@SuppressWarnings("deprecation")
public class SCCameraView extends SurfaceView implements Camera.PreviewCallback {

    /**
     * Null whenever no camera is held; stopCamera() is the only place that releases it and clears
     * this field.
     */
    private Camera camera;
    /**
     * The facing to open next; SwitchCamera() flips it even when no camera is open.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int screenOrientation = SCLive.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Last requested size and rate, kept so SwitchCamera() can reopen with the same values.
     */
    private int width, height, fps;
    /**
     * Size the camera actually delivers; NV21 frames passed on match this, not width and height.
     */
    private int previewWidth, previewHeight;

    public SCCameraView(Context context) {
        super(context);
    }

    public SCCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Portrait rotates the preview by 90 degrees; any other value uses 0. The value is stored so
     * the next startCameraView() applies it.
     */
    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
        if (camera != null) {
            camera.setDisplayOrientation(orientation == SCLive.SCREEN_ORIENTATION_PORTRAIT ? 90 : 0);
        }
    }

    /**
     * Any held camera is released first, so calling this again reopens the camera with new
     * settings.
     */
    public void startCameraView(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        stopCamera();
        camera = Camera.open(findCamera(cameraFacing));
        Camera.Parameters parameters = camera.getParameters();
        // Falls back to the camera's current size unless an exact width and height match is
        // supported.
        Camera.Size size = parameters.getPreviewSize();
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            if (s.width == width && s.height == height) {
                size = s;
            }
        }
        previewWidth = size.width;
        previewHeight = size.height;
        parameters.setPreviewSize(previewWidth, previewHeight);
        parameters.setPreviewFrameRate(fps);
        camera.setParameters(parameters);
        setScreenOrientation(screenOrientation);
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    /**
     * Reopens the camera only when one is already open. Otherwise the new facing applies on the
     * next start.
     */
    public void SwitchCamera() {
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (camera != null) {
            startCameraView(width, height, fps);
        }
    }

    public int getActualPreviewWidth() {
        return previewWidth;
    }

    public int getActualPreviewHeight() {
        return previewHeight;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        SCLive.getInstance().VideoData(data);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCamera();
        super.onDetachedFromWindow();
    }

    /**
     * The callback is cleared before release so no frame reaches VideoData from a released camera.
     */
    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Falls back to camera index 0 when no camera has the requested facing.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }
}
