/*
 * Hosts the app's main screen: a radio group switches between a home tab and a mine tab, and a
 * button opens a popup with start-live and my-mic actions. onCreate starts app-wide services,
 * discards any fragments restored from saved state, and then checks the home button. That check
 * runs onCheckedChanged, which creates the tab fragments through getTabFragment. onResume and
 * onPause pair EventBus registration with unregistration. Location callbacks write coordinates and
 * province into the Session singleton, going through reverse geocoding first when a fix lacks a
 * country.
 */
package com.ralnedor.circle.activity.main;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.message.PushAgent;
import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.main.fragment.HomeFragment;
import com.ralnedor.circle.activity.user.MineFragment;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.app.CheckAppUpdate;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.location.AMapLocationManager;
import com.ralnedor.circle.push.NotificationClickHandler;
import com.ralnedor.circle.push.PushManager;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.location.GeocodeSearchListener;
import com.ralnedor.foundation.location.MSLocation;
import com.ralnedor.foundation.location.MSLocationListener;
import com.ralnedor.foundation.location.ReGeocodeAddress;
import com.ralnedor.foundation.location.ReGeocodeQuery;
import com.ralnedor.foundation.utils.RuntimePermissionRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ToolbarActivity implements RadioGroup.OnCheckedChangeListener,
        GeocodeSearchListener,
        MSLocationListener {
    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;
    @Bind(R.id.btnPremiere)
    ImageView btnPremiere;

    /**
     * Set to true at the end of the first onResume, so this instance asks for location permission
     * only once.
     */
    private boolean permissionChecked;
    /**
     * Stays null until the first showPopupWindow(true), which creates it; after that the same
     * window is reused.
     */
    PopupWindow popupWindow;
    /**
     * Measured height of the popup content, used to lift the popup above the radio group.
     */
    private int popupHeight;

    /**
     * Sticky event carrying the radio button id of the tab to select; onCheckTabEvent consumes it.
     */
    public static class CheckTabEvent {
        private int tabId;

        public CheckTabEvent(int tabId) {
            this.tabId = tabId;
        }
    }

    @OnClick(R.id.btnPremiere)
    public void onBtnPremiereClick() {
        showPopupWindow(true);
    }

    /**
     * Calling with show false before the popup exists does nothing, so onPause and the click
     * handlers can always ask for a dismiss.
     */
    private void showPopupWindow(boolean show) {
        if (show || popupWindow != null) {
            if (popupWindow == null) {
                View popupWindowContentView = ViewGroup.inflate(this, R.layout.popupwindow_start_live, null);
                popupWindowContentView.setOnClickListener(new MainActivityPopupDismissClickListener(this));
                popupWindowContentView.findViewById(R.id.start_live).setOnClickListener(new MainActivityStartLiveClickListener(this));
                popupWindowContentView.findViewById(R.id.start_live_my_mic).setOnClickListener(new MainActivityMyMicClickListener(this));
                int height = getWindowManager().getDefaultDisplay().getHeight();
                popupWindow = new PopupWindow(popupWindowContentView, WindowManager.LayoutParams.MATCH_PARENT,
                        height);
                // Must call measure!
                popupWindow.getContentView().measure(View.MeasureSpec.AT_MOST,
                        View.MeasureSpec.AT_MOST);
                // Read once, at creation time, and reused for every later show.
                popupHeight = popupWindow.getContentView().getMeasuredHeight();
            }
            if (show) {
                popupWindow.setAnimationStyle(R.style.defaultActionSheetAnimation);
                // showAsDropDown puts the popup's top at the anchor's bottom. Subtracting the
                // anchor height and the popup height moves the popup's bottom up to the radio
                // group's top. For example, a 150 px group and a 900 px popup give an offset of
                // -1050.
                popupWindow.showAsDropDown(radioGroup, 0, -radioGroup.getHeight() - popupHeight);
            } else {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Dismisses the popup before any navigation. A logged-out user goes to the login page. A
     * nonzero quanId opens that room, and zero opens the circle-creation screen by its relative
     * class name.
     */
    private void onStartLiveClick(View v) {
        StatisticsData.trackEvent("lg_wdqz");
        showPopupWindow(false);
        User user = Session.getInstance().getUser();
        if (!user.isLoggedIn()) {
            LoginManager.openLoginPage();
            return;
        }
        long quanId = user.getQuanId();
        if (quanId != 0) {
            RoomActivity.open(quanId, false);
        } else {
            ActivityManager.getInstance().startActivity(".activity.start.StartOpenCircle");
        }
    }

    // 供弹窗的点击监听调用私有方法
    static void performStartLiveClick(MainActivity activity, View view) {
        // Lets the popup's listener classes reach the private handler.
        activity.onStartLiveClick(view);
    }

    /**
     * Package-private so the popup's my-mic listener can call it. It dismisses the popup, then
     * opens the mic screen or the login page, depending on login state.
     */
    final void onMyMicClick(View v) {
        StatisticsData.trackEvent("lg_wdmx");
        showPopupWindow(false);
        User user = Session.getInstance().getUser();
        if (user.isLoggedIn()) {
            ActivityManager.getInstance().startActivity(".activity.start.MyMicSequence");
        } else {
            LoginManager.openLoginPage();
        }
    }

    /**
     * Released in onDestroy when set. onLocationChanged sends reverse-geocode queries through it.
     */
    AMapLocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showToolbar(false);
        ButterKnife.bind(this);

        //初始化
        Application.getInstance().initialize();
        PushAgent.getInstance(this).onAppStart();//在MainActivity下执行
        ShareSDK.initSDK(this);
        PushManager.init();
        CheckAppUpdate.check(true, this);

        // On recreation the fragment manager brings back the old tab fragments. Removing them
        // means getTabFragment finds no tags and builds fresh instances.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> frags = fragmentManager.getFragments();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : frags) {
                if (f != null) {
                    ft.remove(f);
                }
            }
            ft.commit();
            // Runs the removals now, so the tag lookups triggered by the check below no longer see
            // the old fragments.
            fragmentManager.executePendingTransactions();
        }

        // The listener is attached before the check, so checking home fires onCheckedChanged and
        // loads the first tab.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.check(R.id.radioHome);
    }


    /**
     * Sticky, so an event posted while the activity is paused and unregistered is still delivered
     * when onResume registers again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCheckTabEvent(CheckTabEvent event) {
        if (radioGroup.getCheckedRadioButtonId() != event.tabId) {
            radioGroup.check(event.tabId);
        }
        //转发给首页，并移除已处理的粘性事件
        EventBus.getDefault().postSticky(new HomeFragment.CheckTabEvent(0));
        // Without this removal, the same sticky event would be delivered again on every later
        // registration in onResume.
        EventBus.getDefault().removeStickyEvent(MainActivity.CheckTabEvent.class);
    }

    /**
     * Both fragments are fetched first, so the first call adds home and mine together, and each
     * later call only toggles visibility. Any other id leaves visibility unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentHome = getTabFragment(R.id.radioHome);
        Fragment fragmentMe = getTabFragment(R.id.radioMe);
        if (checkedId == R.id.radioHome) {
            // 主页
            StatisticsData.trackEvent("sy");
            fragmentManager.beginTransaction().show(fragmentHome).hide(fragmentMe).commit();
        } else if (checkedId == R.id.radioMe) {
            // 我的
            StatisticsData.trackEvent("wd");
            fragmentManager.beginTransaction().show(fragmentMe).hide(fragmentHome).commit();
        }
        // Applies the show/hide immediately instead of waiting for the next frame.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Fragments are tagged with the decimal string of their radio button id, which is how they are
     * found again. A missing fragment is created and added at once, with pending transactions
     * executed, so the returned instance is already attached.
     */
    private Fragment getTabFragment(int checkedId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(checkedId));
        if (fragment == null) {
            if (checkedId == R.id.radioHome) {
                fragment = new HomeFragment();
            } else if (checkedId == R.id.radioMe) {
                fragment = new MineFragment();
            }
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment, String.valueOf(checkedId)).commit();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // The dialog text comes from a string resource. The callback object handles the outcome.
        if (!permissionChecked) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            RuntimePermissionRequest.requestPermissions(permissions, getString(R.string.app_005),
                    new MainActivityLocationPermissionCallback(this));
        }
        //未登录时先自动登录一次，之后处理通知点击
        Session session = Session.getInstance();
        // Auto-login runs only when both the session and its user report logged out. Otherwise
        // pending notification parameters are handled right away.
        if (!session.isLoggedIn() && !session.getUser().isLoggedIn()) {
            LoginManager.autoLogin(true, new MainActivityAutoLoginCallback(this));
        } else {
            NotificationClickHandler.handlePendingParams();
        }
        // Set after the request so that later resumes skip it.
        permissionChecked = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume.
        EventBus.getDefault().unregister(this);
        // Closes the popup when leaving the screen; this is a no-op if the popup was never
        // created.
        showPopupWindow(false);
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the back press first. Otherwise the activity finishes only when
        // isFastMultiClick accepts the press within a 1500 ms window, and any other press shows a
        // toast asking for another press.
        if (popupWindow != null && popupWindow.isShowing()) {
            showPopupWindow(false);
        } else if (isFastMultiClick(getContainerView(), 1500L)) {
            finish();
        } else {
            Toast.showToast(R.string.reClick);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationManager can still be null here, hence the check before destroy.
        if (locationManager != null) {
            locationManager.destroy();
        }
    }

    @Override
    public void onGeocodeSearched(boolean succeeded, ReGeocodeAddress geocodeAddress, ReGeocodeQuery query) {
        // Takes coordinates from the original query and stores the province as the session's city.
        Session.getInstance().setLocation(query.getLatitude(), query.getLongitude()).setCity(geocodeAddress.getProvince());
    }

    @Override
    public void onLocationError(int i, String msg) {

    }

    @Override
    public void onLocationChanged(MSLocation location) {
        // A fix without a country has no address, so a reverse-geocode query is sent and the
        // result arrives in onGeocodeSearched. Otherwise the fix's own coordinates and province
        // are stored directly.
        if (TextUtils.isEmpty(location.getCountry())) {
            ReGeocodeQuery query = new ReGeocodeQuery();
            query.setLatitude(location.getLocation().getLatitude());
            query.setLongitude(location.getLocation().getLongitude());
            query.setRadius(location.getLocationType());
            locationManager.regeocode(query);
        } else {
            Session.getInstance().setLocation(location.getLocation().getLatitude(), location.getLocation().getLongitude()).setCity(location.getProvince());
        }
    }
}
