/*
 * Lets the user take a photo with the camera or pick one from the gallery, crops it with the
 * system crop activity, saves the result as a PNG and reports its path. startPicking stores the
 * callback, prepares the file paths and shows an action sheet. onItemSelected asks for the needed
 * permission and starts the camera (request 101) or the gallery (request 100). The host activity
 * must forward its results to handleActivityResult: for 100 or 101 it starts the crop (request
 * 102), and for 102 it saves the bitmap and calls the callback. originalUri, outputPath and
 * callback live on the singleton between these steps, so only one picking flow can run at a time.
 */
package com.ralnedor.circle.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralnedor.circle.R;
import com.ralnedor.circle.widget.ActionSheet;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.io.Path;
import com.ralnedor.foundation.utils.RuntimePermissionRequest;

import java.io.File;
import java.io.OutputStream;

public class CapturePhoto implements ActionSheet.OnActionSelectedListener{
    private static CapturePhoto instance;

    private CharSequence title;

    private CapturePhotoCallback callback;

    /**
     * Turned into a compress quality of (int)(100 * 1.0) = 100. Android ignores the quality value
     * for PNG.
     */
    private float compressRatio = 1.0f;
    /**
     * Bit 0x01 adds the camera item and bit 0x02 adds the gallery item, so 0x03 shows both.
     */
    private int sourceFlags = 0x03;
    /**
     * The crop output size, which is also divided by 100 to give the crop aspect ratio.
     */
    private int outputWidth = 300;
    private int outputHeight = 300;

    /**
     * Starts as the file URI the camera writes to. It is replaced by the gallery URI after a pick,
     * and it is always the input to the crop.
     */
    Uri originalUri;
    private String outputPath;

    private CapturePhoto() {
    }

    public static synchronized CapturePhoto getInstance() {
        if (instance == null) {
            instance = new CapturePhoto();
        }
        return instance;
    }

    /**
     * Non-positive sizes are ignored. Returns this so calls can be chained.
     */
    public CapturePhoto setOutputSize(int width, int height) {
        if (width > 0 && height > 0) {
            outputWidth = width;
            outputHeight = height;
        }
        return this;
    }

    public void startPicking(CapturePhotoCallback callback) {
        this.callback = callback;
        initPaths();

        ActionSheet actionSheet = new ActionSheet();
        actionSheet.setTitle(title);

        // With the default flags the camera is item 0 and the gallery is item 1, matching the
        // cases in onItemSelected.
        if ((sourceFlags & 0x01) != 0) {
            actionSheet.addItem(R.string.capture_photo_001);
        }

        if ((sourceFlags & 0x02) != 0) {
            actionSheet.addItem(R.string.capture_photo_002);
        }
        actionSheet.setOnActionSelectedListener(this);
        actionSheet.showOnCurrentActivity();
    }

    @Override
    public void onItemSelected(ActionSheet sender, int which, Object tag) {
        final Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (null == activity) {
            return;
        }
        switch (which) {
            case 0:
                // EXTRA_OUTPUT makes the camera write the full image to originalUri, so result 101
                // is handled without reading the returned intent.
                RuntimePermissionRequest.requestPermission(Manifest.permission.CAMERA, activity.getString(R.string.capture_photo_003), new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
                    @Override
                    public void onPermissionsResult(String[] permissions, int[] grantResults) {
                        // An empty grantResults array counts as a denial. The same rationale text
                        // is then shown as a toast.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
                            activity.startActivityForResult(intent, 101);
                        } else {
                            Toast.showToast(activity.getString(R.string.capture_photo_003));
                        }
                    }
                });
                break;

            case 1:
                RuntimePermissionRequest.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getString(R.string.capture_photo_004), new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
                    @Override
                    public void onPermissionsResult(String[] permissions, int[] grantResults) {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(intent, 100);
                        } else {
                            Toast.showToast(activity.getString(R.string.capture_photo_004));
                        }
                    }
                });
                break;
        }
    }

    /**
     * Returns true only for a RESULT_OK result with one of this class's own codes (100, 101, 102),
     * so the caller can skip its own handling. Cancelled results and other codes return false.
     */
    @SuppressWarnings("deprecation")
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        // On this brand the crop size becomes 400x300, an aspect ratio of 4:3. The
                        // size stays set on the singleton for later picks.
                        if ("Letv".equals(Build.BRAND)) {
                            setOutputSize(400, 300);
                        }
                        originalUri = data.getData();
                        startCrop();
                    }
                    return true;
                case 101:
                    // The camera already wrote to originalUri, so the crop reads from it.
                    // scanMedia then asks the media scanner to index that file.
                    startCrop();
                    scanMedia(originalUri);
                    return true;
                case 102:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The crop puts a bitmap in the "data" extra because return-data is
                            // true.
                            Bitmap bitmap = extras.getParcelable("data");
                            saveBitmap(bitmap);
                            // The callback runs only when a bitmap came back. It still receives
                            // outputPath when saveBitmap hit an exception, because saveBitmap
                            // swallows it.
                            if (bitmap != null && callback != null) {
                                callback.onPhotoCaptured(outputPath);
                            }
                        }
                    }
                    return true;
            }
        }
        return false;
    }

    private void initPaths() {
        String folder = Path.getStorageRoot().concat("capture");

        Path.createDirectory(folder);

        originalUri = Uri.parse(String.format("file://%s%soriginal_img.jpg", folder, File.separator));
        // The file name uses the second within the current minute. For example, millis % 60000 =
        // 23456 gives 23 and the name adjust_23.png. Only 60 names are possible, so they repeat.
        outputPath = String.format("%s%sadjust_%d.png", folder, File.separator, (System.currentTimeMillis() % 60000) / 1000);
    }

    private void saveBitmap(Bitmap bitmap) {
        try {
            Activity activity = ActivityManager.getInstance().getCurrentActivity();
            if (activity != null) {
                ContentResolver contentResovler = activity.getContentResolver();
                OutputStream outputStream = contentResovler.openOutputStream(Uri.parse(String.format("file://%s", outputPath)));
                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, (int) (100 * compressRatio), outputStream);
                    outputStream.flush();
                    outputStream.close();
                }
            }
        } catch (Exception e) {
        }
    }

    private void startCrop() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(originalUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", outputWidth / 100);
        intent.putExtra("aspectY", outputHeight / 100);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", outputWidth);
        intent.putExtra("outputY", outputHeight);
        // Makes the crop return the bitmap inline in the result extras, which are read under
        // request code 102.
        intent.putExtra("return-data", true);

        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, 102);
        }
    }

    private void scanMedia(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Receives outputPath, the path the cropped PNG was written to.
     */
    public interface CapturePhotoCallback {
        void onPhotoCaptured(String path);
    }
}
