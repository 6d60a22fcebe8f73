/*
 * Shows the playback network settings: Wi-Fi, mobile traffic and background play. On resume the
 * three switches take their state from the session's Settings. Toggling a switch only logs a
 * tracking event. On pause the current switch states are copied back into Settings and the session
 * is saved, so changes persist only when the fragment pauses.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Bind;
import butterknife.OnCheckedChanged;

import com.ralnedor.circle.R;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.Settings;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.PopupFragment;

public class NetSettingFragment extends PopupFragment {
    @Bind(R.id.setting_wifi_play)
    SwitchCompat settingWifiPlay;
    @Bind(R.id.setting_traffic_play)
    SwitchCompat settingTrafficPlay;
    @Bind(R.id.setting_background_play)
    SwitchCompat settingBackgroundPlay;

    /**
     * Records the event only; the Wi-Fi flag is stored in onPause.
     */
    @OnCheckedChanged(R.id.setting_wifi_play)
    public void onWifiPlayCheckedChanged(boolean isCheck) {
        if (isCheck) {
            StatisticsData.trackEvent("wd_sz_wfbf_open");
        } else {
            StatisticsData.trackEvent("wd_sz_wfbf_close");
        }
    }

    @OnCheckedChanged(R.id.setting_traffic_play)
    public void onTrafficPlayCheckedChanged(boolean isCheck) {
        if (isCheck) {
            StatisticsData.trackEvent("wd_sz_wftx_open");
        } else {
            StatisticsData.trackEvent("wd_sz_wftx_close");
        }
    }

    @OnCheckedChanged(R.id.setting_background_play)
    public void onBackgroundPlayCheckedChanged(boolean isCheck) {
        if (isCheck) {
            StatisticsData.trackEvent("wd_sz_htbf_open");
        } else {
            StatisticsData.trackEvent("wd_sz_htbf_close");
        }
    }


    @Override
    protected View createContentView(Context context) {
        setTitle(R.string.setting000);
        View view = View.inflate(context, R.layout.fragment_net_setting, null);
        
        return view;
    }

    /**
     * setChecked notifies a switch's listener when the state changes, so loading values that
     * differ from the layout's defaults can log open or close events.
     */
    @Override
    public void onResume() {
        super.onResume();
        Settings settings = Session.getInstance().getUser().getSettings();
        settingWifiPlay.setChecked(settings.isPlayInWifi());
        settingTrafficPlay.setChecked(settings.isInTraffic());
        settingBackgroundPlay.setChecked(settings.isBackgroundPlay());
    }

    @Override
    public void onPause() {
        super.onPause();
        Settings settings = Session.getInstance().getUser().getSettings();
        settings.setPlayInWifi(settingWifiPlay.isChecked());
        settings.setInTraffic(settingTrafficPlay.isChecked());
        settings.setBackgroundPlay(settingBackgroundPlay.isChecked());
        Session.getInstance().save();
    }
}
