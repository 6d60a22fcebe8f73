/*
 * Keeps this client's copy of the room's mic state in line with the server, and uses it to drive
 * playback or publishing. Server packages reach onDataArrived and are routed by server type and
 * package type to dispatch methods. Those end in updateMicState, handleMicOrderResponse or
 * finishMicOperation, which update the shared fields and post Event codes on EventBus. Mic holder,
 * rights, network, pause and login facts are written as keys into MicStateStateMachine, whose
 * transitions call back onStateChanged to start or stop video and to claim the mic. The send
 * methods refuse a new operation while operationType marks one pending. Most sends need
 * userServer, which attach sets.
 */
package com.ralnedor.circle.room.manager;

import android.Manifest;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.ralnedor.circle.R;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.lmsc.LmsSvrPckMicStateRequest;
import com.ralnedor.circle.packages.lmsc.LmsSvrPckMicStateResponse;
import com.ralnedor.circle.packages.lmsc.LmscSvrMicOrderItem;
import com.ralnedor.circle.packages.lmsc.LmscSvrPckMicOrderRequest;
import com.ralnedor.circle.packages.lmsc.LmscSvrPckMicOrderResponse;
import com.ralnedor.circle.packages.ma.MaSvrPckC2SMicChgId;
import com.ralnedor.circle.packages.ma.MaSvrPckC2SSetUpDownMicId;
import com.ralnedor.circle.packages.ma.MaSvrPckS2CAliveAns;
import com.ralnedor.circle.packages.ma.MaSvrPckS2CAliveAsk;
import com.ralnedor.circle.packages.ma.MaSvrPckS2CSetUpDownMicId;
import com.ralnedor.circle.packages.ma.MaSvrPckS2CSetUpUpMicId;
import com.ralnedor.circle.packages.mcn.McnSvrPckMessageCacheNotify;
import com.ralnedor.circle.packages.mcn.McnSvrRootCacheMessage;
import com.ralnedor.circle.packages.mrs.MrsSvrMicRequestNotify;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicOperationRequest;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicOperationResponse;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicRequestOperationRequest;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicRequestOperationResponse;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicRequestRequest;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicRequestResponse;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicStateManageResponse;
import com.ralnedor.circle.packages.rls.RlsSvrPckMicManageResponse;
import com.ralnedor.circle.packages.rls.RlsSvrPckUserNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrMicState;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckGetRoomMicTypeMapResponse;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckMicStateChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckMicStateRequest;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckMicStateResponse;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckSetSelfStateRequest;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomConfigRequest;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomConfigResponse;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomResponse;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.room.bean.MicSequenceUserInfo;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.UserServer;
import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.ErrorMessage;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.MicRequestDialog;
import com.ralnedor.circle.widget.ProgressDialog;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.app.EventBusEvent;
import com.ralnedor.foundation.app.FoundationEvents;
import com.ralnedor.foundation.net.NetStateCheck;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.RuntimePermissionRequest;
import com.ralnedor.foundation.utils.StateMachine;
import com.ralnedor.foundation.utils.TimeoutHandler;
import com.ralnedor.tcp.PackageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as a room manager, as a receiver of server packages and as the listener that turns
 * state-machine transitions into video and mic actions.
 */
public class MicManager implements IManager, IReceiver, StateMachine.OnStateChangedListener {
    /**
     * The mic waiting list, filled from mic order responses. Every access in this class holds the
     * list's own monitor, and getMicSequence hands out this same instance.
     */
    private final LinkedList<MicSequenceUserInfo> micSequence;
    /**
     * Holds the named timeouts "live_leave", "wait_mic_state", "mic_operation" and "mic_prepare".
     * Its monitor also guards the pending-operation fields.
     */
    private final TimeoutHandler timeoutHandler;
    /**
     * Copied from the play-in-Wi-Fi setting in attach and pushed into the machine as OnlyWifiPlay.
     * updateNetworkAlert reads it directly.
     */
    boolean onlyWifiPlay;
    MicOperationCallback operationCallback;
    /**
     * 0 means no operation is pending. startMicOperation sets 1 for sendMicOperation, 2 for
     * sendMicRequestOperation and 3 for sendMicRequest, and only a matching response in
     * finishMicOperation puts it back to 0.
     */
    int operationType;
    MicStateStateMachine stateMachine;
    private UserServer userServer;
    private AlertDialog alertDialog;
    /**
     * Set only by onPermissionChanged. Until then applyMic, cancelMic, setDownMic, canAdminMicUser
     * and the operation senders do nothing.
     */
    private UserInfo userInfo;
    /**
     * Together with operationType and operationParam, this forms the key that a response must
     * match in finishMicOperation.
     */
    private long operationUserId;
    private int operationParam;
    /**
     * Cursor for mic order requests. 0 asks for the full list. After a round ends it holds
     * response.createTime, and notification 107 sends that back to get only the changes.
     */
    private long orderId;
    /**
     * Reset to 0 on every order request and compared with response.status.
     */
    private int orderSeq;
    /**
     * Serial of the latest order request. Responses forwarded with any other session id are
     * dropped.
     */
    private long orderRequestId;
    ProgressDialog progressDialog;
    /**
     * Last accepted mic state. It starts as a fresh object, and updateMicState only ever replaces
     * it with a non-null value.
     */
    private RlspiSvrMicState micState = new RlspiSvrMicState();
    /**
     * 0 while the client plays the room stream, 1 while it holds the mic and publishes. isOnMic
     * tests for 1.
     */
    private int micMode;
    private boolean micOn;
    RoomActivity roomActivity;
    /**
     * Filled by up-mic command 103. sessionId holds an expiry time in milliseconds and volume
     * holds the time it was set. While it is unexpired, updateMicState prefers it to server
     * states. The object is reused, and it also serves as a lock.
     */
    private RlspiSvrMicState pendingMicState;

    /**
     * Static entry point to the private requestMicState for code that holds only a manager
     * reference.
     */
    static void requestMicState(MicManager manager, int mic) {
        manager.requestMicState(mic);
    }

    /**
     * Static entry point to the private finishMicOperation, with the same matching rules.
     */
    static void finishMicOperation(MicManager manager, int result, long userId, int type, int mic) {
        manager.finishMicOperation(result, userId, type, mic);
    }

    /**
     * Only builds the helpers, with micMode 0. The activity's server and the state machine's
     * values are set up later in attach.
     */
    public MicManager(RoomActivity activity) {
        this.roomActivity = activity;
        this.micMode = 0;
        this.timeoutHandler = new TimeoutHandler();
        this.stateMachine = new MicStateStateMachine(this);
        this.progressDialog = new ProgressDialog();
        this.micSequence = new LinkedList<>();
        this.pendingMicState = new RlspiSvrMicState();
    }

    /**
     * Seeds every key the state machine reads and commits state 21, the off-mic starting state. It
     * then stores userServer and registers for EventBus. LoginRoom comes from the current server
     * when there is one.
     */
    @Override
    public IManager attach(RoomActivity activity, ViewGroup vg, int topMarginDp) {
        this.roomActivity = activity;
        this.onlyWifiPlay = Session.getInstance().getUser().getSettings().isPlayInWifi();
        this.stateMachine.edit().put("MicMode", this.micMode).put("MicIndex", -1).put("MicIsStar", false).put("MicUserId", 0).put("ActivityPause", false).put("CanPublish", false).put("NetworkType", NetStateCheck.getNetworkType()).put("OnlyWifiPlay", this.onlyWifiPlay).put("Kicked", false).put("LoginRoom", activity.getUserServer() != null ? activity.getUserServer().isRoomLoggedIn() : false).put("LivePrepareTime", 5).commitWithState(21);
        this.userServer = activity.getUserServer();
        EventBus.getDefault().register(this);
        return this;
    }

    @Override
    public void detach() {
        // The waiting list is cleared under its own lock, as every other writer does.
        synchronized (this.micSequence) {
            this.micSequence.clear();
        }
        // Timeouts are cancelled and the listener is dropped before any request is sent, so the
        // machine no longer calls into this manager.
        this.timeoutHandler.cancelAll();
        this.stateMachine.setListener(null);
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeStickyEvent(Event.class);
        // If this client still holds the mic, it sends a mic request of type 1 to leave it. The
        // null callback means no progress dialog is shown.
        if (this.micMode == 1 && this.micState != null && this.micState.micUserId == getSelfUserId())
            sendMicRequest(0, 1, null);
        this.roomActivity.getVideoManager().stopPlay();
    }

    /**
     * Refreshes userServer from the activity and turns background play off while off mic. Clearing
     * ActivityPause lets the machine leave its paused states. Reporting false also cancels the
     * live_leave timeout.
     */
    public void onResume() {
        this.userServer = this.roomActivity.getUserServer();
        if (this.micMode == 0)
            this.roomActivity.getPlayerView().setBackgroundPlay(false);
        this.stateMachine.edit().put("ActivityPause", false).put("OnlyWifiPlay", this.onlyWifiPlay).apply();
        updateNetworkAlert();
        sendSelfState(false);
    }

    /**
     * Off mic, with the background-play setting on, the player keeps running. ActivityPause true
     * makes the machine stop playback (state 24, unless background play is set) or publishing
     * (state 16).
     */
    public void onPause() {
        if (this.micMode == 0 && Session.getInstance().getUser().getSettings().isBackgroundPlay())
            this.roomActivity.getPlayerView().setBackgroundPlay(true);
        this.stateMachine.edit().put("ActivityPause", true).apply();
    }

    /**
     * Reports only when the app is in the background, which also starts the 180-second live_leave
     * timeout.
     */
    public void onForeground() {
        if (ActivityManager.isAppInBackground()) {
            sendSelfState(true);
        }
    }

    /**
     * If this user already holds the mic, it only switches to mode 1. Otherwise it sends a mic
     * request of type 0, and the callback fires when a 308 response for type 3 arrives. Returns
     * false only when userInfo or micState is null.
     */
    public boolean applyMic(MicOperationCallback callback) {
        boolean result = false;
        if (this.userInfo != null && this.micState != null) {
            if (this.micState.micUserId == getSelfUserId()) {
                if (this.micMode != 1) setMicMode(1);
            } else
                sendMicRequest(0, 0, callback);
            result = true;
        }
        return result;
    }

    public boolean cancelMic(final MicOperationCallback callback) {
        boolean result = false;
        if (this.userInfo != null && this.micState != null) {
            // Case 1: this user holds the mic. Example: on mic 2 it sends the request with
            // operation 2 and type 1, so the pending key is (own uid, 3, 1).
            if (this.micState.micUserId == getSelfUserId()) {
                sendMicRequest(this.micState.micIndex, 1, callback);
                // The pending state is cleared first, so updateMicState accepts the fresh empty
                // state instead of the pending copy. The local holder is dropped without waiting
                // for the server.
                resetPendingMicState();
                updateMicState(new RlspiSvrMicState());
            } else if (this.userInfo.hasBit4() || this.userInfo.hasBit2048()) {
                if (this.micState.micUserId != 0)
                    sendMicOperation(this.micState.micUserId, getUserStreamId(), this.micState.micIndex, 1, callback);
                else
                    GlobalThreadQueue.getInstance().post(new MicManagerCancelMicSuccessTask(this, callback));
            } else {
                // Case 3: everyone else has nothing to cancel, so success is posted to the
                // callback on GlobalThreadQueue.
                GlobalThreadQueue.getInstance().post(new MicManagerCancelMicSuccessTask(this, callback));
            }
            result = true;
        }
        return result;
    }

    /**
     * The callback is unused. It clears the pending up-mic state and sends the down-mic command,
     * with no progress dialog and no timeout.
     */
    public boolean setDownMic(MicOperationCallback callback) {
        boolean result = false;
        if (this.userInfo != null && this.micState != null) {
            sendSetUpDownMic();
            result = true;
        }
        return result;
    }

    /**
     * False when the mic is empty. True at once when the holder is this user or the user has
     * bit2048. Otherwise it needs bit4 or bit1024, the holder in the audience list, and the role
     * rule manager's approval (rule 10) of this user's capacity over the holder's capacity.
     */
    public boolean canAdminMicUser() {
        boolean result = false;
        if (this.userInfo != null && this.micState != null && this.micState.micUserId != 0)
            if (this.micState.micUserId != getSelfUserId() && !this.userInfo.hasBit2048()) {
                if (this.userInfo.hasBit4() || this.userInfo.hasBit1024()) {
                    if (this.roomActivity.getAudienceManager() == null || this.roomActivity.getRoleRuleManager() == null)
                        result = false;
                    else {
                        UserInfo micUser = this.roomActivity.getAudienceManager().getAudienceInfo(this.micState.micUserId);
                        if (micUser == null)
                            result = false;
                        else
                            result = this.roomActivity.getRoleRuleManager().isAllowed(this.userInfo.capacity, micUser.capacity, 10);
                    }
                }
            } else
                result = true;
        return result;
    }

    public boolean isOnMic() {
        return this.micMode == 1;
    }

    public boolean isMicOn() {
        return this.micOn;
    }

    /**
     * The request-operation path: up uses 1, down 2 and cancel 0. Each returns false while another
     * operation is pending. The roomId argument becomes operationUserId, which the 306 response's
     * requestId must match.
     */
    public boolean sendMicUp(long roomId, String targetUserId, int mic, MicOperationCallback callback) {
        return sendMicRequestOperation(roomId, targetUserId, mic, 1, callback);
    }

    public boolean sendMicDown(long roomId, String targetUserId, int mic, MicOperationCallback callback) {
        return sendMicRequestOperation(roomId, targetUserId, mic, 2, callback);
    }

    public boolean sendMicCancel(long roomId, String targetUserId, int mic, MicOperationCallback callback) {
        return sendMicRequestOperation(roomId, targetUserId, mic, 0, callback);
    }

    /**
     * The operation path: forbid uses 7, clear 0 and remove 3. It also returns false while
     * userInfo is null.
     */
    public boolean sendMicForbid(long roomId, String targetUserId, int mic, MicOperationCallback callback) {
        return sendMicOperation(roomId, targetUserId, mic, 7, callback);
    }

    public boolean sendMicClear(long roomId, String targetUserId, int mic, MicOperationCallback callback) {
        return sendMicOperation(roomId, targetUserId, mic, 0, callback);
    }

    public boolean sendMicRemove(long roomId, String targetUserId, int mic, MicOperationCallback callback) {
        return sendMicOperation(roomId, targetUserId, mic, 3, callback);
    }

    /**
     * Returns the live list the manager updates, not a copy.
     */
    public List<MicSequenceUserInfo> getMicSequence() {
        synchronized (this.micSequence) {
            return this.micSequence;
        }
    }

    /**
     * true starts the 180-second live_leave timeout and false cancels it. The flag reaches the
     * server only when userServer is set.
     */
    public void sendSelfState(boolean foreground) {
        if (foreground) {
            this.timeoutHandler.postTimeout("live_leave", 180.0F, new MicManagerLiveLeaveTimeoutTask(this));
        } else {
            this.timeoutHandler.cancel("live_leave");
        }
        if (this.userServer != null) {
            RlspiSvrPckSetSelfStateRequest setSelfStateRequest = new RlspiSvrPckSetSelfStateRequest();
            setSelfStateRequest.setSelfState(foreground);
            this.userServer.sendWithSerial(setSelfStateRequest);
        }
    }

    public RlspiSvrMicState getMicState() {
        return micState;
    }

    /**
     * Posts Event 6 with the new mode only when the mode actually changes.
     */
    public synchronized MicManager setMicMode(int micMode) {
        if (this.micMode != micMode)
            EventBus.getDefault().post(new Event(6, micMode));
        this.micMode = micMode;
        StateMachine.StateMachineEditor editor = this.stateMachine.edit().put("MicMode", this.micMode);
        // Mode 0 commits state 21, the off-mic start, and cancels any running mic preparation.
        if (this.micMode == 0) {
            editor.commitWithState(21);
            if (this.roomActivity.getMicPrepareManager() != null) {
                this.roomActivity.getMicPrepareManager().cancelPrepare();
            }
        } else {
            // On Android 6 and later it requests camera and audio permission at run time and
            // applies the mode without choosing a state. Older versions commit state 11 straight
            // away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCameraPermission();
                editor.apply();
            } else {
                GlobalThreadQueue.getInstance().post(new MicManagerHideKeyboardTask(this));
                editor.commitWithState(11);
            }
        }
        return this;
    }

    public synchronized int getMicMode() {
        return this.micMode;
    }

    /**
     * The own uid goes into micId, with userId 0. A 205 response sets micOn from its result code.
     */
    public void sendMicStateRequest() {
        LmsSvrPckMicStateRequest stateRequest = new LmsSvrPckMicStateRequest();
        stateRequest.roomId = this.roomActivity.getRoomId();
        stateRequest.micId = getSelfUserId();
        stateRequest.userId = 0L;
        this.userServer.sendWithSerial(stateRequest);
    }

    /**
     * isStar is true if any of bit1024, bit2048 or bit4 is set. Losing all of them while on mic
     * switches to mode 0 before MicIsStar is written, so the off-mic path handles the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionChanged(UserInfo userInfo) {
        this.userInfo = userInfo;
        boolean isStar = this.userInfo.hasBit1024() || this.userInfo.hasBit2048() || this.userInfo.hasBit4();
        if (!isStar && this.micMode == 1) {
            setMicMode(0);
        }
        this.stateMachine.edit().put("MicIsStar", isStar).apply();
    }

    /**
     * Only event 4 is handled. Its arg1 is stored as NetworkType and the alert is re-checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FoundationEvents event) {
        // 4: network state changed
        if (4 == event.what) {
            int networkType = event.arg1;
            this.stateMachine.edit().put("NetworkType", networkType).apply();
            updateNetworkAlert();
        }
    }

    /**
     * Each state's entry action: 10 stops video and posts Event 4, 11 prepares publishing and
     * posts Event 3, 13 asks for the mic state, 14 claims the mic, 15 publishes, 16 stops, 20
     * stops, 22 checks the index, 23 plays and 24 stops. The MicUserId and MicIndex values default
     * to 0 and -1.
     */
    @Override
    public void onStateChanged(StateMachine stateMachine, int state, int previousState, JSONObject values, JSONObject lastValues, JSONObject changedValues) {
        long micUserId = values.optLong("MicUserId", 0L);
        int index = values.optInt("MicIndex", -1);
        switch (state) {
            case 10:
                this.roomActivity.getVideoManager().stopPlay();
                EventBus.getDefault().post(new Event(4));
                break;
            case 11:
                this.roomActivity.getVideoManager().preparePublish();
                EventBus.getDefault().post(new Event(3));
                break;
            case 13:
                // Index -1 means no mic state has arrived yet, so mic 0 is asked for.
                if (index != -1) requestMicState(index);
                else requestMicState(0);
                break;
            case 14:
                // Mic empty: claim it with operation 0. Own uid on the mic: CanPublish true lets
                // the machine move to 15. Anyone else on it: operation 2 with the occupied-mic
                // callback.
                if (micUserId == 0)
                    sendMicOperation(getSelfUserId(), getUserStreamId(), 0, 0, new MicManagerFreeMicPublishCallback(this));
                else {
                    if (micUserId == getSelfUserId())
                        this.stateMachine.edit().put("CanPublish", true).apply();
                    else {
                        sendMicOperation(getSelfUserId(), getUserStreamId(), 0, 2, new MicManagerOccupiedMicPublishCallback(this));
                    }
                }
                break;
            case 15:
                this.roomActivity.getVideoManager().startPublish();
                break;
            case 16:
                // Clearing CanPublish means that after 16, then 13, then 14, the mic must be
                // claimed again before state 15.
                this.stateMachine.edit().put("CanPublish", false).apply();
                this.roomActivity.getVideoManager().stopPlay();
                break;
            case 20:
                this.roomActivity.getVideoManager().stopPlay();
                break;
            case 22:
                // A known index jumps straight to 23. Otherwise mic 0 is requested and
                // wait_mic_state is armed.
                if (index != -1)
                    this.stateMachine.edit().commitWithState(23);
                else
                    requestMicState(0);
                break;
            case 23:
                this.roomActivity.getVideoManager().startPlay();
                boolean isWifi = NetStateCheck.isWifi();
                // This local comes from the isInTraffic setting, not from the onlyWifiPlay field.
                // The toast shows only when the connection is not Wi-Fi.
                boolean onlyWifiPlay = Session.getInstance().getUser().getSettings().isInTraffic();
                if (!isWifi && onlyWifiPlay) {
                    Toast.showToast(R.string.room_008);
                }
                break;
            case 24:
                this.roomActivity.getVideoManager().stopPlay();
                break;
            default:
                break;
        }
    }

    private void requestCameraPermission() {
        RuntimePermissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, null, new MicManagerPermissionCallback(this));
    }

    private long getSelfUserId() {
        return Session.getInstance().getUser().getUid();
    }

    /**
     * Acts only when the network type is 0 or more, someone holds the mic and this client is not
     * on it. Type 1 dismisses the dialog. Any other type with onlyWifiPlay stops play and shows a
     * single dialog. Every other case dismisses any open dialog.
     */
    final void updateNetworkAlert() {
        int networkType = NetStateCheck.getNetworkType();
        if (networkType >= 0 && this.micState != null && this.micState.micUserId != 0 && this.micMode != 1) {
            if (networkType == 1 && this.alertDialog != null) {
                this.alertDialog.dismiss();
                this.alertDialog = null;
            } else if (networkType != 1 && this.onlyWifiPlay) {
                this.roomActivity.getVideoManager().stopPlay();
                if (this.alertDialog == null) {
                    this.alertDialog = new AlertDialog();
                    this.alertDialog.setTitleRes(R.string.room_009).setMessageRes(R.string.room_010)
                            .setLabelResIds(Integer.valueOf(R.string.cancel), Integer.valueOf(R.string.room_003))
                            .setOnButtonClickListener(new MicManagerNetworkAlertDialogListener(this)).showDefault();
                }
            }
        } else if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
    }

    private String getUserStreamId() {
        // Returns the nickname from userInfo when set, otherwise the session nickname. Requests
        // send it as their reason.
        return this.userInfo != null && this.userInfo.nick != null && this.userInfo.nick.nickname != null ? this.userInfo.nick.nickname.toString() : Session.getInstance().getUser().getNickName();
    }

    private void requestMicState(int mic) {
        // Sends only while connected, so nothing is armed when offline.
        if (this.userServer.isConnected()) {
            RlspiSvrPckMicStateRequest request = new RlspiSvrPckMicStateRequest();
            request.micIndexes = new short[1];
            request.micIndexes[0] = (short) mic;
            // The timeout is armed before sending, so a response that arrives at once finds it and
            // cancels it.
            waitMicState(mic);
            this.userServer.sendWithSerial(request);
        }
    }

    private void waitMicState(final int mic) {
        synchronized (this.timeoutHandler) {
            // A 5-second wait carrying the mic index. updateMicState cancels it on any non-null
            // state.
            this.timeoutHandler.postTimeout("wait_mic_state", 5.0F, new MicManagerWaitMicStateTimeoutTask(this, mic));
        }
    }

    private void requestMicOrder(long userId) {
        synchronized (this.micSequence) {
            // With id 0 the whole list is asked for again, so the local copy is emptied first.
            if (userId == 0L) {
                this.micSequence.clear();
            }
            this.orderId = userId;
            LmscSvrPckMicOrderRequest request = new LmscSvrPckMicOrderRequest();
            this.orderSeq = 0;
            request.orderType = (short) this.orderSeq;
            request.userId = userId;
            request.roomId = this.roomActivity.getRoomId();
            request.micId = 0L;
            // The serial is stored under the list lock before sending, so handleMicOrderResponse
            // can match the reply.
            this.orderRequestId = this.userServer.nextSerial();
            this.userServer.send(request, this.orderRequestId);
        }
    }

    private boolean sendMicRequestOperation(long roomId, String targetUserId, int mic, int operation,
                                            MicOperationCallback callback) {
        boolean result = false;
        if (this.operationType == 0) {
            // Records the key (roomId, 2, operation) before sending, so the 306 response can be
            // matched.
            startMicOperation(roomId, 2, operation, callback);
            MrsSvrPckMicRequestOperationRequest request = new MrsSvrPckMicRequestOperationRequest();
            request.operationFlags = mic;
            request.micIndex = (byte) operation;
            request.requestId = roomId;
            request.operation = 0;
            request.targetUserId = 0L;
            request.reason = getUserStreamId();
            request.remark = targetUserId;
            this.userServer.sendWithSerial(request);
            result = true;
        }
        return result;
    }

    private boolean sendMicOperation(long roomId, String strUserId, int mic, int operation,
                                     MicOperationCallback callback) {
        boolean result = false;
        if (this.operationType == 0 && this.userInfo != null) {
            // Records the key (roomId, 1, operation). Example: cancelMic on holder 42 records (42,
            // 1, 1), so only a 304 with roomId 42 and micIndex 1 completes it.
            startMicOperation(roomId, 1, operation, callback);
            MrsSvrPckMicOperationRequest request = new MrsSvrPckMicOperationRequest();
            request.operationFlags = mic;
            request.micIndex = (byte) operation;
            request.roomId = roomId;
            request.operation = 0;
            request.targetUserId = 0L;
            request.reason = getUserStreamId();
            request.remark = strUserId;
            this.userServer.sendWithSerial(request);
            result = true;
        }
        return result;
    }

    private boolean sendMicRequest(int operation, int type, MicOperationCallback callback) {
        boolean result = false;
        if (this.operationType == 0 && this.userInfo != null) {
            // Records the key (own uid, 3, type). The 308 response supplies its micState as the
            // matching value.
            startMicOperation(getSelfUserId(), 3, type, callback);
            MrsSvrPckMicRequestRequest request = new MrsSvrPckMicRequestRequest();
            request.roomId = operation;
            request.micType = (byte) type;
            request.userId = 0;
            this.userServer.sendWithSerial(request);
            result = true;
        }
        return result;
    }

    private void sendSetUpDownMic() {
        // The pending up-mic state is cleared before stepping down, so a later server state is not
        // overridden by it.
        resetPendingMicState();
        MaSvrPckC2SSetUpDownMicId setUpDownMicId = new MaSvrPckC2SSetUpDownMicId();
        setUpDownMicId.roomId = this.roomActivity.getRoomId();
        setUpDownMicId.micId = getSelfUserId();
        this.userServer.sendWithSerial(setUpDownMicId);
    }

    /**
     * Holding timeoutHandler makes the key and the 10-second mic_operation timeout appear together
     * to finishMicOperation. The progress dialog shows only when a callback is given.
     */
    private void startMicOperation(long userId, int type, int mic, MicOperationCallback callback) {
        synchronized (this.timeoutHandler) {
            this.operationUserId = userId;
            this.operationType = type;
            this.operationParam = mic;
            this.operationCallback = callback;
            if (callback != null) this.progressDialog.showDialog();
            this.timeoutHandler.postTimeout("mic_operation", 10.0F, new MicManagerOperationTimeoutTask(this));
        }
    }

    private void finishMicOperation(final int result, final long userId, final int type, final int mic) {
        // A successful request of type 3 with value 0 marks the mic on before the thread check.
        if (3 == type && mic == 0 && result == 0)
            setMicOn(true);
        // Off the main thread, the result is posted to GlobalThreadQueue as a task. On the main
        // thread it is handled under the timeoutHandler lock.
        if (Looper.getMainLooper() != Looper.myLooper())
            GlobalThreadQueue.getInstance().post(new MicManagerFinishOperationTask(this, result, userId, type, mic));
        else
            synchronized (this.timeoutHandler) {
                // only the pending operation is completed
                if (this.operationType == type && this.operationParam == mic && this.operationUserId == userId) {
                    this.operationType = 0;
                    this.timeoutHandler.cancel("mic_operation");
                    if (this.operationCallback != null) {
                        // Result 0 is success. Any other code becomes onError(2, message), with
                        // the message looked up in the "rls" table.
                        if (result == 0) this.operationCallback.onSuccess();
                        else {
                            this.operationCallback.onError(2, ErrorMessage.getMessage("rls", result));
                        }
                    }
                    // The dialog is dismissed and the callback released only for the matching
                    // operation. Unrelated responses leave both in place.
                    this.progressDialog.dismissSafely();
                    this.operationCallback = null;
                }
            }
    }

    private void sendRoomConfigRequest() {
        RrdcSvrPckRoomConfigRequest request = new RrdcSvrPckRoomConfigRequest();
        // A fresh serial is used both as gameId and as the send serial. Only config id 16 is
        // requested.
        request.gameId = this.userServer.nextSerial();
        request.resultCode = 1;
        request.transactionId = Session.getInstance().getUser().getUid();
        request.roomKey = this.roomActivity.getRoomId();
        request.roomId = this.roomActivity.getRoomId();
        request.configIds = new int[1];
        request.configIds[0] = 16;
        if (this.roomActivity.getUserServer() != null) {
            this.roomActivity.getUserServer().send(request, request.gameId);
        }
    }

    /**
     * The package classes this receiver is registered for. A package type must be listed here to
     * reach onDataArrived.
     */
    @Override
    public List<Class<? extends PackageModel>> getPackageClasses(Server server) {
        List<Class<? extends PackageModel>> packages = new ArrayList<>();
        packages.add(UserSvrPckLoginRoomResponse.class);
        packages.add(RlspiSvrPckMicStateResponse.class);
        packages.add(RlsSvrPckMicManageResponse.class);
        packages.add(RlspiSvrPckGetRoomMicTypeMapResponse.class);
        packages.add(MrsSvrPckMicStateManageResponse.class);
        packages.add(MrsSvrPckMicOperationResponse.class);
        packages.add(MrsSvrPckMicRequestOperationResponse.class);
        packages.add(MrsSvrPckMicRequestResponse.class);
        packages.add(MrsSvrMicRequestNotify.class);
        packages.add(RlspiSvrPckMicStateChangeNotify.class);
        packages.add(RrdcSvrPckRoomConfigResponse.class);
        packages.add(RlsSvrPckUserNotify.class);
        packages.add(LmscSvrPckMicOrderResponse.class);
        packages.add(LmsSvrPckMicStateResponse.class);
        packages.add(McnSvrPckMessageCacheNotify.class);
        packages.add(MaSvrPckC2SMicChgId.class);
        packages.add(MaSvrPckS2CAliveAsk.class);
        packages.add(MaSvrPckS2CSetUpDownMicId.class);
        packages.add(MaSvrPckS2CSetUpUpMicId.class);

        return packages;
    }

    @Override
    public void onDetached(Server server) {
    }

    @Override
    public boolean onConnected(Server server) {
        return false;
    }

    /**
     * Losing the server clears LoginRoom, so states 21 and 11 wait for the next login response.
     */
    @Override
    public boolean onInvalidated(Server server, int error) {
        this.stateMachine.edit().put("LoginRoom", false).apply();
        return false;
    }

    @Override
    public boolean onClosed(Server server) {
        this.stateMachine.edit().put("LoginRoom", false).apply();
        return false;
    }

    /**
     * Handles a successful login (108) and forwarded packages (115), routed by their inner server
     * type. It returns false in every case.
     */
    @Override
    public boolean onDataArrived(Server server, PackageModel pack) {
        switch (pack.getPackageType()) {
            case 108:
                if (((UserSvrPckLoginRoomResponse) pack).resultCode == 0) {
                    // After login it asks for the mic state and the full order list, and reports
                    // foreground state 0 if the activity is showing.
                    this.stateMachine.edit().put("LoginRoom", true).apply();
                    sendMicStateRequest();
                    requestMicOrder(0L);
                    if (MicManager.this.roomActivity != null && MicManager.this.roomActivity.isActivityResumed()) {
                        MicManager.this.sendSelfState(false);
                    }
                }
                break;
            case 115:
                UserSvrPckForward forward = (UserSvrPckForward) pack;
                if (forward.innerPackage != null) {
                    switch (forward.innerPackage.getServerType()) {
                        case 202:
                            dispatchRoomConfig(((UserSvrPckForward) pack).innerPackage);
                            break;
                        case 701:
                            dispatchCacheMessage(((UserSvrPckForward) pack).innerPackage);
                            break;
                        case 1201:
                            dispatchMicState(((UserSvrPckForward) pack).innerPackage);
                            break;
                        case 1303:
                            dispatchMicNotify(((UserSvrPckForward) pack).innerPackage);
                            break;
                        case 1320:
                            dispatchMicOperation(((UserSvrPckForward) pack).innerPackage);
                            break;
                        case 1322:
                            // The forward's sessionId is passed as the request id so order replies
                            // can be matched to orderRequestId.
                            dispatchMicOrder(((UserSvrPckForward) pack).innerPackage, forward.sessionId);
                            break;
                        case 1324:
                            dispatchMicCommand(((UserSvrPckForward) pack).innerPackage);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void dispatchMicState(PackageModel innerPack) {
        switch (innerPack.getPackageType()) {
            case 126:
                // requestMicState asks for a single index, so only the first returned state is
                // used.
                LinkedList<RlspiSvrMicState> micStates = ((RlspiSvrPckMicStateResponse) innerPack).micStates;
                if (micStates != null && micStates.size() > 0) {
                    updateMicState(micStates.get(0));
                }
                break;
            case 314:
                updateMicState(((RlspiSvrPckMicStateChangeNotify) innerPack).micState);
                break;
            default:
                break;
        }
    }

    private void dispatchMicNotify(PackageModel innerPack) {
        switch (innerPack.getPackageType()) {
            case 327:
                handleUserNotify((RlsSvrPckUserNotify) innerPack);
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized on the manager. It cancels wait_mic_state, picks the state, brings micMode in
     * line with the holder, records MicUserId and MicIndex, and posts Event 5 when the holder
     * changes.
     */
    private synchronized void updateMicState(RlspiSvrMicState rlspiSvrMicState) {
        if (rlspiSvrMicState != null) {
            synchronized (this.timeoutHandler) {
                this.timeoutHandler.cancel("wait_mic_state");
            }
            RlspiSvrMicState oldMicState = this.micState;
            // a pending up-mic state wins until it expires
            if (pendingMicState != null && pendingMicState.sessionId > System.currentTimeMillis()) {
                micState = new RlspiSvrMicState(); // a copy: resetting the pending state must not change it
                micState.micUserId = pendingMicState.micUserId;
                micState.roomId = pendingMicState.roomId;
                micState.micIndex = pendingMicState.micIndex;
            } else {
                // With no unexpired pending state, the server's object itself becomes micState.
                this.micState = rlspiSvrMicState;
            }
            if (this.micState.micUserId != 0) {
                // An occupied mic may need the network alert, so that check is posted to
                // GlobalThreadQueue.
                GlobalThreadQueue.getInstance().post(new MicManagerNetworkAlertTask(this));
            }
            // Off mic with own uid as holder enters mode 1. On mic with another holder leaves it.
            // Off mic with another holder asks for the room config.
            if (this.micMode == 0) {
                if (this.micState.micUserId == getSelfUserId()) {
                    setMicMode(1);
                } else {
                    sendRoomConfigRequest();
                }
            } else if (this.micState.micUserId != getSelfUserId()) {
                setMicMode(0);
            }
            // An empty mic also triggers a room config request.
            if (this.micState.micUserId == 0L) {
                sendRoomConfigRequest();
            }
            this.stateMachine.edit().put("MicUserId", this.micState.micUserId).put("MicIndex", this.micState.micIndex).apply();
            Logger.t("MicManager")
                    .d("麦状态变化广播,麦上用户 %d", new Object[]{micState.micUserId});
            if (oldMicState == null || oldMicState.micUserId != this.micState.micUserId)
                EventBus.getDefault().post(new Event(5, this.micState.micUserId));
        }
    }

    private void dispatchMicOperation(PackageModel innerPack) {
        switch (innerPack.getPackageType()) {
            case 308:
                MrsSvrPckMicRequestResponse requestPack = (MrsSvrPckMicRequestResponse) innerPack;
                // Each response finishes the operation type its sender recorded: 308 finishes type
                // 3, 304 type 1 and 306 type 2.
                finishMicOperation(requestPack.applyStatus, getSelfUserId(), 3, requestPack.micState);
                break;
            case 304:
                MrsSvrPckMicOperationResponse operationPack = (MrsSvrPckMicOperationResponse) innerPack;
                finishMicOperation(operationPack.resultCode, operationPack.roomId, 1, operationPack.micIndex);
                break;
            case 306:
                MrsSvrPckMicRequestOperationResponse operationResponse = (MrsSvrPckMicRequestOperationResponse) innerPack;
                finishMicOperation(operationResponse.resultCode, operationResponse.requestId, 2, operationResponse.micIndex);
                break;
            case 302:
                MrsSvrPckMicStateManageResponse response = (MrsSvrPckMicStateManageResponse) innerPack;
                break;
            case 309:
                // A mic request from another user is shown as a MicRequestDialog, built on
                // GlobalThreadQueue from the applicant's id, capacity and nick.
                final MrsSvrMicRequestNotify request = (MrsSvrMicRequestNotify) innerPack;
                GlobalThreadQueue.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo applicant = new UserInfo(request.applicantId, request.capacityInfo, request.applicantNick);
                        new MicRequestDialog().setRequest(roomActivity, applicant, request.micIndex).showDefault();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void dispatchMicOrder(PackageModel innerPack, long requestId) {
        switch (innerPack.getPackageType()) {
            case 205:
                LmsSvrPckMicStateResponse micStateResponse = (LmsSvrPckMicStateResponse) innerPack;
                // Mic on is set only when the result code is 0. setMicOn posts Event 1 only on a
                // change.
                setMicOn(micStateResponse.resultCode == 0);
                break;
            case 202:
                handleMicOrderResponse((LmscSvrPckMicOrderResponse) innerPack, requestId);
                break;
            default:
                break;
        }
    }

    /**
     * Accepts only replies whose status equals orderSeq, whose payTime equals orderId and whose
     * request id equals orderRequestId. Items can arrive over several replies. A reply with
     * itemCount 0 ends the round.
     */
    private void handleMicOrderResponse(LmscSvrPckMicOrderResponse response, long requestId) {
        if (response.status == this.orderSeq && response.payTime == this.orderId) {
            synchronized (this.micSequence) {
                if (orderRequestId != requestId) {
                    return;
                }
            }
            // The "mic_list_request" timeout is cancelled at this point.
            this.timeoutHandler.cancel("mic_list_request");
            int resultCode = response.resultCode;
            switch (resultCode) {
                case 0:
                    if (response.itemCount > 0) {
                        int count = response.items.size();
                        synchronized (this.micSequence) {
                            // Example: the list holds 8, a full-list reply brings 5 and flags is
                            // 10. Since 13 > 10, the list is cleared before the 5 are added.
                            if (this.micSequence.size() + count > response.flags && response.payTime == 0L) {
                                this.micSequence.clear();
                            }
                            for (int i = 0; i < count; i++) {
                                // payTime 0 marks a full list, which is appended. Otherwise each
                                // item is a change: paid items are updated or added, and others
                                // are removed.
                                if (response.payTime == 0L)
                                    this.micSequence.add(toMicSequenceUser(response.items.get(i)));
                                else {
                                    LmscSvrMicOrderItem item = response.items.get(i);
                                    if (item.isPaid) updateMicSequenceUser(item);
                                    else removeMicSequenceUser(item.itemId);
                                }
                            }
                        }
                    }
                    if (response.itemCount == 0) {
                        // createTime becomes the cursor for the next change request. Change rounds
                        // are re-sorted before Event 2 is posted.
                        this.orderId = response.createTime;
                        if (response.payTime != 0L) sortMicSequence();
                        EventBus.getDefault().post(new Event(2));
                    }
                    break;
                case 3:
                    // Result 3 restarts with a full-list request.
                    requestMicOrder(0L);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a waiting-list entry from an order item. The entry is always marked valid.
     */
    private MicSequenceUserInfo toMicSequenceUser(LmscSvrMicOrderItem item) {
        MicSequenceUserInfo user = new MicSequenceUserInfo();
        user.nick.nickname = item.itemName;
        user.userId = item.itemId;
        user.quantity = item.quantity;
        user.discount = item.discount;
        user.valid = true;
        return user;
    }

    /**
     * Removes only the first entry with this id. Callers hold the list lock.
     */
    private void removeMicSequenceUser(long id) {
        int count = this.micSequence.size();
        for (int i = 0; i < count; i++) {
            MicSequenceUserInfo user = this.micSequence.get(i);
            if (user.userId == id) {
                this.micSequence.remove(i);
                break;
            }
        }
    }

    /**
     * Updates the first entry with this item's id in place, or appends a new entry when there is
     * none.
     */
    private void updateMicSequenceUser(LmscSvrMicOrderItem item) {
        boolean find = false;
        int count = this.micSequence.size();
        for (int i = 0; i < count; i++) {
            MicSequenceUserInfo user = this.micSequence.get(i);
            if (user.userId == item.itemId) {
                find = true;
                user.nick.nickname = item.itemName;
                user.userId = item.itemId;
                user.quantity = item.quantity;
                user.discount = item.discount;
                break;
            }
        }
        if (!find)
            this.micSequence.add(toMicSequenceUser(item));
    }

    private void sortMicSequence() {
        synchronized (this.micSequence) {
            Collections.sort(this.micSequence, new MicManagerSequenceComparator(this));
        }
    }

    private void dispatchRoomConfig(PackageModel innerPack) {
        switch (innerPack.getPackageType()) {
            case 131:
                RrdcSvrPckRoomConfigResponse response = (RrdcSvrPckRoomConfigResponse) innerPack;
                // A response with no configs posts the empty-config task and stops.
                if (response.roomConfigs == null) {
                    GlobalThreadQueue.getInstance().post(new MicManagerEmptyRoomConfigTask(this));
                    return;
                }
                // The notice-config task is posted once for each entry of type 16.
                for (int i = 0; i < response.roomConfigs.length; i++)
                    if (response.roomConfigs[i].configType == 16)
                        GlobalThreadQueue.getInstance().post(new MicManagerRoomNoticeConfigTask(this));
                break;
            default:
                break;
        }
    }

    private void dispatchCacheMessage(PackageModel innerPack) {
        switch (innerPack.getPackageType()) {
            case 57:
                McnSvrRootCacheMessage cacheMessage = ((McnSvrPckMessageCacheNotify) innerPack).message;
                // Only a cached PackageModel body of server type 1324 is handled, by the same
                // dispatchMicCommand used for live forwards.
                if (cacheMessage.body instanceof PackageModel)
                    switch (((PackageModel) cacheMessage.body).getServerType()) {
                        case 1324:
                            dispatchMicCommand((PackageModel) cacheMessage.body);
                            break;
                        default:
                            break;
                    }
                break;
            default:
                break;
        }
    }

    private void dispatchMicCommand(PackageModel innerPack) {
        switch (innerPack.getPackageType()) {
            case 101:
                // An alive ask is answered only when its userId equals the room id and the
                // activity is resumed. The answer carries the own uid in its timestamp field.
                if (((MaSvrPckS2CAliveAsk) innerPack).userId == this.roomActivity.getRoomId() && this.roomActivity.isActivityResumed()) {
                    MaSvrPckS2CAliveAns MaSvrPckS2CAliveAns = new MaSvrPckS2CAliveAns();
                    MaSvrPckS2CAliveAns.roomId = ((MaSvrPckS2CAliveAsk) innerPack).roomId;
                    MaSvrPckS2CAliveAns.userId = this.roomActivity.getRoomId();
                    MaSvrPckS2CAliveAns.timestamp = getSelfUserId();
                    this.userServer.sendWithSerial(MaSvrPckS2CAliveAns);
                }
                break;
            case 103:
                // An up-mic command counts only when it names this room and this user.
                if (((MaSvrPckS2CSetUpUpMicId) innerPack).roomId == this.roomActivity.getRoomId() && ((MaSvrPckS2CSetUpUpMicId) innerPack).userId == getSelfUserId()) {
                    synchronized (pendingMicState) {
                        // While the previous pending state is unexpired, repeated commands are
                        // ignored and do not extend its 20-second window.
                        if (pendingMicState.sessionId > System.currentTimeMillis()) {
                            return;
                        }
                        // The command's micId is stored as LivePrepareTime.
                        this.stateMachine.edit().put("LivePrepareTime", ((MaSvrPckS2CSetUpUpMicId) innerPack).micId).apply();
                        pendingMicState.micUserId = ((MaSvrPckS2CSetUpUpMicId) innerPack).userId;
                        pendingMicState.roomId = ((MaSvrPckS2CSetUpUpMicId) innerPack).roomId;
                        pendingMicState.micIndex = ((MaSvrPckS2CSetUpUpMicId) innerPack).action;
                        pendingMicState.volume = System.currentTimeMillis();
                        // the pending state is valid for 20 seconds
                        pendingMicState.sessionId = pendingMicState.volume + 20000L;
                        // updateMicState copies the pending values, so later resets of
                        // pendingMicState do not change micState.
                        updateMicState(pendingMicState);
                        timeoutHandler.cancel("mic_prepare");
                        // The 21-second prepare timeout ends one second after the pending state
                        // expires.
                        timeoutHandler.postTimeout("mic_prepare", 21.0f, new MicManagerPrepareTimeoutTask(this));
                    }
                }
                break;
            case 107:
                if (((MaSvrPckC2SMicChgId) innerPack).roomId == this.roomActivity.getRoomId()) {
                    // On a mic change it fetches only order changes since orderId and refreshes
                    // the mic state.
                    requestMicOrder(this.orderId);
                    sendMicStateRequest();
                }
                break;
            case 105:
                // Stopping live is handled only while this client is on mic.
                if (this.micMode == 1) {
                    roomActivity.getMicPrepareManager().startStopLive();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A zero sessionId counts as already expired, so updateMicState goes back to the server's
     * states.
     */
    private void resetPendingMicState() {
        synchronized (this.pendingMicState) {
            this.pendingMicState.micUserId = 0L;
            this.pendingMicState.roomId = 0L;
            this.pendingMicState.micIndex = 0;
            this.pendingMicState.volume = 0L;
            this.pendingMicState.sessionId = 0L;
        }
    }

    private void handleUserNotify(RlsSvrPckUserNotify innerPack) {
        switch (innerPack.type) {
            case 1:
                // Type 1 with roomId equal to the own uid sets Kicked, which the off-mic handler
                // turns into state 24.
                if (innerPack.roomId == Session.getInstance().getUser().getUid()) {
                    this.stateMachine.edit().put("Kicked", true).apply();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts Event 1, without a value, only when the flag actually changes.
     */
    private void setMicOn(boolean micOn) {
        if (micOn != this.micOn)
            EventBus.getDefault().post(new Event(1));
        this.micOn = micOn;
    }

    /**
     * Gets success, or error code 2 with a message from the "rls" error table, once per matching
     * response.
     */
    public interface MicOperationCallback {
        void onSuccess();

        void onError(int error, String message);
    }

    /**
     * Turns MicManager's keys into numbered states. Mode 1 walks 11, 13, 14, 15 and 16. Mode 0
     * walks 21 to 24. States 10 and 20 mark a mode switch. The key strings must match those
     * written in MicManager.
     */
    static class MicStateStateMachine extends StateMachine {
        private static final String MIC_MODE = "MicMode";
        private static final String MIC_INDEX = "MicIndex";
        private static final String MIC_USER_ID = "MicUserId";
        private static final String MIC_IS_STAR = "MicIsStar";
        private static final String CAN_PUBLISH = "CanPublish";
        private static final String ACTIVITY_PAUSE = "ActivityPause";
        private static final String NET_WORK_TYPE = "NetworkType";
        private static final String ONLY_WIFI_PLAY = "OnlyWifiPlay";
        private static final String KICKED = "Kicked";
        private static final String LOGIN_ROOM = "LoginRoom";

        public MicStateStateMachine(StateMachine.OnStateChangedListener listener) {
            super(listener);
        }

        /**
         * state is the requested state; getState() is the current one. A mode change first passes
         * through 10 (to mode 0) or 20 (to mode 1), then the handler for the new mode runs.
         */
        @Override
        protected void onValuesChanged(int state, JSONObject values, JSONObject lastValues, JSONObject changedValues) {
            int micMode = values.optInt(MIC_MODE, 0);
            // Nothing happens until some state has been set. attach does this by committing 21.
            if (getState() == 0 && state == 0)
                return;
            if (changedValues.has(MIC_MODE))
                if (micMode == 0) setState(10);
                else setState(20);
            if (micMode == 0) {
                handleOffMicState(state, values, lastValues, changedValues);
            } else
                handleOnMicState(state, values, lastValues, changedValues);
        }

        /**
         * Requested states 20 and 21 are taken directly. Otherwise at most one step is taken from
         * the current state, based on the stored values.
         */
        private void handleOffMicState(int state, JSONObject values, JSONObject lastValues, JSONObject changedValues) {
            switch (state) {
                case 20:
                    setState(state);
                    break;
                case 21:
                    setState(state);
                    break;
                default:
                    // Kicked moves to 24 before the other checks run.
                    if (values.optBoolean(KICKED)) setState(24);
                    long userId = values.optLong(MIC_USER_ID, 0L);
                    // When paused outside state 20, it stops at 24 unless background play is on.
                    // In both cases no further step is taken.
                    if (getState() != 20 && values.optBoolean(ACTIVITY_PAUSE, false)) {
                        if (!Session.getInstance().getUser().getSettings().isBackgroundPlay())
                            setState(24);
                        break;
                    }
                    int networkType = values.optInt(NET_WORK_TYPE);
                    boolean onlyWifiPlay = values.optBoolean(ONLY_WIFI_PLAY);
                    switch (getState()) {
                        case 21:
                            if (values.optBoolean(LOGIN_ROOM))
                                setState(22);
                            break;
                        case 22:
                            // Example: holder 5, network type 0 and OnlyWifiPlay true give 24.
                            // Network type 1, or OnlyWifiPlay false, gives 23.
                            if (userId > 0 && (networkType == 1 || !onlyWifiPlay))
                                setState(23);
                            else
                                setState(24);
                            break;
                        case 23:
                            if (userId == 0 || (networkType != 1 && onlyWifiPlay))
                                setState(24);
                            break;
                        case 24:
                            if (userId > 0 && (networkType == 1 || !onlyWifiPlay))
                                setState(23);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }

        /**
         * A requested 10 is taken directly. A requested 11 is taken unless already at 14 or 15,
         * and then one step is evaluated from the current state.
         */
        private void handleOnMicState(int state, JSONObject values, JSONObject lastValues, JSONObject changedValues) {
            switch (state) {
                case 10:
                    setState(state);
                    break;
                case 11:
                    if (getState() != 14 && getState() != 15)
                        setState(state);
                    // falls through
                default:
                    int mic = values.optInt(MIC_INDEX, -1);
                    boolean isStar = values.optBoolean(MIC_IS_STAR, false);
                    boolean canPublish = values.optBoolean(CAN_PUBLISH, false);
                    // Pausing in any state from 11 to 17 goes to 16, which stops publishing.
                    if (getState() <= 17 && getState() > 10 && values.optBoolean(ACTIVITY_PAUSE, false)) {
                        setState(16);
                    } else {
                        switch (getState()) {
                            case 11:
                                if (values.optBoolean(LOGIN_ROOM))
                                    setState(13);
                                break;
                            case 13:
                                // Needs a known mic index and star rights before claiming the mic
                                // in 14.
                                if (mic >= 0 && isStar)
                                    setState(14);
                                break;
                            case 14:
                                if (canPublish) setState(15);
                                break;
                            case 15:
                                // Losing star rights or CanPublish stops publishing. Regaining
                                // star rights in 16 starts again from 13.
                                if (!isStar || !canPublish)
                                    setState(16);
                                break;
                            case 16:
                                if (isStar) setState(13);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * EventBus codes posted by MicManager: 1 mic on changed, 2 waiting list ready, 3 publish
     * preparing, 4 left publishing, 5 holder changed (arg1 is the holder id), 6 mode changed (arg1
     * is the mode).
     */
    public static class Event extends EventBusEvent {
        public Event(int what) {
            super(what);
        }

        public Event(int what, int arg1) {
            super(what, arg1);
        }

        public Event(int what, long arg1) {
            super(what, arg1);
        }
    }
}
