/*
 * Shows a profile card for one audience member of a live room, with identity, avatar, level
 * badges, address, signature, and follow, chat and moderation buttons. The nested Builder fills in
 * the target user id, room id, level, talk flag and moderation flags before the dialog is shown.
 * onViewCreated binds the views and hides the buttons when the card shows the logged-in user.
 * onActivityCreated then fills the card from AudienceManager's cache, or on a miss from a
 * user-info request whose result is also cached. The shared `focused` flag drives the follow
 * button's label and the direction of the next follow request, and it is written back into the
 * cached user after each successful toggle.
 */
package com.ralnedor.circle.widget;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.room.manager.AudienceManager;
import com.ralnedor.circle.room.manager.ChatManager;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.AvatarManager;
import com.ralnedor.circle.util.LevelImageLoader;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AudienceDialog extends BaseDialog {
    @Bind(R.id.tvUserId)
    TextView tvUserId;
    @Bind(R.id.ivAudienceAvatar)
    CircleImageView ivAudienceAvatar;
    @Bind(R.id.ivAudienceLevel)
    ImageView ivAudienceLevel;
    @Bind(R.id.ivStarLevel)
    ImageView ivStarLevel;
    @Bind(R.id.liveFlag)
    TextView tvLive;
    @Bind(R.id.btnAction)
    View btnAction;
    @Bind(R.id.tvName)
    TextView tvName;
    @Bind(R.id.ivAudienceSex)
    ImageView ivSex;
    @Bind(R.id.tvAddress)
    TextView tvAddress;
    @Bind(R.id.tvSign)
    TextView tvSign;
    @Bind(R.id.btnFocus)
    TextView btnFocus;
    @Bind(R.id.btnTalk)
    TextView btnTalk;

    private View.OnClickListener clickListener;
    private View.OnClickListener focusClickListener;
    private View.OnClickListener talkClickListener;

    private PermissionSheet permissionSheet;
    /**
     * Special level passed in by the Builder; bindUser tries its image first and falls back to the
     * image for the user's own uLevel when none exists.
     */
    private short level;

    public static class Builder {
        /**
         * Setters write straight into this single instance, so build() returns the same dialog
         * object every time it is called on one Builder.
         */
        private AudienceDialog dialog = new AudienceDialog();

        public Builder setUserId(long userId) {
            this.dialog.userId = userId;
            return this;
        }

        public Builder setRoomId(long roomId) {
            this.dialog.roomId = roomId;
            return this;
        }

        public Builder setLevel(short level) {
            this.dialog.level = level;
            return this;
        }

        public Builder setTalkable(boolean talkable) {
            this.dialog.talkEnabled = talkable;
            return this;
        }

        public Builder setCanKick(boolean b) {
            this.dialog.canKick = b;
            return this;
        }

        public Builder setCanMute(boolean b) {
            this.dialog.canMute = b;
            return this;
        }

        public Builder setCanBan(boolean b) {
            this.dialog.canBan = b;
            return this;
        }

        public Builder setCanSpeak(boolean b) {
            this.dialog.canSpeak = b;
            return this;
        }

        // currently has no effect
        public Builder setVisibleFlag(boolean visible) {
            return this;
        }

        // currently has no effect
        public Builder setEnabledFlag(boolean enabled) {
            return this;
        }

        public Builder setOnFocusStateChangedListener(OnFocusStateChangedListener listener) {
            this.dialog.focusStateListener = listener;
            return this;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            this.dialog.clickListener = listener;
            return this;
        }

        public AudienceDialog build() {
            return dialog;
        }
    }

    /**
     * audience user id
     */
    long userId = -1;
    /**
     * roomId
     */
    private long roomId;
    private boolean talkable;
    private boolean talkEnabled;

    private UserBean user;

    private boolean canKick;
    private boolean canMute;
    private boolean canBan;
    private boolean canSpeak;

    /**
     * Starts from user.isFollowed() in bindUser and is flipped only after a follow request
     * succeeds, so it reflects the last state the server acknowledged.
     */
    boolean focused;

    public AudienceDialog() {
        setContentLayout(R.layout.dialog_audience);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        view.findViewById(R.id.base_dialog_root).setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        view.findViewById(R.id.base_dialog_buttons).setVisibility(View.GONE);//  隐藏公共装饰view
        // The id is shown right away, before any user data is available.
        tvUserId.setText(getString(R.string.user_dialog_001, userId));

        // isMe compares the session uid with the target id. For your own card, the action and
        // follow buttons are hidden, and the talk button appears only when talkEnabled is set and
        // the card is someone else's.
        boolean isMe = Session.getInstance().getUser().getUid() == userId;
        btnAction.setVisibility(isMe ? View.GONE : View.VISIBLE);
        btnFocus.setVisibility(isMe ? View.GONE : View.VISIBLE);
        btnTalk.setVisibility(talkEnabled && !isMe ? View.VISIBLE : View.GONE);

        // A roomId of 0 counts as not set by the Builder and is taken from a hosting RoomActivity.
        // Under any other activity it stays 0.
        if (getActivity() instanceof RoomActivity && roomId == 0) {
            roomId = ((RoomActivity) getActivity()).getRoomId();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A cache hit binds synchronously. A miss starts a network request that binds later.
        UserBean user = AudienceManager.getCachedUser(userId);
        if (user != null) {
            bindUser(user);
        } else {
            loadUserInfo(userId);
        }
    }

    private void loadUserInfo(long userId){
        BusinessRequestFactory.getUserInfoById(userId, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest msHttpRequest, Object o) {
                // The response can arrive after the dialog is gone. onDestroyView unbinds the
                // views, which nulls the ButterKnife fields, so a null avatar view means there is
                // nothing left to fill.
                if (!isDetached() && ivAudienceAvatar != null) {
                    JSONObject json = (JSONObject) o;
                    UserBean user = new UserBean(json);

                    //缓存用户信息
                    AudienceManager.cacheUser(user);
                    bindUser(user);
                }
            }
        }).execute();
    }

    private void bindUser(UserBean user) {
        this.user = user;
        // The buttons are enabled only once `user` is set, which onLiveFlagClick and
        // onShowActionClick read.
        btnAction.setEnabled(true);
        btnFocus.setEnabled(true);
        btnTalk.setEnabled(true);
        // An empty avatar URL falls back to AvatarManager lookup by user id. Otherwise Picasso
        // loads the URL and shows default_avatar until it arrives.
        if (TextUtils.isEmpty(user.avatar))
            AvatarManager.getInstance().loadAvatar(user.userId, ivAudienceAvatar);
        else
            Picasso.with(getActivity()).load(Uri.parse(user.avatar)).placeholder(R.drawable.default_avatar).into(ivAudienceAvatar);

        if (user.hasLiveRoom()) {
            tvLive.setVisibility(View.VISIBLE);
        } else {
            tvLive.setVisibility(View.GONE);
        }

        tvName.setText(user.nick);

        ivSex.setImageResource(user.isFemale() ? R.drawable.ic_girl : R.drawable.ic_boy);
        // For example, if getSpecialLevelImage(level) returns null, the badge shows
        // getLvImage(user.uLevel) instead.
        Bitmap levelImage = LevelImageLoader.getSpecialLevelImage(level);
        if (levelImage == null)
            levelImage = LevelImageLoader.getLvImage(user.uLevel);
        ivAudienceLevel.setImageBitmap(levelImage);
        ivStarLevel.setImageBitmap(LevelImageLoader.getLevelImage(user.bLevel));
        // Empty address or intro strings are replaced by fixed placeholder texts.
        if (TextUtils.isEmpty(user.address)) {
            tvAddress.setText(getText(R.string.user_dialog_011));
        } else {
            tvAddress.setText(user.address);
        }
        if (TextUtils.isEmpty(user.intro)) {
            tvSign.setText(getText(R.string.user_dialog_013_0));
        } else {
            tvSign.setText(user.intro);
        }
        this.focused = user.isFollowed();
        updateFocusButton();
    }

    private void updateFocusButton() {
        // For your own card the button is only disabled and its text is left as is. Otherwise the
        // label follows `focused`.
        if (userId == Session.getInstance().getUser().getUid())
            btnFocus.setEnabled(false);
        else if (focused)
            btnFocus.setText(getText(R.string.user_dialog_006));
        else
            btnFocus.setText(getText(R.string.user_dialog_005));
    }

    @OnClick(R.id.btnClose)
    public void onCloseClick() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.liveFlag)
    public void onLiveFlagClick() {
        // A clickListener from the Builder takes over completely. Without one, the user's live
        // room opens only when this dialog is not already inside a RoomActivity, and nothing
        // happens inside one.
        if (clickListener != null) {
            clickListener.onClick(tvLive);
        } else if (!(getActivity() instanceof RoomActivity)) {
            RoomActivity.open(user.liveRoomId, false);
        }
    }

    @OnClick(R.id.btnFocus)
    public void onFocusClick(View v) {
        // The optional listener runs first and does not stop the default login-or-follow handling
        // below.
        if (focusClickListener != null) {
            focusClickListener.onClick(v);
        }
        if (!Session.getInstance().getUser().isLoggedIn()) {
            LoginManager.openLoginPage();
        } else {
            // Requests the opposite of the current state. `focused` changes only in onResponse, so
            // a failed request leaves the flag and label unchanged, while onCancel just redraws
            // the label.
            BusinessRequestFactory.followUser(userId, userId, !focused, new HttpCallbackEmptyImplements() {
                @Override
                public void onResponse(MSHttpRequest msHttpRequest, Object o) {
                    focused = !focused;

                    // Updating the cached copy means that reopening this card from the cache shows
                    // the new follow state without a request.
                    UserBean user = AudienceManager.getCachedUser(userId);
                    if (user != null) {
                        user.followIt = (byte) (focused ? 1 : 0);
                        AudienceManager.cacheUser(user);
                    }

                    if (focused) {
                        Toast.showToast(R.string.user_dialog_002_0);
                        updateFocusButton();
                    } else {
                        Toast.showToast(R.string.user_dialog_002_1);
                        updateFocusButton();
                    }

                    if (focusStateListener != null) {
                        focusStateListener.onFocusStateChanged(focused);
                    }
                }

                @Override
                public void onCancel(MSHttpRequest request) {
                    updateFocusButton();
                }
            }).execute();
        }
    }

    @OnClick(R.id.btnTalk)
    public void onTalkClick(View v) {
        // The dialog closes before the listener runs. A logged-in user then gets a ChatEvent
        // posted on the default EventBus, carrying the target id for whichever subscriber opens
        // the chat.
        dismissAllowingStateLoss();
        if (talkClickListener != null) {
            talkClickListener.onClick(v);
        }
        if (!Session.getInstance().getUser().isLoggedIn()) {
            LoginManager.openLoginPage();
        } else {
            ChatManager.ChatEvent event = new ChatManager.ChatEvent();
            event.userId = userId;
            EventBus.getDefault().post(event);
        }
    }

    @OnClick(R.id.btnAction)
    public void onShowActionClick() {
        // The first click builds the sheet from the stored flags and user. Each later click shows
        // a copy of the previous sheet with the same settings.
        if (permissionSheet == null) {
            permissionSheet = new PermissionSheet();
            permissionSheet.setUser(this.user);
            permissionSheet.setRoomId(roomId);
            permissionSheet.setShowForbidden(canKick);
            permissionSheet.setShowKickRoom(canMute);
            permissionSheet.setShowKickCircle(canBan);
            permissionSheet.setShowManager(canSpeak);
        } else {
            permissionSheet = permissionSheet.copy();
        }
        permissionSheet.show(getActivity().getSupportFragmentManager(), "permission");
    }

    @Override
    public final boolean showDefault() {
        // The user id string serves as the fragment tag passed to showSafely.
        return showSafely(String.valueOf(userId));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, which the check in loadUserInfo's callback relies on.
        ButterKnife.unbind(this);
    }

    /**
     * Receives the new follow state, only after a successful follow or unfollow request.
     */
    public static interface OnFocusStateChangedListener {
        void onFocusStateChanged(boolean focusIt);
    }

    OnFocusStateChangedListener focusStateListener;
}
