package com.ralnedor.circle.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnedor.circle.packages.common.RoomInfo;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserEnterNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserLeaveNotify;
import com.ralnedor.circle.packages.user.UserSvrPckActivity;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckLoginResponse;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomRequest;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomResponse;
import com.ralnedor.circle.packages.user.UserSvrPckLogoutRoomRequest;
import com.ralnedor.stub.room.RoomServer;
import com.ralnedor.tcp.PackageModel;
import com.ralnedor.tcp.PackageRegister;
import com.ralnedor.tcp.SocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserServerTest {

    private RoomServer room;

    /** A UserServer that records, after handling them, the packages it receives and what its listener hears. */
    static class Client extends UserServer implements ServerListeners {
        final List<PackageModel> received = new CopyOnWriteArrayList<>();
        final List<String> events = new CopyOnWriteArrayList<>();

        Client(int port) {
            super("127.0.0.1", port);
            setListeners(this);
        }

        @Override
        public void socketDataArrives(SocketClient client, PackageModel data, byte type, long sequence) {
            super.socketDataArrives(client, data, type, sequence);
            // A forwarded package is recorded as its inner package, so count and last match on the
            // inner type.
            received.add(data instanceof UserSvrPckForward ? ((UserSvrPckForward) data).innerPackage : data);
        }

        /**
         * Returns how many received packages have that type; 0 when none have.
         */
        int count(int packageType) {
            int n = 0;
            for (PackageModel p : received) {
                n += p.getPackageType() == packageType ? 1 : 0;
            }
            return n;
        }

        /**
         * Returns the last received package of that type, or null if none arrived.
         */
        PackageModel last(int packageType) {
            PackageModel last = null;
            for (PackageModel p : received) {
                last = p.getPackageType() == packageType ? p : last;
            }
            return last;
        }

        void enter(long roomId) {
            UserSvrPckLoginRoomRequest req = new UserSvrPckLoginRoomRequest();
            req.roomId = roomId;
            // send has to return 0 for the request to count as sent.
            assertEquals(0, send(req));
        }

        @Override public void onLoginFailed(Server s, int code) { events.add("login failed " + code); }
        @Override public void onConnectionFailed(Server s, int errcode, int syserr) { events.add("failed " + errcode); }
        @Override public boolean onConnected(Server s) { events.add("connected"); return false; }
        @Override public boolean onDataArrived(Server s, PackageModel pck) { return false; }
        @Override public boolean onClosed(Server s) { events.add("closed"); return false; }
        @Override public boolean onInvalidated(Server s, int reason) { events.add("invalidated " + reason); return false; }
    }

    @Before
    public void setUp() throws Exception {
        // Registers the response and notify types the client receives in these tests, so they can
        // be decoded.
        PackageRegister.registerPackage(UserSvrPckLoginResponse.class);
        PackageRegister.registerPackage(UserSvrPckActivity.class);
        PackageRegister.registerPackage(UserSvrPckLoginRoomResponse.class);
        PackageRegister.registerPackage(UserSvrPckForward.class);
        PackageRegister.registerPackage(RlspiSvrUserEnterNotify.class);
        PackageRegister.registerPackage(RlspiSvrUserLeaveNotify.class);
        // Port 0 lets the stub pick a free port; getPort reads it back.
        room = RoomServer.start(0);
    }

    @After
    public void tearDown() {
        room.stop();
    }

    /** Runs the main looper and waits (10 s at most) until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Idling the main looper between checks runs the client's posted callbacks; without it the
        // condition could never become true.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private Client loggedIn(long userId) throws Exception {
        final Client client = new Client(room.getPort());
        // connect returning 0 only means the attempt started; the result arrives through the
        // listener.
        assertEquals(0, client.connect(userId, "token-" + userId, 7, "device"));
        await(() -> client.events.contains("connected"));
        assertTrue(client.isLoggedIn());
        return client;
    }

    @Test
    public void logsInEntersARoomAndKeepsTheConnectionByHeartbeats() throws Exception {
        RoomInfo info = new RoomInfo();
        info.roomId = 88;
        info.ownerId = 5;
        info.name = "夜聊圈";
        room.rooms.put(88L, info);
        UserInfo me = room.user(1001);
        me.capacity.level = 12;
        room.users.put(1001L, me);

        final Client client = loggedIn(1001);
        assertTrue(((UserSvrPckLoginResponse) client.last(102)).seqNo != 0); // the session id

        client.enter(88);
        // Waits for both the room login flag and the room login response.
        await(() -> client.isRoomLoggedIn() && client.last(108) != null);
        UserSvrPckLoginRoomResponse entered = (UserSvrPckLoginRoomResponse) client.last(108);
        assertEquals(0, entered.resultCode);
        assertEquals(5, entered.roomInfo.ownerId);
        assertEquals("夜聊圈", entered.roomInfo.name);
        assertEquals(12, entered.capacityInfo.level);

        // heartbeats go out 100 ms after login, then every 30 s; without an answer the client drops the
        // connection 60 s after the last one. Three answered heartbeats carry it past the first 60 s.
        for (int i = 1; i <= 3; i++) {
            // The looper advances 100 ms, then 30 s, then 30 s: heartbeats at 0.1 s, 30.1 s and
            // 60.1 s, and after each step exactly that many answers must have arrived.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 1 ? 100 : 30000));
            final int answers = i;
            await(() -> client.count(106) == answers);
        }
        // 65.1 s after login, past the first 60 s, the connection and login still stand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(client.isConnected());
        assertTrue(client.isLoggedIn());
        client.close();
    }

    @Test
    public void membersHearOthersEnterAndLeave() throws Exception {
        final Client first = loggedIn(1);
        first.enter(9);
        await(() -> first.isRoomLoggedIn());
        final Client second = loggedIn(2);
        second.enter(9);
        // Waits for exactly one enter notice.
        await(() -> first.count(311) == 1);
        RlspiSvrUserEnterNotify enter = (RlspiSvrUserEnterNotify) first.last(311);
        // The notice names the newcomer (user 2), not the member it is sent to.
        assertEquals(2, enter.users[0].userId);

        UserSvrPckLogoutRoomRequest leave = new UserSvrPckLogoutRoomRequest();
        leave.roomId = 9;
        second.send(leave);
        await(() -> first.count(312) == 1);
        RlspiSvrUserLeaveNotify left = (RlspiSvrUserLeaveNotify) first.last(312);
        assertEquals(2, left.userIds[0]);
        // The second client got no enter or leave notice, neither for itself nor for the first
        // member.
        assertEquals(0, second.count(311) + second.count(312));
        first.close();
        second.close();
    }

    @Test
    public void closedConnectionReachesTheHandler() throws Exception {
        final Client client = loggedIn(3);
        // Stopping the server closes the connection from the far side.
        room.stop();
        await(() -> client.events.contains("closed"));
        assertTrue(!client.isLoggedIn());
        assertEquals(SocketClient.SocketClientStatus_NotConnected, client.getStatus());
    }

    @Test
    public void refusedConnectionReportsFailure() throws Exception {
        int port = room.getPort();
        // The server is stopped before connecting, so the port refuses the connection.
        room.stop();
        final Client client = new Client(port);
        // connect still returns 0; the refusal comes later through onConnectionFailed.
        assertEquals(0, client.connect(4, "token", 0, ""));
        await(() -> !client.events.isEmpty());
        assertEquals("failed " + SocketClient.SocketClientError_ConnectionHostFailed, client.events.get(0));
        assertEquals(2, client.connect(4, "", 0, "")); // no token
    }
}
