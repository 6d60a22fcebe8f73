/*
 * Shows the version name from PackageManager, formatted into the about006 string.
 */
package com.ralnedor.circle.activity.user.options;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;

/**
 * The app's name and version.
 */
public class AboutActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_title);
        // If the package lookup throws, the version stays empty and the text is shown without a
        // number.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about006, version));
    }
}
