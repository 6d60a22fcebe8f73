// Stand-in for androidx.appcompat's AppCompatActivity, the base of Cordova 10's CordovaActivity: androidx appcompat's
// resources clash with those of the support appcompat-v7 the app uses and are left out (build/aapt.sh), so its
// delegate cannot run. Cordova calls only Activity members on it. The app's Cordova screen (activity/common/
// CordovaActivity) expects the app's own base activity under Cordova's (getContainerView, isSavedState,
// onNavigationLeftButtonClick; the toasts of its plugins), so that is what stands here.
package androidx.appcompat.app;

import com.ralnedor.circle.app.ToolbarActivity;

/**
 * Unlike androidx's AppCompatActivity, this stub adds no members and no AppCompatDelegate;
 * everything comes from ToolbarActivity.
 */
public class AppCompatActivity extends ToolbarActivity {
}
