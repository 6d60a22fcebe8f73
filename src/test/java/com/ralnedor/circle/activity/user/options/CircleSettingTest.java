package com.ralnedor.circle.activity.user.options;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.login.Accounts;
import com.ralnedor.circle.activity.user.Users;
import com.ralnedor.circle.activity.user.options.fragment.CircleSettingFragment;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.widget.ActionSheet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CircleSettingTest {

    @Before
    public void servers() throws Exception {
        Users.start();
    }

    private static JSONObject settings() {
        // Reads the saved settings back from the server, so the checks test what was stored, not
        // just what the screen shows.
        return (JSONObject) Users.call(cb -> BusinessRequestFactory.getRoomSettings(false, cb));
    }

    /**
     * Clicks the row, then picks the item by its text in the ActionSheet the row opens.
     */
    private static void choose(FragmentActivity activity, android.view.View root, int view, int item) {
        Accounts.click(root.findViewById(view));
        Accounts.clickText(Users.shown(activity, ActionSheet.class).getView(), activity.getString(item));
    }

    @Test
    public void theSettingsScreenChangesEachSettingOfMyCircle() throws Exception {
        // The nanoTime suffix makes a new QQ account each run, so no earlier circle or settings
        // are in play.
        Users.loginQQ("setting" + System.nanoTime());
        Users.openCircle("Singers", "We sing songs every night");
        ActivityController<CircleSettingActivity> screen = Robolectric.buildActivity(CircleSettingActivity.class).setup();
        CircleSettingActivity setting = screen.get();
        TextView name = (TextView) setting.findViewById(R.id.edit_cname_text);
        Servers.waitUntil(() -> name.getText().toString().equals("Singers"));
        // A newly opened circle starts with the "Anyone" join condition.
        assertEquals("Anyone", ((TextView) setting.findViewById(R.id.edit_ccondition_text)).getText().toString());

        OpenCircleTest.type(setting, setting.findViewById(R.id.edit_cname), "Dancers");
        OpenCircleTest.type(setting, setting.findViewById(R.id.edit_cbrief), "We dance every single night");
        OpenCircleTest.type(setting, setting.findViewById(R.id.edit_cannouncement), "Tonight at eight");
        android.view.View root = setting.findViewById(android.R.id.content);
        choose(setting, root, R.id.edit_ccondition, R.string.roomSettingCondition002);
        choose(setting, root, R.id.edit_duration, R.string.roomSettingLivingLength004);
        Accounts.click(setting.findViewById(R.id.edit_cavator));
        Users.pickPhoto(screen);
        // Each change is saved by its own request, so this polls the server until the last ones
        // are stored. Duration roomSettingLivingLength004 is saved as limitLiveTime 60 and shown
        // as "60 minutes".
        Servers.waitUntil(() -> settings().optString("avatar").endsWith(".png")
                && settings().optString("notice").equals("Tonight at eight") && settings().optInt("limitLiveTime") == 60);
        JSONObject saved = settings();
        // roomSettingCondition002 is saved as joinPerm 1. In the popup test,
        // roomSettingCondition004 gives 3.
        assertEquals("Dancers|We dance every single night|1", saved.optString("title") + "|" + saved.optString("intro")
                + "|" + saved.optInt("joinPerm"));
        assertEquals("Dancers", name.getText().toString());
        assertEquals("60 minutes", ((TextView) setting.findViewById(R.id.edit_duration_text)).getText().toString());
    }

    @Test
    public void theSettingsPopupSavesNameAndJoinCondition() {
        Users.loginQQ("popup" + System.nanoTime());
        Users.openCircle("Runners", "We run in the park on Sundays");
        // The activity here only hosts the popup fragment.
        FragmentActivity host = Robolectric.buildActivity(OpenCircleSuccessActivity.class).setup().get();
        new CircleSettingFragment().show(host.getSupportFragmentManager(), "setting");
        CircleSettingFragment popup = Users.shown(host, CircleSettingFragment.class);
        TextView name = (TextView) popup.getView().findViewById(R.id.edit_cname_text);
        Servers.waitUntil(() -> name.getText().toString().equals("Runners"));

        OpenCircleTest.type(host, popup.getView().findViewById(R.id.edit_cname), "Walkers");
        choose(host, popup.getView(), R.id.edit_ccondition, R.string.roomSettingCondition004);
        Servers.waitUntil(() -> settings().optString("title").equals("Walkers") && settings().optInt("joinPerm") == 3);
        assertEquals("Walkers", name.getText().toString());
    }
}
