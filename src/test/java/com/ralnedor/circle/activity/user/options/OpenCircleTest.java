package com.ralnedor.circle.activity.user.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.login.Accounts;
import com.ralnedor.circle.activity.user.Users;
import com.ralnedor.circle.activity.user.options.fragment.EditInfoTextFragment;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenCircleTest {

    @Before
    public void servers() throws Exception {
        Users.start();
    }

    /** Opens the text popup with the view, types the text and saves it; returns the popup. */
    static EditInfoTextFragment type(android.support.v4.app.FragmentActivity activity, View view, String text) {
        Accounts.click(view);
        EditInfoTextFragment popup = Users.shown(activity, EditInfoTextFragment.class);
        ((EditText) popup.getView().findViewById(R.id.edit_info_text)).setText(text);
        Accounts.click(popup.getView().findViewById(R.id.btnAction));
        return popup;
    }

    @Test
    public void aCircleIsOpenedWithPictureNameAndIntroThenEntered() throws Exception {
        Users.loginQQ("open" + System.nanoTime());
        ActivityController<OpenCircleActivity> screen = Robolectric.buildActivity(OpenCircleActivity.class).setup();
        OpenCircleActivity open = screen.get();
        Accounts.click(open.findViewById(R.id.circle_open));
        // Opening with nothing filled in is refused with a toast.
        assertEquals(open.getString(R.string.openCircle002), ShadowToast.getTextOfLatestToast());

        Accounts.click(open.findViewById(R.id.circle_head));
        Users.pickPhoto(screen);
        // The upload is done once headUrl holds the server path, which starts with "/img/".
        Servers.waitUntil(() -> open.headUrl != null && open.headUrl.startsWith("/img/"));

        EditInfoTextFragment name = type(open, open.findViewById(R.id.circle_name), "A");
        // A single character is refused and the popup stays open, so the same popup is retyped
        // below.
        assertEquals("Enter at least 2 characters", ShadowToast.getTextOfLatestToast());
        ((EditText) name.getView().findViewById(R.id.edit_info_text)).setText(" My circle");
        Accounts.click(name.getView().findViewById(R.id.btnAction));
        type(open, open.findViewById(R.id.circle_intro), "The circle where we sing and talk every night, all welcome");
        // The typed intro is 58 characters long and 36 of them are kept.
        assertEquals(36, open.circleIntro.length());
        Accounts.click(open.findViewById(R.id.circle_open));
        assertEquals(open.getString(R.string.circleSetting003), ShadowToast.getTextOfLatestToast());

        type(open, open.findViewById(R.id.circle_name), "My circle");
        Accounts.click(open.findViewById(R.id.circle_open));
        Servers.waitUntil(() -> open.findViewById(R.id.circle_enter).getVisibility() == View.VISIBLE);
        // The new circle's id is read from the session user after opening.
        long quanId = Session.getInstance().getUser().getQuanId();
        JSONObject info = (JSONObject) Users.call(cb -> BusinessRequestFactory.getQuanInfo(false, quanId, cb));
        assertEquals("My circle", info.optString("title"));
        // The server's avatar ends with the uploaded path, so a prefix may be added in front of
        // it.
        assertTrue(info.optString("avatar").endsWith(open.headUrl));

        Accounts.click(open.findViewById(R.id.circle_enter));
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(quanId, room.getLongExtra("quanId", 0));
        // The open screen finishes once the room starts.
        assertTrue(open.isFinishing());
    }

    @Test
    public void theSuccessScreenGoesBackToMyCircle() {
        Users.loginQQ("success" + System.nanoTime());
        ActivityController<OwnCircleActivity> own = Robolectric.buildActivity(OwnCircleActivity.class).setup();
        // Each screen is started from the one before, so the chain is own → open → success.
        ActivityController<OpenCircleActivity> open = Users.open(OpenCircleActivity.class,
                new Intent(own.get(), OpenCircleActivity.class), own);
        OpenCircleSuccessActivity success = Users.open(OpenCircleSuccessActivity.class,
                new Intent(open.get(), OpenCircleSuccessActivity.class), open).get();
        // Jumping to the circle finishes both the success and open screens but leaves the circle
        // screen running.
        Accounts.click(success.findViewById(R.id.jump_circl_button));
        assertTrue(success.isFinishing() && open.get().isFinishing());
        assertTrue(!own.get().isFinishing());
    }
}
