/*
 * Settings screen that shows the account, cache size and version rows, and sends each row's tap to
 * a dialog fragment, another screen or a background task. onCreate registers for session events,
 * binds the views and then fills the rows: version info and bind status come from asynchronous
 * requests, and the cache size is measured on a worker thread and posted back to the UI thread. A
 * session event whose what equals 1 closes the screen. onDestroy unregisters from the event bus,
 * which keeps the registration made in onCreate paired with a matching unregister.
 */
package com.ralnedor.circle.activity.user.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.user.options.fragment.MsgSettingFragment;
import com.ralnedor.circle.activity.user.options.fragment.NetSettingFragment;
import com.ralnedor.circle.app.CheckAppUpdate;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.AlertDialogFactory;
import com.ralnedor.circle.widget.BaseDialog;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.io.File;

public class SettingsActivity extends ToolbarActivity {

    @Bind(R.id.tvAccount) TextView tvAccount;
    @Bind(R.id.tvPhone) TextView tvPhone;
    @Bind(R.id.tvNetSetting) TextView tvNetSetting;
    @Bind(R.id.tvMsgSetting) TextView tvMsgSetting;
    @Bind(R.id.tvCacheSetting) TextView tvCacheSetting;
    @Bind(R.id.tvCacheSize) TextView tvCacheSize;
    @Bind(R.id.tvAbout) TextView tvAbout;
    @Bind(R.id.tvModifyPsw) TextView tvModifyPsw;
    @Bind(R.id.tvQuit) TextView tvQuit;
    @Bind(R.id.setting_version)
    TextView settingVersion;
    @Bind(R.id.setting_version_new)
    TextView settingVersionNew;
    @Bind(R.id.condition_value)
    TextView conditionValue;

    @OnClick(R.id.tvAccount)
    public void onAccountClick() {
        Intent intent = new Intent();
        // The extra currentItem=1 is read by the started screen, which is opened by a relative
        // class path through ActivityManager rather than by class reference.
        intent.putExtra("currentItem",1);
        ActivityManager.getInstance().startActivity(".activity.user.options.BindMobile", intent);
    }

    @OnClick(R.id.tvNetSetting)
    public void tvNetSettingClick() {
        new NetSettingFragment().show(getSupportFragmentManager(), "NetSettingFragment");
    }


    @OnClick(R.id.tvMsgSetting)
    public void tvMsgSettingClick() {
        new MsgSettingFragment().show(getSupportFragmentManager(), "MsgSettingFragment");
    }

    @OnClick(R.id.tvCacheSetting)
    public void tvCacheSettingClick() {
        // Deleting the cache directory is disk work, so it runs on the shared worker queue instead
        // of the UI thread.
        GlobalThreadQueue.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteRecursively(getCacheDir());
                // Runs only after the delete has finished, so the size it measures reflects the
                // emptied directory.
                refreshCacheSize();
            }
        });
    }

    @OnClick(R.id.tvAbout)
    public void tvAboutClick() {
        StatisticsData.trackMyView("wd_gy");
        ActivityManager.getInstance().startActivity(".activity.user.options.About");
    }

    @OnClick(R.id.setting_version)
    public void onCheckVersionClick(){
        StatisticsData.trackMyView("wd_sz_bbjc");
        CheckAppUpdate.check(true, this);
    }

    @OnClick(R.id.tvModifyPsw)
    public void tvModifyPswClick() {
        StatisticsData.trackMyView("wd_xgmm");
        ActivityManager.getInstance().startActivity(".activity.user.options.ModifyPassword");
    }

    @OnClick(R.id.tvQuit)
    public void tvQuitClick() {
        StatisticsData.trackMyView("wd_zx");
        // The same string resource serves as both the message and the title.
        AlertDialog d = AlertDialogFactory.createOkCancelDialog(R.string.userOptions011, R.string.userOptions013).setTitleRes(R.string.userOptions011);
        d.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int button) {
                // A button value of 1 logs out and shows a toast, and -1 only records the tap; any
                // other value falls through and does nothing.
                switch(button) {
                    case -1:
                        StatisticsData.trackMyView("wd_zx_qx");
                        break;
                    case 1:
                        StatisticsData.trackMyView("wd_zx_qd");
                        LoginManager.logout(true);
                        Toast.showToast(R.string.userOptions014);
                        break;
                }
            }
        });
        d.showDefault();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        // Registration happens before setContentView, so a session event arriving while the screen
        // is still being built can already call finish.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_settings);
        // Binding has to come before the init calls below, because each of them reads fields that
        // stay null until this line runs.
        ButterKnife.bind(this);

        initVersionInfo();
        refreshCacheSize();
        refreshAccountInfo();
        updateModifyPswVisibility();
    }

    private void refreshAccountInfo(){
        final User user = Session.getInstance().getUser();

        // Non-third-party users always show their user name and get a disabled account row with
        // its arrow removed; only third-party users trigger the server bind check.
        if(!user.isThirdPartyLogin()){
            tvPhone.setText(user.getUserName());
            tvAccount.setEnabled(false);
            tvAccount.setCompoundDrawables(null,null,null,null);
        }else{
            BusinessRequestFactory.checkBind(new HttpCallbackEmptyImplements(){
                @Override
                public void onResponse(MSHttpRequest request, Object result) {
                    if(result instanceof JSONObject){
                        // optBoolean returns false when the key is missing, so a response without
                        // isBind takes the unbound branch, which clears the phone and enables the
                        // row with an arrow.
                        boolean isBand = ((JSONObject) result).optBoolean("isBind");
                        if(isBand){
                            tvPhone.setText(user.getUserName());
                            tvAccount.setEnabled(false);
                            tvAccount.setCompoundDrawables(null,null,null,null);
                        }else{
                            tvPhone.setText("");
                            tvAccount.setEnabled(true);
                            tvAccount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow_pressed, 0);
                        }
                    }
                }
            }).execute();
        }
    }

    private void initVersionInfo(){
        String name = "1.2.0";
        conditionValue.setText(getString(R.string.about006, name));
        // Any JSONObject result counts as an available update and shows the new-version marker; a
        // result of any other type, including null, hides it and disables the version row.
        BusinessRequestFactory.checkAppUpdate(false,new HttpCallbackEmptyImplements(){
            @Override
            public void onResponse(MSHttpRequest request, Object result) {
                if(result instanceof JSONObject){
                    settingVersionNew.setVisibility(View.VISIBLE);
                    settingVersion.setEnabled(true);
                }else{
                    settingVersionNew.setVisibility(View.GONE);
                    settingVersion.setEnabled(false);
                }
            }
        }).execute();
    }

    final void refreshCacheSize() {
        GlobalThreadQueue.getInstance().execute(new Runnable() {
            // Written on the worker thread before runOnUiThread posts updateTask, so the UI thread
            // reads the text only after it has been set.
            String cacheSizeText = "";

            Runnable updateTask =  new Runnable() {
                @Override
                public void run() {
                    // The size is measured asynchronously, so by the time this runs the activity
                    // may be finishing or unbound and tvCacheSize null; either case skips the
                    // update.
                    if(isFinishing() || tvCacheSize == null)
                        return;

                    tvCacheSize.setText(cacheSizeText);
                }
            };

            @Override
            public void run() {
                long cacheSize = FileUtils.getTotalSize(new File[]{getCacheDir()});
                // The second argument is passed as the format pattern, with "0.00MB" as its form,
                // for example 2.00MB.
                cacheSizeText = FileUtils.formatSize(cacheSize, "0.00MB");

                runOnUiThread(updateTask);
            }
        });
    }

    private void updateModifyPswVisibility(){
        final User user = Session.getInstance().getUser();
        if(user.isThirdPartyLogin()){
            tvModifyPsw.setVisibility(View.GONE);
        }else{
            tvModifyPsw.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Session.Event event) {
        // Any other value of what is ignored.
        if(1 == event.what)
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
