package com.ralnedor.circle.activity.user.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.login.Accounts;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.Settings;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity main;

    @Before
    public void servers() throws Exception {
        main = Servers.startOnMain();
    }

    /**
     * The latest version is reset after each test so a newer version set in one test does not mark
     * the next.
     */
    @After
    public void noUpdate() {
        Servers.business.api.setLatestVersion(0, null, null);
    }

    /** The settings as the Me tab opens them (alias "setting"). */
    static SettingsActivity openSettings(Activity from) {
        return settingsScreen(from).get();
    }

    private static ActivityController<SettingsActivity> settingsScreen(Activity from) {
        // The settings screen is opened by its alias as the Me tab does, and its intent is taken
        // from what `from` started.
        ActivityManager.getInstance().openPage("setting");
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, Servers.nextStarted(from)).setup();
        Servers.waitUntil(() -> true);
        return screen;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Dialog fragments are found by tag; the wait covers the fragment being added after the click.
     */
    private static View popup(SettingsActivity settings, String tag) {
        Servers.waitUntil(() -> settings.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** The view of the alert dialog shown over the screen, or null. */
    private static View alert(SettingsActivity settings) {
        return settings.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AlertDialog && f.getView() != null)
                .map(Fragment::getView).findFirst().orElse(null);
    }

    @Test
    public void aPhoneAccountIsShownAndAboutGivesTheAppNameAndVersion() {
        String mobile = Accounts.loggedIn("secret1");
        SettingsActivity settings = openSettings(main);
        assertEquals(mobile, text(settings.getWindow().getDecorView(), R.id.tvPhone));
        // A phone account shows its number, cannot edit the account row and can change its
        // password.
        assertFalse(settings.findViewById(R.id.tvAccount).isEnabled());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvModifyPsw).getVisibility());

        Accounts.click(settings.findViewById(R.id.tvAbout));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, Servers.nextStarted(settings)).setup().get();
        String shown = Servers.visibleTexts(about.getWindow().getDecorView());
        // The shown text is passed as the failure message, so a mismatch prints what was on
        // screen.
        assertTrue(shown, shown.contains("Circle\nVersion 1.2.0"));
    }

    @Test
    public void messageSwitchesAreSetOnTheServer() {
        Accounts.loggedIn("secret1");
        ActivityController<SettingsActivity> screen = settingsScreen(main);
        SettingsActivity settings = screen.get();
        Accounts.click(settings.findViewById(R.id.tvMsgSetting));
        SwitchCompat myCircle = (SwitchCompat) popup(settings, "MsgSettingFragment").findViewById(R.id.setting_my_circle_living);
        assertTrue(myCircle.isChecked());
        myCircle.performClick();
        // The change is checked across a pause and resume of the screen, once the server's answers
        // have arrived.
        screen.pause();
        Servers.waitForAnswers();
        screen.resume();
        assertFalse(Session.getInstance().getUser().getSettings().isMyCircleLive());
        assertFalse(myCircle.isChecked());
        // Also waits for the session to hold the switched-off value before asking the server.
        Servers.waitUntil(() -> !Session.getInstance().getUser().getSettings().isMyCircleLive());

        // One-element array so the anonymous callback can hand its result back.
        JSONObject[] notice = new JSONObject[1];
        BusinessRequestFactory.queryNotice(new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object result) {
                notice[0] = (JSONObject) result;
            }
        }).execute();
        Servers.waitUntil(() -> notice[0] != null);
        // Only the switched setting is off on the server; the other stays on.
        assertFalse(notice[0].optBoolean("quanLive"));
        assertTrue(notice[0].optBoolean("joinQuanLive"));
    }

    @Test
    public void networkSwitchesAreKeptWithTheUser() {
        Accounts.loggedIn("secret1");
        SettingsActivity settings = openSettings(main);
        boolean wifi = Session.getInstance().getUser().getSettings().isPlayInWifi();
        Accounts.click(settings.findViewById(R.id.tvNetSetting));
        View popup = popup(settings, "NetSettingFragment");
        popup.findViewById(R.id.setting_wifi_play).performClick();
        Accounts.click(popup.findViewById(R.id.btnGoBack));
        Servers.waitUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("NetSettingFragment") == null);

        // Resetting the user and loading the session again shows the switch was stored, not just
        // held in memory.
        Session.getInstance().getUser().reset();
        Session.getInstance().load();
        Settings kept = Session.getInstance().getUser().getSettings();
        assertEquals(!wifi, kept.isPlayInWifi());
    }

    @Test
    public void theCacheSizeIsShownAndClearingEmptiesIt() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "cached"))) {
            // 2 × 1024 × 1024 bytes, shown as "2.00M"; after clearing the label reads "0.00MB",
            // with a different unit.
            out.write(new byte[2 * 1024 * 1024]);
        }
        SettingsActivity settings = openSettings(main);
        Servers.waitUntil(() -> text(settings.getWindow().getDecorView(), R.id.tvCacheSize).equals("2.00M"));
        Accounts.click(settings.findViewById(R.id.tvCacheSetting));
        Servers.waitUntil(() -> text(settings.getWindow().getDecorView(), R.id.tvCacheSize).equals("0.00MB"));
        assertFalse(new File(main.getCacheDir(), "cached").exists());
    }

    @Test
    public void aNewerVersionIsMarkedAndOfferedWhenChecked() {
        SettingsActivity upToDate = openSettings(main);
        // With no newer version the version row is disabled and the "new" mark stays GONE.
        Servers.waitUntil(() -> !upToDate.findViewById(R.id.setting_version).isEnabled());
        assertEquals(View.GONE, upToDate.findViewById(R.id.setting_version_new).getVisibility());

        // Version 2 is newer than the app; its note must appear in the alert shown after the row
        // is clicked.
        Servers.business.api.setLatestVersion(2, "http://127.0.0.1/circle.apk", "Faster rooms");
        SettingsActivity shown = openSettings(main);
        Servers.waitUntil(() -> shown.findViewById(R.id.setting_version_new).getVisibility() == View.VISIBLE);
        Accounts.click(shown.findViewById(R.id.setting_version));
        Servers.waitUntil(() -> alert(shown) != null && Servers.visibleTexts(alert(shown)).contains("Faster rooms"));
    }

    @Test
    public void logoutEndsTheAccountAndLogsAGuestInAgain() {
        Accounts.loggedIn("secret1");
        SettingsActivity settings = openSettings(main);
        Accounts.click(settings.findViewById(R.id.tvQuit));
        Servers.waitUntil(() -> alert(settings) != null);
        Accounts.clickText(alert(settings), settings.getString(R.string.ok));
        // Logging out leaves a session that is logged in again, now as a guest.
        Servers.waitUntil(() -> Session.getInstance().getUser().isGuest() && Session.getInstance().isLoggedIn());
        assertEquals(settings.getString(R.string.userOptions014), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }
}
