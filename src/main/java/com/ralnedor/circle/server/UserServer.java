/*
 * Logs in to the user server and keeps the session alive with timers on a main-looper Handler. It
 * also wraps packages that are not user-server packages in forward packages. connect stores the
 * credentials; once the socket connects, a login request is sent. A successful login response
 * (type 102) stores the sessionId and starts two timers: a heartbeat every 30 s and a 60 s check
 * that disconnects unless a heartbeat response (106) resets it. Connected and login-failed notices
 * are posted to GlobalThreadQueue. Invalidation or close clears the login flags and both timers.
 */
package com.ralnedor.circle.server;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralnedor.circle.packages.user.UserServerPackageHead;
import com.ralnedor.circle.packages.user.UserSvrPckActivity;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRequest;
import com.ralnedor.circle.packages.user.UserSvrPckLoginResponse;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomResponse;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.TimeoutHandler;
import com.ralnedor.tcp.PackageModel;
import com.ralnedor.tcp.SocketClient;

/**
 * Handler.Callback lets handleMessage receive the heartbeat and check timer messages.
 */
public class UserServer extends Server<PackageModel> implements Handler.Callback {
    private String password;
    private long userId;
    private long clientVersion;
    private String deviceToken;

    private boolean loggedIn = false;
    private boolean roomLoggedIn = false;
    /**
     * Comes from the seqNo of a successful login response and is written into the seqNo of every
     * outgoing user-server package.
     */
    private long sessionId = 0;
    /**
     * A single heartbeat package is reused; its userId and seqNo are refreshed in connect and on
     * login.
     */
    private UserSvrPckActivity hb = new UserSvrPckActivity();
    private TimeoutHandler heartbeatTimer = new TimeoutHandler();
    private static final int HEARTBEAT_TIME = 30000;
    /**
     * Counter behind nextSerial, shared by every thread that sends.
     */
    private long serial = 0;

    private Handler handler;
    private static final int SERVER_TYPE = 1100;
    private static final int HANDLER_TIMER_HB = 100;
    private static final int HANDLER_TIMER_CHECK = 101;

    /**
     * When false, the heartbeat timer still reschedules itself but sends nothing.
     */
    private boolean heartbeatEnabled = true;

    public UserServer(String host, int port) {
        super(host, port, SERVER_TYPE);
        // The main looper means that timer messages and handleMessage always run on the main
        // thread, whichever thread builds the server.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * 连接服务器
     *
     * @param userId        待登录的用户Id
     * @param password      用于验证的密钥（token）
     * @param clientVersion 使用的版本号
     * @param deviceToken   设备token
     * @return 错误码
     */
    public int connect(long userId, String password, long clientVersion, String deviceToken) {
        // A null or empty password returns 2 at once, without storing anything or connecting.
        if (TextUtils.isEmpty(password))
            return 2;
        this.userId = userId;
        this.password = password;
        this.clientVersion = clientVersion;
        this.deviceToken = deviceToken;
        hb.userId = this.userId;
        // sessionId is 0 before any login, or still holds the last login's value; a new successful
        // login replaces it.
        hb.seqNo = sessionId;
        hb.sessionId = 0;
        hb.activityId = 0;
        hb.activityTime = 0;
        // The login request is not sent here but from socketConnectionSuccessful once the socket
        // is up.
        return client.connect();
    }

    /**
     * Synchronized so that concurrent callers get distinct values; at Long.MAX_VALUE the counter
     * resets to 0, so the next value is 1 again.
     */
    public synchronized long nextSerial() {
        if (serial == Long.MAX_VALUE)
            serial = 0;
        return ++serial;
    }

    /**
     * On success returns the serial used, otherwise the negated send status (status 5 gives -5); a
     * null model returns 13.
     */
    public long sendWithSerial(PackageModel model) {
        if (model == null) {
            return 13L;
        } else {
            long se = nextSerial();
            int status = sendForward(model, 0, model.getServerType(), se);
            return status == 0 ? se : 0L - status;
        }
    }

    /**
     * The given sessionId goes into the forward package that wraps the model, not into the model
     * itself.
     */
    public int send(PackageModel model, long sessionId) {
        if (model == null)
            return 13;
        return sendForward(model, 0, model.getServerType(), sessionId);
    }

    /**
     * Wraps the model in a UserSvrPckForward whose innerType and sessionId come from the
     * arguments; send(fw) then goes through this class's send overloads.
     */
    public int sendForward(PackageModel model, int channelId, int nextPackageType, long sessionId) {
        if (model == null)
            return 13;
        UserSvrPckForward fw = new UserSvrPckForward();
        fw.channelId = channelId;
        fw.innerType = nextPackageType;
        fw.sessionId = sessionId;
        fw.innerPackage = model;
        return send(fw);
    }

    /** Sends a user-server package as it is, any other forwarded with a new serial. */
    @Override
    public int send(PackageModel model) {
        // In the non-head case the fresh serial becomes the forward package's sessionId, as in
        // sendWithSerial, but it is not returned.
        return model instanceof UserServerPackageHead ? send((UserServerPackageHead) model) : send(model, nextSerial());
    }

    public int send(UserServerPackageHead pck) {
        if (pck == null)
            return 13;
        // Any seqNo or userId the caller set is replaced with the current session values.
        pck.seqNo = sessionId;
        pck.userId = userId;
        return super.send(pck);
    }

    @Override
    public void socketConnectionSuccessful(SocketClient worker) {
        //发送登录请求
        UserSvrPckLoginRequest req = new UserSvrPckLoginRequest();
        req.userId = userId;
        req.seqNo = 0;
        req.sessionId = 0;
        req.account = this.password;
        req.timestamp = this.clientVersion;
        req.sign = this.deviceToken;
        req.userId2 = 1;
        req.clientVersion = 0;
        req.platform = 0;
        req.deviceType = 0;
        req.token = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 0x0b};
        req.channel = 0;
        send(req);
    }

    @Override
    public void socketInvalidate(SocketClient client, int status) {
        // Clearing the flags stops heartbeat sends and makes the next 102 count as a login
        // response again. Removing the messages keeps a stale check timer from disconnecting a
        // later connection.
        loggedIn = roomLoggedIn = false;
        handler.removeMessages(HANDLER_TIMER_HB);
        handler.removeMessages(HANDLER_TIMER_CHECK);
        super.socketInvalidate(client, status);
    }

    @Override
    public void socketDataArrives(SocketClient client, PackageModel data, byte type, long sequence) {
        // A 102 is treated as a login response only while not logged in; after login, a 102 falls
        // to the last branch and is dispatched.
        int packageType = data.getPackageType();
        // 102: login response
        if (!loggedIn && packageType == 102) {
            final UserSvrPckLoginResponse response = (UserSvrPckLoginResponse) data;
            if (response.resultCode == 0) {
                sessionId = response.seqNo;
                hb.seqNo = sessionId;
                loggedIn = true;
                //启动心跳计时器
                handler.sendEmptyMessageDelayed(HANDLER_TIMER_HB, 100);
                handler.sendEmptyMessageDelayed(HANDLER_TIMER_CHECK, 60000);

                // The connected notice runs on GlobalThreadQueue rather than the socket callback
                // thread; the listener gets the first chance, as in Server.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (listeners != null) {
                            if (!listeners.onConnected(UserServer.this)) {
                                dispatcher.notifyConnected();
                            }
                        } else {
                            dispatcher.notifyConnected();
                        }
                    }
                };
                GlobalThreadQueue.getInstance().post(r);
            } else {
                if (listeners != null) {
                    // Copied into a final local so the posted runnable reports this response's
                    // code.
                    final int resultCode = response.resultCode;
                    GlobalThreadQueue.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the listeners may be replaced or set to null
                            // before the runnable runs.
                            if (listeners != null)
                                listeners.onLoginFailed(UserServer.this, resultCode);
                        }
                    });
                }
                // A failed login drops the connection; the posted failure notice may run before or
                // after this disconnect.
                this.client.disconnect();
            }
        } else if (115 == packageType) {
            // Routing uses the inner package's server and package types, but listeners and
            // receivers are given the whole forward package.
            UserSvrPckForward fw = (UserSvrPckForward) data;

            // 接收到转发包
            PackageModel innerPackage = fw.innerPackage;
            if (innerPackage != null) {
                if (listeners != null) {
                    if (!listeners.onDataArrived(this, fw)) {
                        dispatcher.dispatch(fw, innerPackage.getServerType(), innerPackage.getPackageType());
                    }
                } else {
                    dispatcher.dispatch(fw, innerPackage.getServerType(), innerPackage.getPackageType());
                }
            } else {
                // A forward package with no inner package is dispatched by its own types through
                // the base class.
                super.socketDataArrives(client, fw, type, sequence);
            }
        } else if (106 == packageType) {
            // heartbeat response: reset the connection check timer
            handler.removeMessages(HANDLER_TIMER_CHECK);
            handler.sendEmptyMessageDelayed(HANDLER_TIMER_CHECK, 60000);
        } else {
            // Tracks the latest room login response: resultCode 0 gives true, any other code gives
            // false. The package is still dispatched.
            if (data instanceof UserSvrPckLoginRoomResponse)
                roomLoggedIn = ((UserSvrPckLoginRoomResponse) data).resultCode == 0;
            super.socketDataArrives(client, data, type, sequence);
        }
    }

    @Override
    public void socketClosed(SocketClient client) {
        // Same reset as socketInvalidate, so a later connection starts logged out and without
        // timers.
        loggedIn = roomLoggedIn = false;
        handler.removeMessages(HANDLER_TIMER_HB);
        handler.removeMessages(HANDLER_TIMER_CHECK);
        super.socketClosed(client);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case HANDLER_TIMER_HB:
                // The timer keeps rescheduling itself even while logged out; only removeMessages
                // on invalidate or close stops the chain.
                if (loggedIn && heartbeatEnabled)
                    send(hb);
                handler.sendEmptyMessageDelayed(HANDLER_TIMER_HB, HEARTBEAT_TIME);
                break;
            case HANDLER_TIMER_CHECK:
                // Reaching this message means no heartbeat response came within 60 s of login or
                // of the last response.
                this.client.disconnect();
                break;
        }
        // Returning true marks every message as handled by this callback.
        return true;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isRoomLoggedIn() {
        return roomLoggedIn;
    }
}
