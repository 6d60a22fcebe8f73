package com.ralnedor.circle.activity.user.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.login.Accounts;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.widget.ProgressDialog;
import com.ralnedor.foundation.app.ActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private MainActivity main;

    @Before
    public void servers() throws Exception {
        main = Servers.startOnMain();
    }

    @Test
    public void aWechatUserBindsAMobileWithItsSmsCodeAndThenLogsInWithIt() {
        // A fresh mobile inside the open id gives every run a new third-party account.
        LoginManager.loginByType("wx-" + Accounts.newMobile(), "Wei", 3, null);
        Servers.waitUntil(() -> Session.getInstance().getUser().isThirdPartyLogin());
        SettingsActivity settings = SettingsTest.openSettings(main);
        TextView account = (TextView) settings.findViewById(R.id.tvAccount);
        // The account row's right-hand drawable is set asynchronously. The enabled and visibility
        // checks only hold once it has appeared.
        Servers.waitUntil(() -> account.getCompoundDrawables()[2] != null);
        assertTrue(account.isEnabled());
        assertEquals(View.GONE, settings.findViewById(R.id.tvModifyPsw).getVisibility());

        Accounts.click(settings.findViewById(R.id.tvAccount));
        // Robolectric does not start the next activity itself, so it is built here from the intent
        // the settings screen started. The same holds for the screens below.
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, Servers.nextStarted(settings)).setup().get();
        String mobile = Accounts.newMobile();
        // A five-digit mobile is refused with a toast before any request. "sec" is then refused as
        // a password.
        Accounts.type(bind, R.id.bind_mobile, "12345");
        Accounts.click(bind.findViewById(R.id.bind_btn_next));
        assertEquals(bind.getString(R.string.bind_mobile_invalid), ShadowToast.getTextOfLatestToast());
        Accounts.type(bind, R.id.bind_mobile, mobile);
        Accounts.type(bind, R.id.bind_password, "sec");
        Accounts.click(bind.findViewById(R.id.bind_btn_next));
        assertEquals(bind.getString(R.string.register_009), ShadowToast.getTextOfLatestToast());
        Accounts.type(bind, R.id.bind_password, "secret1");
        Accounts.click(bind.findViewById(R.id.bind_btn_next));

        Intent step = Servers.nextStarted(bind);
        assertEquals(mobile, step.getStringExtra("mobile"));
        TestMobileActivity code = Robolectric.buildActivity(TestMobileActivity.class, step).setup().get();
        // The screen asks for the SMS code as soon as it opens, so this waits until the server has
        // one for this mobile.
        Servers.waitUntil(() -> Servers.business.api.smsCode(mobile) != null); // sent on opening
        // Chooses a code that is sure to differ from the one sent: "111111" if the sent code
        // happens to be "000000", otherwise "000000".
        Accounts.type(code, R.id.register_verification_code, "000000".equals(Servers.business.api.smsCode(mobile)) ? "111111" : "000000");
        Accounts.click(code.findViewById(R.id.register_btn_verification));
        Servers.waitUntil(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the screen open, so the user can try again.
        assertFalse(code.isFinishing());
        Accounts.type(code, R.id.register_verification_code, Servers.business.api.smsCode(mobile));
        Accounts.click(code.findViewById(R.id.register_btn_verification));
        // On success both the code screen and the bind screen finish.
        Servers.waitUntil(() -> code.isFinishing() && bind.isFinishing());

        // Logging in with the bound mobile and "secret1" shows the binding was saved. The kept
        // nickname "Wei" shows it is the same account.
        LoginManager.loginByPhone(mobile, "secret1", null);
        Servers.waitUntil(() -> mobile.equals(Session.getInstance().getUser().getUserName()));
        assertEquals("Wei", Session.getInstance().getUser().getNickName());
    }

    @Test
    public void thePasswordIsChangedWithTheOldOneAndTheNewOneTwice() {
        String mobile = Accounts.loggedIn("secret1");
        SettingsActivity settings = SettingsTest.openSettings(main);
        Accounts.click(settings.findViewById(R.id.tvModifyPsw));
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, Servers.nextStarted(settings)).setup().get();
        // An empty form is refused locally with the login_005 toast.
        Accounts.click(modify.findViewById(R.id.modify_password_ok));
        assertEquals(modify.getString(R.string.login_005), ShadowToast.getTextOfLatestToast());
        Accounts.type(modify, R.id.modify_password_old, "wrong1");
        Accounts.type(modify, R.id.modify_password_new, "sec");
        Accounts.click(modify.findViewById(R.id.modify_password_ok));
        assertEquals(modify.getString(R.string.register_009), ShadowToast.getTextOfLatestToast());
        Accounts.type(modify, R.id.modify_password_new, "secret2");
        Accounts.type(modify, R.id.modify_password_confirm, "secret3");
        Accounts.click(modify.findViewById(R.id.modify_password_ok));
        assertEquals(modify.getString(R.string.modify_password_mismatch), ShadowToast.getTextOfLatestToast());
        Accounts.type(modify, R.id.modify_password_confirm, "secret2");
        Accounts.click(modify.findViewById(R.id.modify_password_ok));
        // This time every local check passes, so the wrong old password is refused by the server.
        Servers.waitUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());

        Accounts.type(modify, R.id.modify_password_old, "secret1");
        Accounts.click(modify.findViewById(R.id.modify_password_ok));
        Servers.waitUntil(modify::isFinishing);
        assertEquals(modify.getString(R.string.register_011), ShadowToast.getTextOfLatestToast());
        // Logging out and back in with "secret2" shows the server kept the new password.
        LoginManager.logout(true);
        Servers.waitUntil(() -> Session.getInstance().getUser().isGuest());
        LoginManager.loginByPhone(mobile, "secret2", null);
        Servers.waitUntil(() -> mobile.equals(Session.getInstance().getUser().getUserName()));
    }

    @Test
    public void myNicknameIntroAndSexAreEditedOnTheServer() {
        Accounts.loggedIn("secret1");
        // The screen is started through ActivityManager by its path name; its intent is then taken
        // from main.
        ActivityManager.getInstance().startActivity(".activity.user.options.MineEdit");
        MineEditActivity edit = Robolectric.buildActivity(MineEditActivity.class, Servers.nextStarted(main)).setup().get();
        Accounts.type(edit, R.id.mine_edit_nick, "Neo");
        Accounts.type(edit, R.id.mine_edit_intro, "Live every night");
        Accounts.click(edit.findViewById(R.id.mine_edit_save));
        User user = Session.getInstance().getUser();
        Servers.waitUntil(() -> "Neo".equals(user.getNickName()) && "Live every night".equals(user.getIntro()));

        Accounts.click(edit.findViewById(R.id.mine_edit_sex));
        // Choosing "man" stores sex as 1 and shows the same label on the row.
        Accounts.clickText(shownDialog(edit).getDialog().getWindow().getDecorView(), edit.getString(R.string.man));
        Servers.waitUntil(() -> user.getSex() == 1);
        assertEquals(edit.getString(R.string.man), ((TextView) edit.findViewById(R.id.mine_edit_sex)).getText().toString());

        // An empty nickname brings up a dialog instead of saving, so the server keeps "Neo".
        Accounts.type(edit, R.id.mine_edit_nick, "");
        Accounts.click(edit.findViewById(R.id.mine_edit_save));
        String shown = Servers.visibleTexts(shownDialog(edit).getDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(edit.getString(R.string.room_right_menu_027)));
        assertEquals("Neo", user.getNickName());
    }

    @Test
    public void myAvatarIsPickedCroppedAndUploaded() {
        Accounts.loggedIn("secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityManager.getInstance().startActivity(".activity.user.options.MineEdit");
        MineEditActivity edit = Robolectric.buildActivity(MineEditActivity.class, Servers.nextStarted(main)).setup().get();
        Accounts.click(edit.findViewById(R.id.mine_edit_avatar));
        Accounts.clickText(shownDialog(edit).getDialog().getWindow().getDecorView(), edit.getString(R.string.capture_photo_002));

        Intent[] asked = new Intent[1];
        // The assignment inside the lambda keeps the intent that was found, so it can be checked
        // and answered.
        Servers.waitUntil(() -> (asked[0] = shadowOf(edit).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_PICK, asked[0].getAction());
        shadowOf(edit).receiveResult(asked[0], Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Servers.waitUntil(() -> (asked[0] = shadowOf(edit).getNextStartedActivity()) != null);
        assertEquals("com.android.camera.action.CROP", asked[0].getAction());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(edit).receiveResult(asked[0], Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        User user = Session.getInstance().getUser();
        // The avatar URL changes only after the upload, so this waits for the new prefix.
        Servers.waitUntil(() -> user.getAvatar().startsWith("http://img1.photohost.example/img/"));
        // Also waits for the progress dialog to go, so the test does not end while the save is
        // still under way.
        Servers.waitUntil(() -> edit.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof ProgressDialog && f.isAdded()));
    }

    /** The dialog fragment shown last over the activity. */
    private static DialogFragment shownDialog(MineEditActivity activity) {
        DialogFragment[] shown = new DialogFragment[1];
        Servers.waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // Keeps the last added DialogFragment in list order; earlier matches are
                // overwritten.
                shown[0] = fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : shown[0];
            }
            // getDialog() stays null until the fragment has created its dialog, so the wait goes
            // on until then.
            return shown[0] != null && shown[0].getDialog() != null;
        });
        return shown[0];
    }
}
