/*
 * Receives the location permission result requested in MainActivity.onResume. When the permissions
 * are granted, it creates the activity's location manager with the activity as both listeners and
 * starts it.
 */
package com.ralnedor.circle.activity.main;

import android.content.pm.PackageManager;

import com.ralnedor.circle.location.AMapLocationManager;
import com.ralnedor.foundation.utils.RuntimePermissionRequest;

class MainActivityLocationPermissionCallback implements RuntimePermissionRequest.OnRequestPermissionsResultCallback{
    final MainActivity activity;

    MainActivityLocationPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionsResult(String[] strings, int[] grantResults) {
        // Results follow the request order, fine then coarse, and both must be granted; a null or
        // shorter array leaves location off.
        if (null != grantResults && grantResults.length >= 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                activity.locationManager = new AMapLocationManager();
                activity.locationManager.setGeocodeSearchListener(activity);
                activity.locationManager.setLocationListener(activity).start();
            }
        }
    }
}
