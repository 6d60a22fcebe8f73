/*
 * Adds a top menu bar with a beauty toggle and a camera switch to the room, shown only while the
 * user is on mic. attach inflates the bar, adds it at the top of the container, wires both buttons
 * and registers on EventBus; detach unregisters, so the two calls must stay paired. Clicks pass a
 * 300 ms repeat-click guard and then act on the activity's VideoManager. A sticky mic event with
 * what 5 re-checks visibility against the MicManager. As a receiver it declares two package
 * classes, but every callback returns false and acts on nothing.
 */
package com.ralnedor.circle.room.manager;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.packages.crls.CrlsSvrPckCommonRS;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomConfigResponse;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.foundation.app.BaseToolbarActivity;
import com.ralnedor.tcp.PackageModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopControlPanelManager implements View.OnClickListener, IManager, IReceiver {

    private ViewGroup container;
    private View menuView;
    private ImageView beautyButton, switchButton;
    private RoomActivity roomActivity;
    private boolean menuVisible;

    /**
     * The activity stored here is replaced by the one passed to attach.
     */
    public TopControlPanelManager(RoomActivity roomActivity) {
        this.roomActivity = roomActivity;
    }

    @Override
    public IManager attach(RoomActivity activity, ViewGroup container, int gravity) {
        this.roomActivity = activity;

        this.container = container;
        // Inflating with a null parent means the layout params below decide the bar's size and
        // position once it is added.
        menuView = ViewGroup.inflate(container.getContext(), R.layout.room_top_control_menu, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These are FrameLayout params, so the TOP gravity pins the bar to the top only when the
        // container is a FrameLayout.
        layoutParams.gravity = Gravity.TOP;
        container.addView(menuView, layoutParams);

        beautyButton = (ImageView) menuView.findViewById(R.id.room_top_control_beauty);
        switchButton = (ImageView) menuView.findViewById(R.id.room_top_control_switch);
        beautyButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        // Registration comes last because the sticky mic subscriber can be delivered the latest
        // event at once, and updateVisibility needs menuView to exist by then.
        EventBus.getDefault().register(this);
        return this;
    }

    @Override
    public void detach() {
        // Unregistering stops event delivery to a bar that has been detached; attach registers
        // again if called later.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onConnected(Server server) {
        return false;
    }

    @Override
    public boolean onDataArrived(Server server, PackageModel data) {
        data.getPackageType();
        return false;
    }

    @Override
    public boolean onClosed(Server server) {
        return false;
    }

    @Override
    public void onDetached(Server server) {

    }

    @Override
    public boolean onInvalidated(Server server, int stage) {
        return false;
    }

    @Override
    public List<Class<? extends PackageModel>> getPackageClasses(Server server) {
        // A fresh list is built on every call, with the room config response and the common
        // response classes.
        List<Class<? extends PackageModel>> list = new ArrayList<>();
        list.add(RrdcSvrPckRoomConfigResponse.class);
        list.add(CrlsSvrPckCommonRS.class);
        return list;
    }

    @Override
    public void onClick(View view) {
        // A click caught by the 300 ms guard is dropped before any tracking or video action.
        if (BaseToolbarActivity.isFastMultiClick(view, 300L))
            return;

        switch (view.getId()) {
            case R.id.room_top_control_beauty:
                StatisticsData.trackEvent("fj_sxt_kqmy");
                // Video is toggled from its current state: if isVideoEnabled is true, false is
                // set, and the reverse. Nothing happens when the activity has no VideoManager.
                if (roomActivity.getVideoManager() != null) {
                    roomActivity.getVideoManager().setVideoEnabled(!roomActivity.getVideoManager().isVideoEnabled());
                }
                break;
            case R.id.room_top_control_switch:
                if (roomActivity.getVideoManager() != null) {
                    roomActivity.getVideoManager().switchCamera();
                }
                break;
        }
    }

    /**
     * forceHide wins over mic state; otherwise the bar shows only while getMicManager reports the
     * user on mic. menuVisible always mirrors the visibility just set, and menuView must already
     * exist from attach.
     */
    public void updateVisibility(boolean forceHide) {
        if (forceHide) {
            menuView.setVisibility(View.GONE);
            menuVisible = false;
        } else {
            if (roomActivity.getMicManager().isOnMic()) {
                menuView.setVisibility(View.VISIBLE);
                menuVisible = true;
            } else {
                menuView.setVisibility(View.GONE);
                menuVisible = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMicEvent(MicManager.Event event) {
        switch (event.what) {
            case 5:
                updateVisibility(false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginRoomSuccessEvent(RoomActivity.Event event) {
        switch (event.type) {
            case 4:
                break;
        }
    }
}
