/*
 * Shows the message-notification settings and syncs them with the session's Settings and the
 * server. On resume the switches are loaded from Settings. Sound and vibration toggles only log
 * tracking events. Each of the four live-notice toggles sends a setNotice request with its own
 * type number and updates Settings on success or flips the switch back on failure. On pause every
 * switch state is copied into Settings, the session is saved, and push notification settings are
 * refreshed.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Bind;
import butterknife.OnCheckedChanged;

import com.ralnedor.circle.R;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.push.PushManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.Settings;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.PopupFragment;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

public class MsgSettingFragment extends PopupFragment {

    /**
     * Fields are package-visible because the ViewBinder in this package assigns them directly.
     */
    @Bind(R.id.setting_my_circle_living)
    SwitchCompat settingMyCircleLiving;
    @Bind(R.id.setting_add_circle)
    SwitchCompat settingAddCircle;
    @Bind(R.id.setting_focused_anchor)
    SwitchCompat settingFocusedAnchor;
    @Bind(R.id.setting_be_focus)
    SwitchCompat settingBeFocus;
    @Bind(R.id.setting_voice)
    SwitchCompat settingVoice;
    @Bind(R.id.setting_vibration)
    SwitchCompat settingVibration;

    /**
     * Logs an open or close event only; the audio flag itself reaches Settings in onPause.
     */
    @OnCheckedChanged(R.id.setting_voice)
    public void onVoiceCheckedChanged(boolean isCheck) {
        if (isCheck) {
            StatisticsData.trackEvent("wd_sz_sy_open");
        } else {
            StatisticsData.trackEvent("wd_sz_sy_close");
        }
    }

    @OnCheckedChanged(R.id.setting_vibration)
    public void onVibrationPlayCheckedChanged(boolean isCheck) {
        if (isCheck) {
            StatisticsData.trackEvent("wd_sz_zd_open");
        } else {
            StatisticsData.trackEvent("wd_sz_zd_close");
        }
    }
    @OnCheckedChanged(R.id.setting_my_circle_living)
    public void onMyCircleLiveClick(final boolean isCheched) {
        final Settings settings  = Session.getInstance().getUser().getSettings();
        // The comparison keeps setChecked calls that merely mirror Settings, from onResume or the
        // failure path, from sending a request. Those calls re-enter this handler with a value
        // equal to Settings.
        if (settings.isMyCircleLive() != isCheched) {
            if (isCheched)
                StatisticsData.trackEvent("wd_sz_wdqzkbtz_open");
            else
                StatisticsData.trackEvent("wd_sz_wdqzkbtz_close");
            // notice type 1: live in my circle
            BusinessRequestFactory.setNotice(1, isCheched, new HttpCallbackEmptyImplements() {
                @Override
                public void onResponse(MSHttpRequest btRequest, Object tag) {
                    // Settings changes only after the server accepts the change, so Settings keeps
                    // the last confirmed value while the request is pending.
                    settings.setMyCircleLive(isCheched);
                }

                @Override
                public void onFailure(MSHttpRequest btRequest, MSHttpException e, Object tag) {
                    // Restoring the switch re-fires this handler with the Settings value. The
                    // guard above then finds no difference, so no second request is sent.
                    settingMyCircleLiving.setChecked(settings.isMyCircleLive());
                }
            }).execute();
        }
    }

    @OnCheckedChanged(R.id.setting_add_circle)
    public void onMyJoinedCircleLiveClick(final boolean isCheched) {
        final Settings settings  = Session.getInstance().getUser().getSettings();
        if (settings.isOtherCircleLive() != isCheched) {
            if (isCheched)
                StatisticsData.trackEvent("wd_sz_jrqzkbtz_open");
            else
                StatisticsData.trackEvent("wd_sz_jrqzkbtz_close");
            // notice type 2: live in joined circles
            BusinessRequestFactory.setNotice(2, isCheched, new HttpCallbackEmptyImplements() {
                @Override
                public void onResponse(MSHttpRequest btRequest, Object tag) {
                    settings.setOtherCircleLive(isCheched);
                }

                @Override
                public void onFailure(MSHttpRequest btRequest, MSHttpException e, Object tag) {
                    settingAddCircle.setChecked(settings.isOtherCircleLive());
                }
            }).execute();
        }
    }

    @OnCheckedChanged(R.id.setting_focused_anchor)
    public void onMyFousedLiveClick(final boolean isCheched) {
        final Settings settings  = Session.getInstance().getUser().getSettings();
        if (settings.isFocusedAnchorLive() != isCheched) {
            if (isCheched)
                StatisticsData.trackEvent("wd_sz_gzyhkbtz_open");
            else
                StatisticsData.trackEvent("wd_sz_gzyhkbtz_close");
            // notice type 3: live of focused anchors
            BusinessRequestFactory.setNotice(3, isCheched, new HttpCallbackEmptyImplements() {
                @Override
                public void onResponse(MSHttpRequest btRequest, Object tag) {
                    settings.setFocusedAnchorLive(isCheched);
                }

                @Override
                public void onFailure(MSHttpRequest btRequest, MSHttpException e, Object tag) {
                    settingFocusedAnchor.setChecked(settings.isFocusedAnchorLive());
                }
            }).execute();
        }
    }

    @OnCheckedChanged(R.id.setting_be_focus)
    public void onBeFousedLiveClick(final boolean isCheched) {
        final Settings settings  = Session.getInstance().getUser().getSettings();
        if (settings.isBeFocused() != isCheched) {
            if (isCheched)
                StatisticsData.trackEvent("wd_sz_bgztz_open");
            else
                StatisticsData.trackEvent("wd_sz_bgztz_close");
            // notice type 4: being focused
            BusinessRequestFactory.setNotice(4, isCheched, new HttpCallbackEmptyImplements() {
                @Override
                public void onResponse(MSHttpRequest btRequest, Object tag) {
                    settings.setBeFocused(isCheched);
                }

                @Override
                public void onFailure(MSHttpRequest btRequest, MSHttpException e, Object tag) {
                    settingBeFocus.setChecked(settings.isBeFocused());
                }
            }).execute();
        }
    }

    /**
     * The title is set before the layout is inflated. The null root means the view gets no parent
     * layout params here.
     */
    @Override
    protected View createContentView(Context context) {
        setTitle(R.string.setting003);
        View view = View.inflate(context, R.layout.fragment_msg_setting, null);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Settings settings = Session.getInstance().getUser().getSettings();
        settingVoice.setChecked(settings.isEnableAudio());
        settingVibration.setChecked(settings.isEnableVibrate());
        settingMyCircleLiving.setChecked(settings.isMyCircleLive());
        settingAddCircle.setChecked(settings.isOtherCircleLive());
        settingFocusedAnchor.setChecked(settings.isFocusedAnchorLive());
        settingBeFocus.setChecked(settings.isBeFocused());
    }

    @Override
    public void onPause() {
        super.onPause();
        Settings settings = Session.getInstance().getUser().getSettings();
        settings.setEnableAudio(settingVoice.isChecked());
        settings.setEnableVibrate(settingVibration.isChecked());
        settings.setMyCircleLive(settingMyCircleLiving.isChecked());
        settings.setOtherCircleLive(settingAddCircle.isChecked());
        settings.setFocusedAnchorLive(settingFocusedAnchor.isChecked());
        settings.setBeFocused(settingBeFocus.isChecked());
        Session.getInstance().save();

        PushManager.updateNotificationSettings();
    }



}
