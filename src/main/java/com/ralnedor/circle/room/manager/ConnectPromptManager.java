/*
 * Shows the room's connection state and posts connection notices into the chat. attach inflates a
 * note container, hides it and wraps it in a LoadingState anchored at the bottom centre. showState
 * then sets the container's visibility and content from a state code, and a tap on the reload
 * button opens the "setting" page. showMessage and showReconnectMessage post type 1 ChatMessage
 * events on EventBus, which ChatManager's subscriber appends to the chat list; the reconnect
 * variant adds a tappable span that calls activity.reconnect once. After detach clears the
 * references, showState, showMessage and showReconnectMessage do nothing.
 */
package com.ralnedor.circle.room.manager;

import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.ChatMessage;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.widget.LoadingState;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.app.BaseToolbarActivity;

import org.greenrobot.eventbus.EventBus;

public class ConnectPromptManager implements View.OnClickListener, IManager {
    private LoadingState loadingState;
    private FrameLayout container;
    private RoomActivity activity;
    /**
     * True between a reconnect prompt and either the next plain message or the first tap on the
     * prompt, so each prompt works once.
     */
    private boolean reconnecting;
    private ReConnectClickHandler reconnectHandler = new ReConnectClickHandler();

    public ConnectPromptManager(RoomActivity activity) {
        this.activity = activity;
    }

    @Override public IManager attach(RoomActivity activity, ViewGroup viewGroup, int i) {
        // Replaces the activity given to the constructor.
        this.activity = activity;
        ViewGroup.inflate(activity, R.layout.widget_room_connect_note, viewGroup);
        container = (FrameLayout) viewGroup.findViewById(R.id.room_connect_note_container);
        container.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        loadingState = new LoadingState(container, params);
        loadingState.setTextWhite();
        loadingState.setButtonOnClickListener(this);
        // The loading view is prepared while the container is still hidden; showState decides when
        // it appears.
        loadingState.showLoading();
        return this;
    }

    @Override public void detach() {
        loadingState = null;
        container = null;
        activity = null;
    }

    @Override public void onClick(View v) {
        // Rapid repeated taps are ignored.
        if (BaseToolbarActivity.isFastMultiClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.reload_btn:
                ActivityManager.getInstance().openPage("setting");
                break;
            default:
                break;
        }
    }

    /**
     * show current state
     * @param loginState connection state code
     */
    public void showState(int loginState) {
        // Before attach or after detach loadingState is null and the call does nothing. Codes 2
        // and 3 show the loading view with different texts, 13 shows an error without a button,
        // and 15 shows an error whose reload button reads room_011; any other code hides the
        // container.
        if (loadingState != null) {
            switch (loginState) {
                case 2:
                    container.setVisibility(View.VISIBLE);
                    loadingState.showLoading();
                    loadingState.setImageVisible(true);
                    loadingState.setText(R.string.room_013);
                    break;
                case 3:
                    container.setVisibility(View.VISIBLE);
                    loadingState.showLoading();
                    loadingState.setImageVisible(true);
                    loadingState.setText(R.string.room_040);
                    break;

                case 13:
                    container.setVisibility(View.VISIBLE);
                    loadingState.showNetError();
                    loadingState.setText(R.string.room_016);
                    loadingState.setReloadButtonVisible(false);
                    loadingState.setImageVisible(false);
                    loadingState.setTextWhite();
                    break;
                case 15:
                    container.setVisibility(View.VISIBLE);
                    loadingState.showNetError();
                    loadingState.setText(R.string.room_026);
                    loadingState.setReloadButtonVisible(true);
                    loadingState.setImageVisible(false);
                    loadingState.getReloadButton().setText(R.string.room_011);
                    loadingState.setTextWhite();
                    break;
                default:
                    container.setVisibility(View.GONE);
            }
        }
    }

    public void showMessage(String text) {
        if (null != activity && !activity.isFinishing()) {
            // A plain message ends any reconnect offer, so an older reconnect link stops working.
            reconnecting = false;
            ChatMessage chatMessage = new ChatMessage(null, null, 1, text, null);
            EventBus.getDefault().post(chatMessage);
        }
    }

    public void showReconnectMessage(String text) {
        if (null != activity && !activity.isFinishing()) {
            ChatMessage chatMessage = new ChatMessage(null, null, 1, text, null);
            EventBus.getDefault().post(chatMessage);
            // Set before the link message is posted, so a tap on the link is honoured.
            reconnecting = true;
            chatMessage = new ChatMessage(null, null, 1, activity.getString(R.string.room_034), reconnectHandler);
            EventBus.getDefault().post(chatMessage);

        }
    }

    private class ReConnectClickHandler extends ClickableSpan {

        @Override public void onClick(View widget) {
            // Reconnects at most once per offer, and only while an activity is attached.
            if (reconnecting && null != activity) {
                activity.reconnect();
                reconnecting = false;
            }
        }

    }

}
