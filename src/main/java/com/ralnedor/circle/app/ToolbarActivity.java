package com.ralnedor.circle.app;

import android.content.Intent;

import com.ralnedor.circle.util.CapturePhoto;
import com.ralnedor.foundation.app.BaseToolbarActivity;

/**
 * Base of the app's screens: the foundation toolbar activity with short messages, and photo picking results handed
 * to CapturePhoto.
 */
public class ToolbarActivity extends BaseToolbarActivity {

    public void toast(String message) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void toast(int resId) {
        toast(getString(resId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!CapturePhoto.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
