/*
 * Keeps a per-install device identifier in the default SharedPreferences and reports the screen
 * size. requestDeviceId asks for READ_PHONE_STATE, and its callback calls saveDeviceUuid, which
 * stores the identifier only once. Until then getDeviceUuid returns a fixed string of F
 * characters.
 */
package com.ralnedor.foundation.utils;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralnedor.foundation.Foundation;
import com.ralnedor.foundation.crypto.Digest;
import com.ralnedor.foundation.nativelib.crypto.CryptoUtil;

public class DeviceUtils {

    /**
     * Key shared by getDeviceUuid and saveDeviceUuid; changing it orphans any value already
     * stored.
     */
    private static final String DEVICE_UUID_KEY = "device.uuid.circle";

    public static String getDeviceUuid() {
        String devicdId = PreferenceManager.getDefaultSharedPreferences(Foundation.getInstance().getApplication()).getString(DEVICE_UUID_KEY, "");

        if (TextUtils.isEmpty(devicdId)) {
            devicdId = "FFFFFFFFFFFFFFFFFFFF";
        }

        return devicdId;
    }

    public static void requestDeviceId() {
        Application app = Foundation.getInstance().getApplication();
        String permission = Manifest.permission.READ_PHONE_STATE;
        RuntimePermissionRequest.requestPermission(permission, null, new DeviceIdPermissionCallback(app));
    }

    static void saveDeviceUuid(String deviceId) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Foundation.getInstance().getApplication());
        String duuid = sp.getString(DEVICE_UUID_KEY, "");
        // Only the first saved value is kept; later calls, even with a real device ID, leave it as
        // it is.
        if (TextUtils.isEmpty(duuid)) {
            String seed = "";

            if (TextUtils.isEmpty(deviceId)) {
                String ua = System.getProperties().getProperty("http.agent");
                if (TextUtils.isEmpty(ua)) {
                    ua = "circle";
                }

                // Without a device ID the seed joins the system user agent with the current time,
                // so this fallback differs on each run and stays stable only because it is stored.
                seed = String.format("%s%d", ua, System.currentTimeMillis());
            } else {
                // The ID goes through CryptoUtil.encryptToken and is hex-encoded; what gets stored
                // is Digest.hash of that text, not the ID itself.
                byte[] token = CryptoUtil.encryptToken(deviceId, "0601");
                seed = IOUtils.bytesToHex(token);
            }

            duuid = Digest.hash(seed);
            // apply writes to disk asynchronously, but the new value is visible to getDeviceUuid
            // at once.
            sp.edit().putString(DEVICE_UUID_KEY, duuid).apply();
        }
    }

    /**
     * Pixel sizes from the application's current display metrics.
     */
    public static int getScreenWidth() {
        return Foundation.getInstance().getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Foundation.getInstance().getApplication().getResources().getDisplayMetrics().heightPixels;
    }
}
