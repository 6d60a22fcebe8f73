/*
 * Entry screen that offers login or registration. onCreate records in LoginManager the activity
 * that ActivityManager reports as current and marks a login in progress, a flag that onDestroy
 * clears. onViewClick sends clicks on the screen's buttons by id. A back press while still logged
 * out posts an event that asks MainActivity to select its home tab, then the screen closes.
 */
package com.ralnedor.circle.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.foundation.app.ActivityManager;

import org.greenrobot.eventbus.EventBus;

public class LoginSelectActivity extends ToolbarActivity {
    private boolean isLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatisticsData.trackRegisterLogin("dlzc");
        LoginManager.setCurrentActivity(ActivityManager.getInstance().getCurrentActivity());
        LoginManager.setLoggingIn(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);
        showToolbar(false);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.login_select_login).setOnClickListener(this);
        findViewById(R.id.login_select_register).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The login state is read fresh on each back press, so a login completed on another screen
        // counts.
        isLoggedIn = Session.getInstance().getUser().isLoggedIn();
        if (!isLoggedIn) {
            EventBus.getDefault().post(new MainActivity.CheckTabEvent(R.id.radioHome));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.setLoggingIn(false);
    }

    @Override
    protected void onViewClick(View v) {
        int i = v.getId();
        Intent intent = new Intent();
        switch (i) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.login_select_login:
                ActivityManager.getInstance().startActivity(".activity.login.Login");
                break;
            case R.id.login_select_register:
                // The "from" extra is "select" here, while LoginActivity sends "login" to the same
                // registration screen.
                intent.putExtra("from", "select");
                ActivityManager.getInstance().startActivity(".activity.login.RegisterInput", intent);
                break;
            default:
                break;
        }
    }

}
