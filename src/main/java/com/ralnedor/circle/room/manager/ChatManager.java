/*
 * Runs the room chat panel: it inflates and binds the panel and keeps a list of at most 100
 * ChatMessage items shown by an inner adapter. Outgoing text goes from onPostMessageBtnClick to
 * the user server. Server packets arrive in onDataArrived, which turns send results, chat
 * broadcasts and room running-state changes into ChatMessage events posted on EventBus.
 * onChatMessage, subscribed on the main thread, appends those events to the list. Room flag bits
 * gate public and private talk, while the caller's UserInfo plus the loaded role rules set the
 * input length and whether private talk may start.
 */
package com.ralnedor.circle.room.manager;

import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.orhanobut.logger.Logger;
import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.ChatMessage;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageRQ;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageRS;
import com.ralnedor.circle.packages.rlspi.RlspiSvrRoomRunningStateNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrRoomRunningStateRQ;
import com.ralnedor.circle.packages.rlspi.RlspiSvrRoomRunningStateRS;
import com.ralnedor.circle.packages.rmb.RmbSvrMessage;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomResponse;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.UserServer;
import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.EmojiFilter;
import com.ralnedor.circle.util.SensitiveWordsManager;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.circle.widget.emotion.EmotionEditText;
import com.ralnedor.circle.widget.emotion.EmotionParser;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.ViewHolder;
import com.ralnedor.tcp.PackageModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatManager implements IManager, IReceiver {
    private static final String TAG = ChatManager.class.getSimpleName();
    @Bind(R.id.lvChatMessage)
    ListView listView;
    @Bind(R.id.inputContainer)
    ViewGroup inputContainer;
    @Bind(R.id.etChat)
    EmotionEditText etChat;
    private RoomActivity activity;
    /**
     * Set when a message is sent and cleared by resetSendingTask, either 2 s later or right after
     * a successful send result; while true, further post taps are ignored.
     */
    boolean sending;
    private boolean canChat;
    private ChatEvent pendingTalk;
    private long roomFlags;
    private UserInfo userInfo;
    private boolean ruleLoaded;
    /**
     * True while a delayed list refresh is queued, so a burst of messages schedules only one
     * scroll refresh.
     */
    boolean refreshScheduled;
    /**
     * Posted with a delay after each send and reposted immediately by handleSendResult; keeping
     * one instance lets removeCallbacks cancel the pending delay.
     */
    private Runnable resetSendingTask = new Runnable() {
        @Override
        public void run() {
            if (sending) {
                sending = false;
            }
        }
    };
    /**
     * Backs the adapter; appended by onChatMessage and trimmed right after each append.
     */
    private List<ChatMessage> messages = new Vector<ChatMessage>();

    public ChatManager(RoomActivity roomActivity) {
        activity = roomActivity;
    }

    /**
     * Views are bound and the adapter set before registering on EventBus, so subscribers such as
     * onTalkToMessage find etChat and listView ready when the first event arrives.
     */
    @Override public IManager attach(RoomActivity activity, ViewGroup viewGroup, int i) {
        View view = View.inflate(activity, R.layout.widget_chat_panel, viewGroup);
        ButterKnife.bind(this, view);

        listView.setAdapter(new MyChatAdapter());
        EventBus.getDefault().register(this);
        return this;
    }

    @Override
    public void detach() {
        // Unregistering first stops new main-thread events from reaching views that unbind is
        // about to null; refresh runnables already queued can still run, which is why
        // onChatMessage checks listView for null.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }

    private String getRoomString(int messageId) {
        return activity.getString(messageId);
    }

    // room flag bit 1: public speaking disabled
    public boolean isSpeakAllowed() {
        // Example: flags 2 leave bit 1 clear, so speaking is allowed; flags 3 forbid it.
        return (roomFlags & 1L) == 0L;
    }

    // room flag bit 2: private talk disabled
    public boolean isPrivateChatAllowed() {
        return (roomFlags & 2L) == 0L;
    }

    public void showInput() {
        inputContainer.setVisibility(View.VISIBLE);
        // The root layout stays disabled while typing and is re-enabled by hideInput.
        activity.getRootLayout().setLayoutEnabled(false);
    }

    /**
     * Clears the talk target, hides the input, the emotion panel and both soft keyboards.
     */
    public void hideInput() {
        resetInput();
        inputContainer.setVisibility(View.INVISIBLE);
        getChatInput().hideEmotionPanel();
        activity.getRootLayout().setLayoutEnabled(true);
        activity.hiddenSystemSoftKeyboard();
        activity.hideCustomSoftKeyboard();
    }

    public boolean isInputShown() {
        return inputContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isTouchOnInput(MotionEvent event) {
        int[] location = new int[2];
        inputContainer.getLocationInWindow(location);
        // True when the touch's raw Y is at or below the container's top edge, e.g. a container
        // top at 1500 and a touch at 1600 gives true.
        return event.getRawY() >= location[1];
    }

    public EmotionEditText getChatInput() {
        // Each call records a tracking click and replaces the input filters with a single
        // EmojiFilter, including the call made from hideInput.
        StatisticsData.trackRoomClick("fj_xx_srk");
        etChat.setFilters(new InputFilter[]{new EmojiFilter()});
        return etChat;
    }

    @OnEditorAction(R.id.etChat)
    public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        // Only IME_ACTION_SEND posts the message; true is returned for every action.
        if (action == EditorInfo.IME_ACTION_SEND) {
            // invoke send event
            this.onPostMessageBtnClick(textView);
        }
        return true;
    }

    @OnClick(R.id.btnEmotionToggle)
    public void onEmotionToggleClick() {
        StatisticsData.trackRoomClick("fj_xx_bq");
        etChat.toggleEmotionPanel();
    }

    @OnClick(R.id.btnPostMessage)
    public void onPostMessageBtnClick(View view) {
        StatisticsData.trackRoomClick("fj_xx_fs");
        // A send is still awaiting its result or its 2 s window; e.g. a second tap 500 ms after
        // the first returns here.
        if (sending) {
            return;
        }
        UserInfo user = activity.getAudienceManager().getSelfInfo();
        // Muted users are stopped before any packet is built; updateMaxLength also gives them a
        // length limit of 0.
        if (user != null && user.isMuted()) {
            Toast.showToast("您被禁言了");
            return;
        }

        String content = etChat.getText().toString();
        // The sensitive-word filter runs first, and the empty check applies to the filtered text.
        content = SensitiveWordsManager.getInstance().filterText(content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        etChat.setHint(getRoomString(R.string.room_chat_001));

        RlsSvrPckChatMessageRQ pkgOut = new RlsSvrPckChatMessageRQ();
        pkgOut.senderNick.nickname = Session.getInstance().getUser().getNickName();
        pkgOut.textMessage.message = content;

        // A talk target applies only when it has a non-zero userId and a nick, which
        // onTalkToMessage fills in; otherwise the packet is sent without a receiver or toId.
        if (pendingTalk != null && pendingTalk.userId != 0 && !TextUtils.isEmpty(pendingTalk.nick)) {
            // Private targets are refused while room flag bit 2 is set; the return comes before
            // resetInput, so the target and the typed text stay in place.
            if (pendingTalk.isPrivate && !isPrivateChatAllowed()) {
                Toast.showToast(R.string.room_chat_007);
                return;
            }
            pkgOut.receiverNick.nickname = pendingTalk.nick;
            pkgOut.toId = pendingTalk.userId;
            // Type 1 marks a private message; handleSendResult and showBroadcastChat map it back
            // to ChatMessage type 3, and any other value to 2.
            pkgOut.type = (short) (pendingTalk.isPrivate ? 1 : 0);
            resetInput();
        }
        // The room-wide speak check runs after target handling, so it covers both targeted and
        // plain messages.
        if (!isSpeakAllowed()) {
            Toast.showToast(R.string.room_chat_005);
            return;
        }
        sending = true; // before the answer can come back
        activity.getUserServer().sendWithSerial(pkgOut);
        // The input is cleared only after the packet has been handed to the server.
        etChat.setText("");
        // Fallback unlock: if no successful result arrives, sending clears after 2000 ms.
        GlobalThreadQueue.getInstance().postDelayed(resetSendingTask, 2000L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onChatMessage(final ChatMessage message) {
        // Appends, then trims; e.g. with 100 entries, the 101st arrival drops the oldest, so 100
        // remain.
        messages.add(message);
        trimMessages();
        // After detach listView is null, so a message posted then is still stored but not drawn.
        if (listView != null) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
        // Only the first message in a burst schedules the delayed runnable; later ones within 200
        // ms just notify the adapter, and the runnable clears the flag and scrolls.
        if (!refreshScheduled) {
            refreshScheduled = true;
            GlobalThreadQueue.getInstance().postDelayed(new Runnable() {
                @Override public void run() {
                    refreshScheduled = false;
                    if (listView != null) {
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        listView.setSelection(listView.getBottom());
                    }
                }
            }, 200);
        }
    }

    /**
     * Removing one entry per call is enough because every add is followed by a trim.
     */
    private synchronized void trimMessages() {
        if (messages.size() > 100) {
            messages.remove(0);
        }
    }

    /**
     * Clears the talk target and restores the default hint; called after a targeted send and by
     * hideInput.
     */
    private void resetInput() {
        pendingTalk = null;
        etChat.setHint(activity.getString(R.string.room_chat_001));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTalkToMessage(ChatEvent talk) {
        User self = Session.getInstance().getUser();
        // canChat stays false until updateMaxLength has seen both the user config and the role
        // rules, so earlier private requests are refused.
        if (!canChat && talk.isPrivate) {
            Toast.showToast(R.string.room_chat_003);
            return;
        }
        UserInfo user = activity.getAudienceManager().getAudienceInfo(talk.userId);
        // A target that is not in the audience also clears any earlier pending target.
        if (null == user) {
            pendingTalk = null;
            Toast.showToast("用户不在房间");
            return;
        }
        // Targeting oneself does nothing; otherwise the chat tab is selected, the input is opened
        // if hidden, and the target's nick is stored for onPostMessageBtnClick.
        if (user.userId != self.getUid()) {
            EventBus.getDefault().post(new RoomActivity.Event(3));
            activity.getBottomBar().selectTab(1);
            if (!isInputShown()) {
                activity.getBottomBar().showChatInput();
            }
            talk.nick = String.valueOf(user.nick.nickname);
            pendingTalk = talk;
            // The hint names the target: a formatted private-talk string, or @nick for public
            // talk, e.g. nick abc gives @abc.
            if (talk.isPrivate) {
                etChat.setHint(activity.getString(R.string.room_chat_002, user.nick.nickname));
            } else {
                etChat.setHint(String.format("@%s", talk.nick));
            }
            etChat.requestFocus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserConfigChange(UserInfo userInfo) {
        this.userInfo = userInfo;
        updateMaxLength();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFetchRuleOkEvent(RoleRuleManager.RoleRuleOkEvent event) {
        ruleLoaded = true;
        updateMaxLength();
    }

    /**
     * Called when either input arrives; whichever arrives second does the work, since both
     * userInfo and ruleLoaded are required.
     */
    private void updateMaxLength() {
        if (userInfo == null || !ruleLoaded) {
            return;
        }
        canChat = activity.getRoleRuleManager().canOperate(userInfo);

        // Muted users get a maximum length of 0, everyone else 100 characters.
        int maxLen = !userInfo.isMuted() ? 100 : 0;
        Logger.t(TAG).d("MySelf chat maxLength is %d ", maxLen);
        etChat.setMaxLength(maxLen);
    }

    /**
     * Adapter over the shared messages list; list positions double as item ids.
     */
    private class MyChatAdapter extends BaseAdapter {
        @Override
        public Object getItem(int i) {
            return getMessage(i);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        public ChatMessage getMessage(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (null == view) {
                // Inflates only when no recycled view is given; otherwise the old row is refilled.
                view = View.inflate(activity, R.layout.item_room_chat_msg, null);
            }
            ChatMessage message = getMessage(i);
            TextView chatMsg = ViewHolder.findView(view, R.id.chatMsg);
            chatMsg.setText(message.buildText());
            // LinkMovementMethod lets clickable spans in the built text receive taps.
            chatMsg.setMovementMethod(LinkMovementMethod.getInstance());
            // Types 2, 3, 11, 12 and 13 get the bg_message background; all others, including the
            // type 1 notices posted by applyRoomFlags, get the white one.
            if (message.type == 2 || message.type == 3 || message.type == 13 ||
                    message.type == 11 || message.type == 12) {
                chatMsg.setBackgroundResource(R.drawable.bg_message);
            } else {
                chatMsg.setBackgroundResource(R.drawable.bg_message_white);
            }
            return view;
        }
    }

    // talk target; isPrivate picks a private talk over a public one
    public static class ChatEvent {
        public long userId;
        public String nick;
        public boolean isPrivate;
    }

    /**
     * Returns the packet classes for this receiver, covering every class onDataArrived casts to
     * except the forward wrapper.
     */
    @Override public List<Class<? extends PackageModel>> getPackageClasses(Server server) {
        List<Class<? extends PackageModel>> retList = new LinkedList<Class<? extends PackageModel>>();
        retList.add(RlsSvrPckChatMessageBC.class);
        retList.add(RlsSvrPckChatMessageRS.class);        // message send result

        retList.add(RmbSvrMessage.class);                // room message broadcast

        retList.add(RlspiSvrRoomRunningStateRS.class);    // room running state response
        retList.add(RlspiSvrRoomRunningStateNotify.class);    // room running state notify

        retList.add(UserSvrPckLoginRoomResponse.class);

        return retList;
    }

    private void requestRoomState() {
        // The reply is handled in onDataArrived and ends in applyRoomFlags.
        RlspiSvrRoomRunningStateRQ p = new RlspiSvrRoomRunningStateRQ();
        activity.getUserServer().sendWithSerial(p);
    }

    @Override public void onDetached(Server server) {
    }

    @Override public boolean onConnected(Server server) {
        // Each connection fetches the room state first, so roomFlags reflect the current room.
        requestRoomState();
        return false;
    }

    @Override public boolean onInvalidated(Server server, int i) {
        return false;
    }

    @Override public boolean onClosed(Server server) {
        return false;
    }

    @Override public boolean onDataArrived(Server server, PackageModel packageModel) {
        // Package type 115 is unwrapped as a forward, and its inner package is routed by server
        // type and then package type; type 108 is read as a login-room response. Every path
        // returns false.
        if (packageModel.getPackageType() == 115) {
            UserSvrPckForward fwd = (UserSvrPckForward) packageModel;
            PackageModel model = fwd.innerPackage;
            if (model != null) {
                int serverType = model.getServerType();
                int pkgType = model.getPackageType();
                if (serverType == 1302) {
                    switch (pkgType) {
                        case 322:
                            handleSendResult((RlsSvrPckChatMessageRS) model);
                            break;
                        case 323:
                            showBroadcastChat((RlsSvrPckChatMessageBC) model);
                            break;
                    }
                } else if (serverType == 1099) {
                    switch (pkgType) {
                        case 105:
                            showBroadcast((RmbSvrMessage) model);
                            break;
                    }
                } else if (serverType == 1201) {
                    switch (pkgType) {
                        case 140:
                            applyRoomFlags(((RlspiSvrRoomRunningStateRS) model).runningState);
                            break;
                        case 318:
                            applyRoomFlags(((RlspiSvrRoomRunningStateNotify) model).runningState);
                            break;
                    }
                }
            }
        } else if (packageModel.getPackageType() == 108) {
            UserSvrPckLoginRoomResponse resp = (UserSvrPckLoginRoomResponse) packageModel;
            // After a successful room login (resultCode 0), the room state is requested again
            // through the server that delivered the response.
            if (resp.resultCode == 0 && server instanceof UserServer) {
                ((UserServer) server).sendWithSerial(new RlspiSvrRoomRunningStateRQ());
            }
        }
        return false;
    }

    private void showBroadcast(RmbSvrMessage msg) {
        Logger.t(TAG).d("房间消息广播 %s", msg.payloadText);
    }

    private void showBroadcastChat(RlsSvrPckChatMessageBC msg) {
        // Broadcasts whose toId equals the local uid are skipped; the local user's successful
        // sends are posted by handleSendResult.
        if (msg.toId != Session.getInstance().getUser().getUid()) {
            final UserInfo sender = new UserInfo(msg.toId, msg.sender, msg.senderNick);
            final UserInfo receiver = new UserInfo(msg.sessionId, msg.receiver, msg.receiverNick);
            int type = msg.type == 1 ? 3 : 2;
            CharSequence text = EmotionParser.getInstance().parse(activity, msg.textMessage.message);
            ChatMessage chatMessage = new ChatMessage(sender, receiver, type, text, null);
            EventBus.getDefault().post(chatMessage);
        }
    }

    private void handleSendResult(RlsSvrPckChatMessageRS msg) {
        // On success the message is shown with the local user as sender, and the sending lock is
        // released at once by cancelling the 2 s delay and running resetSendingTask now.
        if (msg.result == 0) {
            final UserInfo sender = activity.getAudienceManager().getSelfInfo();
            final UserInfo receiver = new UserInfo(msg.toId, null, msg.receiverNick);
            int type = msg.type == 1 ? 3 : 2;
            CharSequence text = EmotionParser.getInstance().parse(activity, msg.textMessage.message);
            ChatMessage chatMessage = new ChatMessage(sender, receiver, type, text, null);
            EventBus.getDefault().post(chatMessage);

            if (sending) {
                GlobalThreadQueue.getInstance().removeCallbacks(resetSendingTask);
                GlobalThreadQueue.getInstance().post(resetSendingTask);
            }
        } else if (msg.result == 5) {
            Toast.showToast("用户不在此房间");
        } else if (msg.result == 59) {
            Toast.showToast("聊天内容含有非法词");
        } else {
            Toast.showToast("发送失败");
        }
    }

    private void applyRoomFlags(long newFlags) {
        // A notice (type 1) is posted only for a flag bit that changes. Example: from 0 to 3 both
        // bits change, so room_chat_005 and room_chat_007 are posted, the same strings the send
        // path shows when it refuses.
        if ((roomFlags & 1L) != (newFlags & 1L)) {
            ChatMessage msg = (newFlags & 1L) == 0 ? new ChatMessage(null, null, 1, activity
                            .getString(R.string.room_chat_004), null) :
                    new ChatMessage(null, null, 1, activity.getString(R.string.room_chat_005), null);
            EventBus.getDefault().post(msg);
        }
        if ((roomFlags & 2L) != (newFlags & 2L)) {
            ChatMessage msg = (newFlags & 2L) == 0 ? new ChatMessage(null, null, 1, activity
                            .getString(R.string.room_chat_006), null) :
                    new ChatMessage(null, null, 1, activity.getString(R.string.room_chat_007), null);
            EventBus.getDefault().post(msg);
        }
        // Stored last so the comparisons above see the previous value; roomFlags starts at 0, so a
        // first state with either bit set is announced.
        roomFlags = newFlags;
    }
}
