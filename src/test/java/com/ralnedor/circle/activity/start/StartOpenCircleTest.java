package com.ralnedor.circle.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ksy.recordlib.service.view.CameraGLSurfaceView;
import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.login.Accounts;
import com.ralnedor.circle.activity.user.Users;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Going live: a new circle needs a cover, a valid name and a long enough intro, then its room
 * opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartOpenCircleTest {

    @Before
    public void servers() throws Exception {
        Users.start();
    }

    /** Types name and intro, presses play and returns the message of the dialog it shows. */
    private static String play(StartOpenCircleActivity start, String name, String intro) {
        ((EditText) start.findViewById(R.id.opencircle_editname)).setText(name);
        ((EditText) start.findViewById(R.id.opencircle_editinfo)).setText(intro);
        Accounts.click(start.findViewById(R.id.opencircle_play));
        AlertDialog dialog = Users.shown(start, AlertDialog.class);
        String message = Servers.visibleTexts(dialog.getView());
        // Dismissed, so the next call does not see this dialog still showing.
        dialog.dismissAllowingStateLoss();
        return message;
    }

    @Test
    public void goingLiveOpensACircleWithCoverNameAndIntroThenItsRoom() throws Exception {
        // A name unique per run makes a fresh QQ user.
        Users.loginQQ("live" + System.nanoTime());
        ActivityController<StartOpenCircleActivity> screen = Robolectric.buildActivity(StartOpenCircleActivity.class).setup();
        StartOpenCircleActivity start = screen.get();
        // The camera view and streamer are set up after the screen is built, so wait for both.
        Servers.waitUntil(() -> start.cameraView != null && start.streamer != null);
        assertNotNull(((android.view.ViewGroup) start.findViewById(R.id.opencircle_container)).getChildAt(0));
        assertTrue(start.cameraView instanceof CameraGLSurfaceView);

        // With nothing filled in and no cover, play only shows a toast.
        Accounts.click(start.findViewById(R.id.opencircle_play));
        assertEquals(start.getString(R.string.openCircle004), ShadowToast.getTextOfLatestToast());
        Accounts.click(start.findViewById(R.id.opencircle_camera));
        Users.pickPhoto(screen);
        // The upload's returned path, starting with "/img/", becomes the cover.
        Servers.waitUntil(() -> start.uploadedCover != null && start.uploadedCover.startsWith("/img/"));

        // The name " Owls" is rejected with myCircle005's message; the intro "Too short" with
        // myCircle008's.
        assertTrue(play(start, " Owls", "We stay up late and talk").contains(start.getString(R.string.myCircle005)));
        assertTrue(play(start, "Night owls", "Too short").contains(start.getString(R.string.myCircle008)));
        ((EditText) start.findViewById(R.id.opencircle_editname)).setText("Night \uD83D\uDE02owls");
        ((EditText) start.findViewById(R.id.opencircle_editinfo)).setText("We stay up late and talk");
        // The name carries an emoji as a surrogate pair; the saved title checked below expects it
        // gone.
        Accounts.click(start.findViewById(R.id.opencircle_play));
        Servers.waitUntil(start::isFinishing);
        long quanId = Session.getInstance().getUser().getQuanId();
        assertTrue(quanId != 0);
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        // The room is opened for the new circle, with the flag that marks it as just created.
        assertEquals(quanId, room.getLongExtra("quanId", 0));
        assertTrue(room.getBooleanExtra("created", false));
        JSONObject info = (JSONObject) Users.call(cb -> BusinessRequestFactory.getQuanInfo(false, quanId, cb));
        assertEquals("Night owls", info.optString("title"));
    }
}
