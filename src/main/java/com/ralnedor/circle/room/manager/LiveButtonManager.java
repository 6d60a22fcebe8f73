/*
 * Manages the room's live button. attach creates the button at the bottom center of the container.
 * The button's image and visibility follow the mic state and the user's own permission bits, and
 * they are recomputed on mic events and on new self info from the default EventBus until detach
 * unregisters. A click goes to handleClick, which sends logged-out users to login, confirms before
 * leaving the mic, or applies for the mic or looks up quan info according to the same bits.
 */
package com.ralnedor.circle.room.manager;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveButtonManager implements IManager {
    private ImageView liveButton;
    /**
     * Requested visibility, kept so that a setVisible call made before attach is applied when the
     * button is created.
     */
    private boolean visible = true;
    RoomActivity activity;

    public LiveButtonManager(RoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public IManager attach(RoomActivity activity, ViewGroup container, int position) {
        this.activity = activity;
        this.liveButton = new ImageView(activity);
        this.liveButton.setId(R.id.room_live_button);
        this.liveButton.setOnClickListener(new LiveButtonManagerClickListener(this));
        this.liveButton.setVisibility(this.visible ? ImageView.VISIBLE : ImageView.GONE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The bottom margin comes from a dimension resource, so it scales with screen density.
        layoutParams.bottomMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.roomWidgetVerticalMargin);
        container.addView(this.liveButton, layoutParams);
        // Registration comes after the view exists because sticky events can be delivered at once,
        // and their handlers touch liveButton.
        EventBus.getDefault().register(this);
        // Computes the initial state even when no sticky event is waiting.
        updateButtonState();
        return this;
    }

    @Override
    public void detach() {
        // Only the drawable is released; the view itself stays in the container.
        this.liveButton.setImageDrawable(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode=ThreadMode.MAIN, sticky=true)
    public void onMicEvent(MicManager.Event event) {
        // Only mic events whose what is 6 recompute the button; all others are ignored.
        if (event.what == 6)
            updateButtonState();
    }

    /**
     * Sticky, so the latest self info already posted is delivered right after registration.
     */
    @Subscribe(threadMode=ThreadMode.MAIN, sticky=true)
    public void onReceiveMyPermission(UserInfo selfInfo) {
        updateButtonState();
    }

    /**
     * Safe to call before attach, because the null check skips the view and attach applies the
     * flag later. updateButtonState sets visibility itself, so a later state update can override
     * this flag.
     */
    public void setVisible(boolean state) {
        this.visible = state;
        if (this.liveButton != null)
            this.liveButton.setVisibility(this.visible ? ImageView.VISIBLE : ImageView.GONE);
    }

    /**
     * Checks in priority order. Being on the mic shows the stop image. Otherwise, hasBit2048,
     * hasBit1024 or hasBit4 shows the live image, then hasBit2 does, then being logged out does. A
     * logged-in user with none of these gets INVISIBLE, which keeps the button's layout space.
     */
    private void updateButtonState() {
        // A null mic manager counts as not being on the mic.
        if ((this.activity.getMicManager() != null) && (this.activity.getMicManager().isOnMic())) {
            this.liveButton.setImageResource(R.drawable.selector_room_button_stop_live);
            this.liveButton.setVisibility(ImageView.VISIBLE);
        } else {
            User user = Session.getInstance().getUser();
            UserInfo selfInfo = this.activity.getAudienceManager().getSelfInfo();
            if ((selfInfo.hasBit2048()) || (selfInfo.hasBit1024()) || (selfInfo.hasBit4())) {
                this.liveButton.setImageResource(R.drawable.selector_room_button_live);
                this.liveButton.setVisibility(ImageView.VISIBLE);
            } else {
                if (selfInfo.hasBit2()) {
                    this.liveButton.setImageResource(R.drawable.selector_room_button_live);
                    this.liveButton.setVisibility(ImageView.VISIBLE);
                } else if (!user.isLoggedIn()) {
                    this.liveButton.setImageResource(R.drawable.selector_room_button_live);
                    this.liveButton.setVisibility(ImageView.VISIBLE);
                }else
                    liveButton.setVisibility(ImageView.INVISIBLE);
            }
        }
    }

    /**
     * Called by the click listener after its fast-click filter. For a logged-in user, nothing
     * happens while the room is not ready.
     */
    final void handleClick() {
        Session session = Session.getInstance();
        if (!session.getUser().isLoggedIn()) {
            LoginManager.openLoginPage();
        } else if (this.activity.isRoomReady()) {
            // Leaving the mic goes through a confirmation dialog instead of happening at once.
            if (this.activity.getMicManager().isOnMic()) {
                this.showConfirmDialog();
            } else {
                UserInfo userInfo = this.activity.getAudienceManager().getSelfInfo();
                // hasBit2048 is tested first and takes the apply path, while hasBit1024 or hasBit4
                // take the invite path; in both cases the busy toast is shown instead when isMicOn
                // is true.
                if (userInfo.hasBit2048()) {
                    if (this.activity.getMicManager().isMicOn())
                        this.showLiveBusyToast();
                    else
                        this.queueMicApplication();
                } else if ((userInfo.hasBit1024()) || (userInfo.hasBit4())) {
                    if (this.activity.getMicManager().isMicOn())
                        this.showLiveBusyToast();
                    else
                        this.queueMicInvite();
                } else if (!userInfo.hasBit1024()) {
                    // With quan info already loaded, the unavailable toast shows at once;
                    // otherwise the info is fetched, and its callback shows the same toast.
                    if (this.activity.getAudienceManager().getQuanInfo() != null)
                        this.showLiveUnavailableToast();
                    else
                        BusinessRequestFactory.getQuanInfo(false, this.activity.getRoomId(), new LiveButtonManagerConfigCallback(this)).execute();
                }
            }
        }
    }

    /**
     * This helper and queueMicInvite both call applyMic and differ only in the callback they pass.
     */
    private void queueMicApplication() {
        this.activity.getMicManager().applyMic(new LiveButtonManagerApplyMicCallback(this));
    }

    private void queueMicInvite() {
        this.activity.getMicManager().applyMic(new LiveButtonManagerInviteMicCallback(this));
    }

    private void showLiveBusyToast() {
        Toast.showToast(R.string.room_047);
    }

    private void showLiveUnavailableToast() {
        Toast.showToast(R.string.room_051);
    }

    /**
     * Offers cancel and OK labels; the listener acts only on button index 1.
     */
    private void showConfirmDialog() {
        new AlertDialog().setTitleRes(R.string.room_053).setMessageRes(R.string.room_054).setLabelResIds(R.string.cancel, R.string.ok).enableCancel(true).setOnButtonClickListener(new LiveButtonManagerConfirmDialogListener(this)).showDefault();
    }
}
