package com.ralnedor.circle.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.login.Accounts;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.CapturePhoto;
import com.ralnedor.circle.widget.ActionSheet;
import com.ralnedor.foundation.app.FoundationEvents;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.IHttpCallback;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Accounts for the Me tab tests, made and logged in through the app's own requests against the business stand-in.
 */
public final class Users {

    private Users() {
    }

    /** The stand-ins up and, as the splash screen does at each start, the app's modules (level images) unpacked. */
    public static void start() throws Exception {
        Servers.start();
        // The old sticky event is removed first so that the wait below ends only on one posted
        // during this start, not on one left from an earlier test.
        EventBus.getDefault().removeStickyEvent(FoundationEvents.class);
        Application.getInstance().onSplashStart();
        // Polls until a FoundationEvents sticky is posted again, so a test never begins before the
        // splash work has finished.
        Servers.waitUntil(() -> EventBus.getDefault().getStickyEvent(FoundationEvents.class) != null);
    }

    /** Runs one request of the app and waits for its end; returns its data (a failure throws). */
    public static Object call(Function<IHttpCallback, MSHttpRequest> request) {
        // Slot 0 holds the response data and slot 1 the failure. An array lets the anonymous
        // callback write values that the polling lambda then reads.
        final Object[] result = new Object[2];
        request.apply(new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest r, Object data) {
                // A success without data is stored as JSONObject.NULL, because the wait below
                // needs a non-null slot to see that the request ended.
                result[0] = data == null ? JSONObject.NULL : data;
            }

            @Override
            public void onFailure(MSHttpRequest r, MSHttpException e, Object data) {
                result[1] = e;
            }
        }).execute();
        Servers.waitUntil(() -> result[0] != null || result[1] != null);
        if (result[1] != null) {
            // The failure is raised here, in the caller, with the message the request reported.
            // Without this, a failed request would come back looking like a null result.
            throw new AssertionError("request failed: " + ((Exception) result[1]).getMessage());
        }
        return result[0];
    }

    /** Starts the activity the intent names over `below`, which pauses, as Android does. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent, ActivityController<?> below) {
        // Checks that the intent names the requested class, so no screen is built from an intent
        // meant for another one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen below is paused before the new one is set up, the same order Android uses
        // when one activity covers another.
        below.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Leaves the top activity (finished, or the user went back) and resumes the one below. */
    public static void back(ActivityController<?> top, ActivityController<?> below) {
        // Full teardown runs first; only then does the screen below resume.
        top.pause().stop().destroy();
        below.resume();
    }

    /**
     * Answers the photo picking the activity began (CapturePhoto's sheet is up): chooses the album, picks a picture and
     * hands back the cropped one, as the gallery and crop screens would; CapturePhoto then gets it through
     * ToolbarActivity.onActivityResult.
     */
    public static void pickPhoto(ActivityController<?> controller) throws Exception {
        Activity activity = controller.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActionSheet sheet = shown((FragmentActivity) activity, ActionSheet.class);
        Accounts.clickText(sheet.getView(), activity.getString(R.string.capture_photo_002));
        Intent pick = startedForResult(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = startedForResult(activity);
        // outputPath is private, so it is read by reflection. It is the file the crop result is
        // written to.
        Field output = CapturePhoto.class.getDeclaredField("outputPath");
        output.setAccessible(true);
        String path = (String) output.get(CapturePhoto.getInstance());
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("file://" + path), new FileOutputStream(path));
        // The bitmap comes back in the "data" extra, as a crop screen returns it.
        Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    private static Intent startedForResult(Activity activity) {
        // The start-for-result follows the click asynchronously, so this polls. Peeking leaves the
        // intent queued, and the get below removes it, so the next call sees the following one.
        Servers.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Opens a circle for the logged-in user and keeps it in the session, as the app does; returns its id. */
    public static long openCircle(String title, String intro) {
        JSONObject circle = (JSONObject) call(cb -> BusinessRequestFactory.openQuan("", title, intro).setCallback(cb));
        // Both ids are saved on the session user. optLong gives 0 for a missing key.
        Session.getInstance().getUser().setQuanId(circle.optLong("quanId")).setRoomId(circle.optLong("roomId")).save();
        return circle.optLong("quanId");
    }

    /** Waits for a fragment (a dialog or popup) of that class to show on the activity and returns it. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        final Object[] found = new Object[1];
        Servers.waitUntil(() -> {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            // A null fragment list is read as empty, so the wait just polls again.
            for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
                // Fragments that have no view yet or are being removed are skipped, so a dialog
                // dismissed in an earlier step is never returned. When several match, the last one
                // in list order wins.
                if (type.isInstance(f) && f.getView() != null && !f.isRemoving()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** A new phone account (password "secret1"), logged in as the login screen does; returns the user id. */
    public static long phoneUser() {
        Accounts.loggedIn("secret1");
        return Session.getInstance().getUser().getUid();
    }

    /** Logs in (or first signs up) a QQ account with that open id; returns the user id. */
    public static long loginQQ(String openId) {
        boolean[] done = new boolean[1];
        // The nickname follows the open id: "abc" logs in as "nick-abc".
        LoginManager.loginByType(openId, "nick-" + openId, 1, done(done));
        Servers.waitUntil(() -> done[0]);
        return Session.getInstance().getUser().getUid();
    }

    private static IHttpCallback done(boolean[] done) {
        return new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest r, Object data) {
                done[0] = true;
            }

            @Override
            public void onFailure(MSHttpRequest r, MSHttpException e, Object data) {
                // A failure never sets done; the error is raised from inside the callback.
                throw new AssertionError("login failed: " + e.getMessage());
            }
        };
    }
}
