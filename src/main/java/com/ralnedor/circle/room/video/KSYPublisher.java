/*
 * Publishes the room's camera stream through the KSYStreamer library, driven by a
 * PublishStateMachine whose values isPublish, isConnect, isCreated and publishKey are set from
 * three sides: caller methods such as startPreviewAndStreamer and stopPublish, streamer status
 * codes in onStatus, and server packages in onPackage. onStateChanged acts on the state the
 * machine settles on: state 2 requests a publish key from the server, state 3 streams to that key,
 * state 4 stops the stream, and state 0 releases the streamer and preview. attach must run before
 * the other methods, since it creates the timeout handler and state machine they use.
 */
package com.ralnedor.circle.room.video;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ksy.recordlib.service.core.KSYStreamer;
import com.ksy.recordlib.service.core.KSYStreamerConfig;
import com.ksy.recordlib.service.stats.OnLogEventListener;
import com.ksy.recordlib.service.streamer.OnStatusListener;
import com.ksy.recordlib.service.view.CameraGLSurfaceView;
import com.orhanobut.logger.Logger;
import com.ralnedor.circle.R;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomRunningParamsChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomRunningParamsRequest;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomRunningParamsResponse;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomResponse;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.room.manager.IManager;
import com.ralnedor.circle.room.manager.MicPrepareManager;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.UserServer;
import com.ralnedor.circle.widget.AlertDialogFactory;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.StateMachine;
import com.ralnedor.foundation.utils.TimeoutHandler;
import com.ralnedor.tcp.PackageModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class KSYPublisher extends IPublisher implements OnLogEventListener, OnStatusListener, StateMachine.OnStateChangedListener {
    /**
     * Holds two named timeouts: "getPublishKey" re-sends the key request until a valid key
     * arrives, and "StartAndStop" defers updateStream calls that come too soon after the previous
     * one.
     */
    private TimeoutHandler timeoutHandler;
    private UserServer userServer;
    RoomActivity roomActivity;
    KSYStreamer streamer;
    private CameraGLSurfaceView cameraView;
    private ViewGroup parentView;
    private RelativeLayout previewContainer;
    private PublishStateMachine publishStateMachine;
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    /**
     * Time of the last 3001 status toast, used to show that toast at most once per 10000 ms.
     */
    private long lastToastTime;
    /**
     * Time updateStream last started or stopped the stream; calls less than 3 whole seconds after
     * it are deferred.
     */
    private long lastStartTime;

    public KSYPublisher(RoomActivity activity) {
        this.roomActivity = activity;
    }

    /**
     * Resets both enable flags and builds a fresh state machine with every value cleared, so a
     * re-attach starts with no publish request, no connection, no created stream and the empty
     * key.
     */
    @Override
    public IManager attach(RoomActivity roomActivity, ViewGroup previewContainer, final int culture) {
        this.roomActivity = roomActivity;
        parentView = previewContainer;
        this.userServer = roomActivity.getUserServer();
        timeoutHandler = new TimeoutHandler();
        audioEnabled = true;
        videoEnabled = true;
        publishStateMachine = new PublishStateMachine(this);
        publishStateMachine.edit()
                .put("isPublish", false)
                .put("isConnect", false)
                .put("isCreated", false)
                .put("publishKey", KSYKey.EMPTY)
                .apply();
        return this;
    }

    /**
     * Cancels pending timeouts and tears down the streamer and preview directly, without moving
     * the state machine.
     */
    @Override
    public void stop() {
        if (timeoutHandler != null) {
            timeoutHandler.cancelAll();
        }
        releaseStreamer();
    }

    /**
     * Builds the preview views and the streamer only when each is null, then commits isPublish
     * with a requested state of 1, which the machine takes only from state 0.
     */
    @Override
    public void startPreviewAndStreamer() {
        roomActivity.getLiveStatusManager().showState(0);
        if (null == cameraView) {
            FrameLayout.LayoutParams lytp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewContainer = new RelativeLayout(parentView.getContext());
            parentView.addView(previewContainer, 0, lytp1);
            cameraView = new CameraGLSurfaceView(parentView.getContext(), null);
            cameraView.setBackgroundColor(Color.TRANSPARENT);
            // Preview width is 0.5625 of the full height including the virtual key bar, e.g. a
            // 1920 px height gives a 1080 px wide view.
            int height = roomActivity.getAppHeight() + roomActivity.getVirtualKeyHeight();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (height * 0.5625), height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            previewContainer.addView(cameraView, layoutParams);
            // The callback ignores results that arrive after releaseStreamer has cleared the
            // streamer; otherwise true cancels the mic and false posts event 3.
            roomActivity.getMicPrepareManager().startPrepare(new MicPrepareManager.PrepareCallback() {
                public void onResult(boolean z) {
                    if (streamer == null) {
                        return;
                    }
                    if (z) {
                        roomActivity.getMicManager().cancelMic(null);
                    } else {
                        EventBus.getDefault().post(new RoomActivity.Event(3));
                    }
                }
            });
        }

        if (streamer == null) {
            streamer = new KSYStreamer(roomActivity);
            // The URL starts empty; the real target is set later by updateStream through
            // updateUrl.
            streamer.setConfig(buildConfig("").build());
            streamer.setDisplayPreview(cameraView);
            streamer.setOnStatusListener(this);
            streamer.setOnLogListener(this);
            streamer.enableDebugLog(true);
            streamer.setBeautyFilter(19);
            streamer.toggleTorch(false);
            boolean bool = false;
            if (roomActivity.getPublishSettings() != null) {
                bool = roomActivity.getPublishSettings().isCameraSwitched();
            }
            if (bool) {
                streamer.switchCamera();
            }
            // Matches the new streamer's pause state to the activity, since it may be created
            // while the activity is not resumed.
            if (roomActivity.isActivityResumed()) {
                streamer.onResume();
            } else {
                streamer.onPause();
            }
        }
        publishStateMachine.edit().put("isPublish", true).commitWithState(1);
    }

    @Override
    public boolean start(boolean setVideoDisabled, boolean setAudioDisabled) {
        startPreviewAndStreamer();
        audioEnabled = setAudioDisabled;
        videoEnabled = setVideoDisabled;

        // Clearing the key forces a new request, and taking isConnect from the login state lets an
        // already logged-in session move from state 1 to 2 at once.
        publishStateMachine.edit().put("publishKey", KSYKey.EMPTY).put("isConnect", userServer.isLoggedIn()).apply();
        return true;
    }

    /**
     * Clearing isPublish makes any re-evaluation through the machine's default branch fall to
     * state 0, which releases the streamer.
     */
    @Override
    public void stopPublish() {
        publishStateMachine.edit().put("isPublish", false).put("publishKey", KSYKey.EMPTY).apply();
    }

    @Override
    public void switchCamera() {
        if (streamer != null) {
            streamer.switchCamera();
        }
    }

    /**
     * 19 and 0 are the filter values used for on and off; 19 is also set when the streamer is
     * created.
     */
    @Override
    public void setBeautyEnabled(boolean enable) {
        if (streamer != null) {
            if (enable) {
                streamer.setBeautyFilter(19);
            } else {
                streamer.setBeautyFilter(0);
            }
        }
    }

    @Override
    public void resume() {
        if (streamer != null) {
            streamer.onResume();
        }
    }

    @Override
    public void pause() {
        if (streamer != null) {
            streamer.onPause();
        }
    }

    /**
     * Fixed stream settings: 15 fps, average video bitrate between 200 and 800 starting at 500,
     * audio bitrate 48 at 44100 Hz, software encoding and a key frame every 2 seconds.
     */
    private KSYStreamerConfig.Builder buildConfig(String url) {
        KSYStreamerConfig.Builder builder = new KSYStreamerConfig.Builder();
        builder.setmUrl(url);
        builder.setFrameRate(15);
        builder.setMaxAverageVideoBitrate(800);
        builder.setMinAverageVideoBitrate(200);
        builder.setInitAverageVideoBitrate(500);
        builder.setAudioBitrate(48);
        builder.setVideoResolution(0);
        builder.setEncodeMethod(KSYStreamerConfig.ENCODE_METHOD.SOFTWARE);
        // the signature is computed but its result is not used
        md5("YOUR_STREAM_KEY" + String.valueOf(System.currentTimeMillis() / 1000));

        builder.setSampleAudioRateInHz(44100);
        builder.setEnableStreamStatModule(true);
        builder.setFrontCameraMirror(true);
        builder.setDefaultLandscape(false);
        builder.setManualFocus(false);
        builder.setIFrameIntervalSec(2);
        return builder;
    }

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte; a masked byte below 0x10
     * gets a leading zero, so 0x0A becomes "0a" rather than "a". The input bytes use the platform
     * default charset.
     */
    private String md5(String s) {
        byte[] mds;
        try {
            mds = MessageDigest.getInstance("MD5").digest(s.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
        StringBuilder hexString = new StringBuilder(mds.length * 2);
        for (byte aMds : mds) {
            if ((aMds & 0xFF) < 0x10) hexString.append("0");
            hexString.append(Integer.toHexString(aMds & 0xFF));
        }
        return hexString.toString();
    }

    /**
     * Stops, pauses and destroys the streamer in that order, then nulls it so every guarded
     * streamer call is skipped until startPreviewAndStreamer makes a new one; nulling cameraView
     * makes that call rebuild the preview views too.
     */
    private void releaseStreamer() {
        if (streamer != null) {
            streamer.stopStream();
            streamer.onPause();
            streamer.onDestroy();
            streamer = null;
        }
        if (previewContainer != null) {
            previewContainer.removeAllViews();
            parentView.removeView(previewContainer);
            cameraView = null;
        }
    }

    /**
     * Dialogs are posted through GlobalThreadQueue rather than shown directly from the status
     * callback.
     */
    private void showRetryDialog() {
        GlobalThreadQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AlertDialogFactory.createOkDialog(R.string.room_041, R.string.room_042).showDefault();
            }
        });
    }

    private void showFailDialog() {
        GlobalThreadQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AlertDialogFactory.createOkDialog(R.string.room_065, R.string.room_066).showDefault();
            }
        });
    }

    @Override
    public void onStateChanged(StateMachine machine, int currentState, int previousState, JSONObject values, JSONObject previousValues, JSONObject changedValues) {
        // Falls back to the empty key so the logging and toString calls below never dereference
        // null.
        KSYKey publishKey = (KSYKey) values.opt("publishKey");
        if (publishKey == null) {
            publishKey = KSYKey.EMPTY;
        }
        switch (currentState) {
            case 0: {
                Logger.d("PublishStatus_Stop");
                roomActivity.getLiveStatusManager().showState(0);
                // Leaving publishing cancels both the key retry and any deferred stream update
                // before the streamer is released.
                timeoutHandler.cancelAll();
                // isCreated is cleared only when a streamer existed, so the next streamer must
                // report 1000 again before the machine can reach state 3.
                if (streamer != null) {
                    publishStateMachine.edit().put("isCreated", false).apply();
                }
                releaseStreamer();
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                Logger.d("PublishStatus_Requesting");
                roomActivity.getLiveStatusManager().showState(3);
                // The request keeps retrying on its timeout until a valid key cancels it.
                requestPublishKey();
                break;
            }
            case 3: {
                Logger.d("PublishStatus_Publishing:%s", publishKey.toString());
                updateStream(publishKey.toString());
                break;
            }
            case 4: {
                Logger.d("PublishStatus_Interrupt");
                // A null key makes updateStream stop the stream, with the same 3-second spacing as
                // a start.
                updateStream((String) null);
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onStatus(int what, int arg1, int arg2, String msg) {
        switch (what) {
            case -2001:
                roomActivity.getMicManager().cancelMic(null);
                showRetryDialog();
                break;
            case -1008:
                roomActivity.getMicManager().cancelMic(null);
                showFailDialog();
                break;
            case -2002:
                roomActivity.getMicManager().cancelMic(null);
                showRetryDialog();
                break;
            case 0:
                GlobalThreadQueue.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        roomActivity.getLiveStatusManager().showState(0);
                    }
                });
                Log.d("KSY", "KSYVIDEO_OPEN_STREAM_SUCC");
                break;
            case 1000:
                // Creation is one of the two conditions, with a valid key, for moving from state 2
                // to 3.
                publishStateMachine.edit().put("isCreated", true).apply();
                break;
            case 3001:
                // With the last toast at 0 ms, a 3001 at 8000 ms shows nothing and one at 12000 ms
                // shows the toast again.
                if (System.currentTimeMillis() - lastToastTime > 10000) {
                    Toast.showToast(R.string.room_039);
                    lastToastTime = System.currentTimeMillis();
                }
                break;
            case 3002:
            case 3003:
                break;
            case -1001:
                Log.d("KSY", "KSYVIDEO_AUTH_ERROR");
                break;
            case -1002:
                Log.d("KSY", "KSYVIDEO_ENCODED_FRAME_THRESHOLD");
                break;
            case -1003:
                Log.e("KSY", "---------KSYVIDEO_ENCODED_FRAMES_FAILED");
                break;
            // Any other code with a message clears the key and re-evaluates with a requested state
            // of 2, so a publishing machine sees no valid key and moves to state 4, stopping the
            // stream until a new key arrives.
            default: {
                if (null != msg) {
                    timeoutHandler.cancelAll();
                    publishStateMachine.edit().put("publishKey", KSYKey.EMPTY).apply();
                    publishStateMachine.edit().commitWithState(2);
                }
                break;
            }
        }
    }

    @Override
    public void onLogEvent(StringBuffer msg) {
        Log.d("KSY", "***onLogEvent : " + msg.toString());
    }

    @Override
    public List<Class<? extends PackageModel>> getHandledPackages(Server server) {
        ArrayList<Class<? extends PackageModel>> list = new ArrayList<>();
        list.add(RlspiSvrPckRoomRunningParamsResponse.class);
        list.add(RlspiSvrPckRoomRunningParamsChangeNotify.class);
        list.add(UserSvrPckLoginRoomResponse.class);
        return list;
    }

    @Override
    public void onServerStart(Server s) {

    }

    @Override
    public boolean onServerStop(Server s) {
        return false;
    }

    /**
     * Losing the connection clears isConnect, which holds the machine in state 1 or 4 instead of
     * moving on to 2.
     */
    @Override
    public boolean onServerError(Server s, int errorCode) {
        publishStateMachine.edit().put("isConnect", false).apply();
        return false;
    }

    @Override
    public boolean onServerClosed(Server s) {
        publishStateMachine.edit().put("isConnect", false).apply();
        return false;
    }

    /**
     * Login response 108 with result 0 marks the connection; forwarded packages of type 115 are
     * unwrapped and inner packages of server type 1201 go to handleRunningParams. Each path
     * returns false.
     */
    @Override
    public boolean onPackage(Server s, PackageModel model) {
        switch (model.getPackageType()) {
            case 108: {
                UserSvrPckLoginRoomResponse msg = (UserSvrPckLoginRoomResponse) model;
                if (msg.resultCode == 0) {
                    publishStateMachine.edit().put("isConnect", true).apply();
                }
                break;
            }
            case 115: {
                final UserSvrPckForward msg = (UserSvrPckForward) model;
                if (msg.innerPackage != null) {
                    switch (msg.innerPackage.getServerType()) {
                        case 1201:
                            handleRunningParams(((UserSvrPckForward) model).innerPackage);
                            break;
                    }
                }
                break;
            }
        }
        return false;
    }

    private void handleRunningParams(PackageModel model) {
        switch (model.getPackageType()) {
            case 154: {
                RlspiSvrPckRoomRunningParamsResponse response = (RlspiSvrPckRoomRunningParamsResponse) model;
                // The retry timeout is cancelled only for a valid key, so an invalid reply is
                // stored but the request is sent again when the timeout fires.
                KSYKey key = KSYKey.fromString(response.cdnKey);
                if (key.isValid()) {
                    timeoutHandler.cancel("getPublishKey");
                }
                publishStateMachine.edit().put("publishKey", key).apply();
                break;
            }
            case 322: {
                RlspiSvrPckRoomRunningParamsChangeNotify notify = (RlspiSvrPckRoomRunningParamsChangeNotify) model;
                // A changed key while in state 3 makes the machine pass through 4 and back to 3,
                // restarting the stream on the new URL.
                KSYKey key = KSYKey.fromString(notify.cdnKey);
                publishStateMachine.edit().put("publishKey", key).apply();
                break;
            }
        }
    }

    /**
     * Sends the request only when the server status is 3; otherwise nothing is sent and no retry
     * is scheduled. Each send schedules "getPublishKey" to call this method again after 6.0, so
     * requests repeat until handleRunningParams cancels it.
     */
    final void requestPublishKey() {
        if (userServer.getStatus() == 3) {
            RlspiSvrPckRoomRunningParamsRequest request = new RlspiSvrPckRoomRunningParamsRequest();
            request.paramType = 98;
            timeoutHandler.postTimeout("getPublishKey", 6.0f, new Runnable() {
                @Override
                public void run() {
                    requestPublishKey();
                }
            });
            userServer.sendWithSerial(request);
        }
    }

    private synchronized void updateStream(final String publishKey) {
        // Cancelling any pending deferred call first means only the latest key is applied.
        timeoutHandler.cancel("StartAndStop");
        // start/stop calls are spaced at least 3 seconds apart
        int elapse = (int) ((System.currentTimeMillis() - lastStartTime) / 1000);
        if (elapse >= 3) {
            if (TextUtils.isEmpty(publishKey)) {
                if (streamer != null) {
                    streamer.stopStream();
                }
            } else if (streamer != null) {
                // Before starting, the live status view is reset and the beauty filter is
                // reapplied from the publish settings.
                roomActivity.getLiveStatusManager().showState(0);
                setBeautyEnabled(roomActivity.getPublishSettings().isBeautyEnabled());
                streamer.updateUrl(publishKey);
                streamer.startStream();
            }
            // The timestamp updates on stops as well as starts, so a stop also delays the next
            // start.
            lastStartTime = System.currentTimeMillis();
        } else {
            timeoutHandler.postTimeout("StartAndStop", 3 - elapse, new Runnable() {
                @Override
                public void run() {
                    updateStream(publishKey);
                }
            });
        }
    }

    /**
     * Chooses the next state from a requested state, the current state and the stored values.
     */
    private static class PublishStateMachine extends StateMachine {
        public PublishStateMachine(OnStateChangedListener listener) {
            super(listener);
        }

        @Override
        protected void onValuesChanged(int state,
                                       JSONObject values,
                                       JSONObject oldValues,
                                       JSONObject changedValues) {
            final boolean isPublish = values.optBoolean("isPublish", false);
            final boolean isConnects = values.optBoolean("isConnect", false);
            final boolean isCreated = values.optBoolean("isCreated", false);
            KSYKey publishKey = (KSYKey) values.opt("publishKey");
            if (publishKey == null) {
                publishKey = KSYKey.EMPTY;
            }
            Logger.d("Publish-onCommit:isPublish=%b , isConnects=%b ,key=%s ,currentState=%d", isPublish, isConnects, publishKey, getState());
            // Requested state 0 is always taken, 1 only from state 0, and 4 only when not in state
            // 0; any other request re-evaluates from the current state below.
            switch (state) {
                case 0:
                    setState(state);
                    break;
                case 1:
                    if (getState() == 0) {
                        setState(state);
                    }
                    break;
                case 4:
                    if (getState() != 0) {
                        setState(state);
                    }
                    break;
                default:
                    // Without isPublish this branch always falls back to state 0.
                    if (!isPublish) {
                        setState(0);
                        break;
                    }
                    switch (getState()) {
                        case 1:
                            if (isConnects) {
                                setState(2);
                            }
                            break;
                        case 2:
                            // Both a valid key and a created stream are needed, so whichever
                            // arrives first waits for the other.
                            if (publishKey.isValid() && isCreated) {
                                setState(3);
                            }
                            break;
                        case 3:
                            if (!publishKey.isValid()) {
                                setState(4);
                                break;
                            }
                            // a changed key restarts the stream
                            if (!TextUtils.isEmpty(changedValues.optString("publishKey"))) {
                                setState(4);
                                setState(3);
                            }
                            break;
                        case 4:
                            if (isConnects) {
                                setState(2);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }


}
