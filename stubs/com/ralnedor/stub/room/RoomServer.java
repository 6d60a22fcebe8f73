package com.ralnedor.stub.room;

import com.ralnedor.circle.packages.common.RoomInfo;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageRQ;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckGeneralRQ;
import com.ralnedor.circle.packages.rls.RlsSvrPckGeneralRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckUserNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrMicState;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckMicStateResponse;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomNumberNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckUserChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckUserPermissionChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrRoomRunningStateRS;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserEnterNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserLeaveNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserListRQ;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserListRS;
import com.ralnedor.circle.packages.rrdc.RrdcServerPackageHead;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRequest;
import com.ralnedor.circle.packages.user.UserServerPackageHead;
import com.ralnedor.circle.packages.user.UserSvrPckActivity;
import com.ralnedor.circle.packages.user.UserSvrPckForceDisconnect;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRequest;
import com.ralnedor.circle.packages.user.UserSvrPckLoginResponse;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomRequest;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomResponse;
import com.ralnedor.circle.packages.user.UserSvrPckLogoutRoomRequest;
import com.ralnedor.tcp.ObjectBinary;
import com.ralnedor.tcp.PackageModel;
import com.ralnedor.tcp.SocketClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the live-room server that server/UserServer talks to (the user server, type 1100), on 127.0.0.1.
 * Same frame as com.ralnedor.tcp.SocketClient (its frame/readFrame); packages are the app's own classes, and the
 * direction the app never needs (reading its requests, packing the answers) is written here.
 * 101 login → 102 (its seqNo is the session id); 106 heartbeat → echoed; 107 enter-room → 108 (room info, the
 * user's capacity), and the room's other members get 1201/311 with the user; 111 leave (or a dropped connection)
 * → the rest get 1201/312. Forwarded packages (115) go to the {@link Route} of their inner server type in
 * {@link #routes}; {@link RoomServices} adds the routes and broadcasts of the room's other services.
 * The room's own part: on entering, the user's own capacity (1201/260), the mic state (126, the mic user in its
 * micUserId slot) and everyone's room number (317); the audience list in pages (121 → 122, ending with an empty
 * page), running state (139 → 140), the mic state again (125 → 126); chat (1302/321 → 322 to the sender, 323 to the room, whose client reads
 * the sender from toId and the receiver from sessionId); kick (type 2) and mute (type 9) by 1303/301 → 302, the
 * target hearing 327 (kick: type 1 without a nick) and, when muted, its new capacity (260, flag 0x40000) and the
 * room 313; the room roles and rules (202/101 → 210-213, each list a page then an empty page). A user's role is
 * its capacity's richLevel. A room in {@link #refusedRooms} answers 108 with result 11; a user logging in again
 * pushes its older connection out (104, reason 11: logged in elsewhere).
 * Run alone: java -cp <classpath> com.ralnedor.stub.room.RoomServer port
 */
public class RoomServer {

    /** Handles the forwarded packages of one inner server type; answer with {@link Client#send}. */
    public interface Route {
        void onPackage(RoomServer server, Client from, Forwarded fw);
    }

    public final Map<Integer, Route> routes = new ConcurrentHashMap<>();
    /** Presents, trade accounts, configs, the mic and the live stream, likes and income: see RoomServices. */
    public final RoomServices services;
    /** Room info by room id (a room not listed is opened with only its id); user info (nick, capacity) by user id. */
    public final Map<Long, RoomInfo> rooms = new ConcurrentHashMap<>();
    public final Map<Long, UserInfo> users = new ConcurrentHashMap<>();
    /** Running state flags by room (bit 1 public chat off, bit 2 private chat off); the mic user by room. */
    public final Map<Long, Long> roomFlags = new ConcurrentHashMap<>(), micUsers = new ConcurrentHashMap<>();
    /** Room role names by role id, and the rules {role, permission, value} (value 0: not allowed). */
    public final Map<Integer, String> roles = new ConcurrentHashMap<>();
    public final List<int[]> rules = new CopyOnWriteArrayList<>();
    public volatile int pageSize = 20;
    public final List<Long> refusedRooms = new CopyOnWriteArrayList<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final ServerSocket listener;
    private final Thread acceptor;
    private long lastSessionId;

    private RoomServer(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread("RoomServer") {
            @Override
            public void run() {
                try {
                    for (;;) {
                        Client client = new Client(listener.accept());
                        clients.add(client);
                        Thread reader = new Thread(client, "RoomServer-client");
                        reader.setDaemon(true);
                        reader.start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        roles.put(1, "Admin");
        for (int permission : new int[]{10, 33, 36}) {
            rules.add(new int[]{1, permission, 2});
        }
        routes.put(1201, (server, from, fw) -> rlspi(from, fw));
        routes.put(1302, (server, from, fw) -> chat(from, fw));
        routes.put(1303, (server, from, fw) -> general(from, fw));
        routes.put(202, (server, from, fw) -> rrdc(from, fw));
        services = new RoomServices(this);
    }

    /** Starts listening; port 0 picks a free port (see {@link #getPort()}). */
    public static RoomServer start(int port) throws IOException {
        return new RoomServer(port);
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Stops listening and closes every connection. */
    public void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        for (Client client : clients) {
            client.close();
        }
    }

    public static void main(String[] args) throws Exception {
        RoomServer server = start(Integer.parseInt(args[0]));
        System.out.println("room stand-in on 127.0.0.1:" + server.getPort());
        server.acceptor.join();
    }

    /** The clients in a room. */
    public List<Client> members(long roomId) {
        List<Client> members = new ArrayList<>();
        for (Client client : clients) {
            if (client.roomId == roomId && roomId != 0) {
                members.add(client);
            }
        }
        return members;
    }

    /** Sends pkg (forwarded, serial 0) to every member of a room but one (null: all). */
    public void broadcast(long roomId, PackageModel pkg, Client except) {
        for (Client client : members(roomId)) {
            if (client != except) {
                client.send(pkg, 0);
            }
        }
    }

    public UserInfo user(long userId) {
        UserInfo user = users.get(userId);
        if (user == null) {
            user = new UserInfo();
            user.userId = userId;
            user.capacity.flags = 0x2; // listed in the audience
        }
        return user;
    }

    /** Unpacks pack (server type, package type, body) into pkg; null if it does not unpack. */
    public static <T extends PackageModel> T read(T pkg, byte[] pack) {
        return pkg.unpack(pack) == ObjectBinary.MS_OBRS_OK ? pkg : null;
    }

    private void receive(Client client, byte[] frame) {
        byte[] pack = Arrays.copyOfRange(frame, 9, frame.length);
        switch ((frame[11] & 0xFF) | (frame[12] & 0xFF) << 8) {
            case 101:
                Login login = read(new Login(), pack);
                if (login != null) {
                    LoginAnswer answer = new LoginAnswer();
                    client.userId = login.userId;
                    synchronized (this) {
                        client.sessionId = ++lastSessionId;
                    }
                    answer.userId3 = login.userId2;
                    client.send(answer, 0);
                    for (Client other : clients) {
                        if (other != client && other.userId == client.userId) {
                            other.send(new Pushed(), 0);
                        }
                    }
                }
                break;
            case 106:
                UserSvrPckActivity heartbeat = read(new UserSvrPckActivity(), pack);
                if (heartbeat != null) {
                    client.send(heartbeat, heartbeat.sessionId);
                }
                break;
            case 107:
                Enter enter = read(new Enter(), pack);
                if (enter != null) {
                    leave(client);
                    RoomAnswer answer = new RoomAnswer();
                    answer.roomInfo = rooms.get(enter.roomId);
                    if (answer.roomInfo == null) {
                        answer.roomInfo = new RoomInfo();
                        answer.roomInfo.roomId = enter.roomId;
                    }
                    answer.capacityInfo = user(client.userId).capacity;
                    if (refusedRooms.contains(enter.roomId)) {
                        answer.resultCode = 11;
                        client.send(answer, 0);
                        break;
                    }
                    client.send(answer, 0);
                    client.roomId = enter.roomId;
                    Entered entered = new Entered();
                    entered.users = new UserInfo[]{user(client.userId)};
                    broadcast(client.roomId, entered, client);
                    capacity(client);
                    micState(client, 0);
                    roomNumber(client.roomId);
                }
                break;
            case 111:
                Leave leave = read(new Leave(), pack);
                if (leave != null && leave.roomId == client.roomId) {
                    leave(client);
                }
                break;
            case 115:
                Forwarded fw = read(new Forwarded(), pack);
                Route route = fw == null ? null : routes.get(fw.innerType);
                if (route != null) {
                    route.onPackage(this, client, fw);
                }
                break;
        }
    }

    private void leave(Client client) {
        long roomId = client.roomId;
        if (roomId != 0) {
            client.roomId = 0;
            Left left = new Left();
            left.userIds = new long[]{client.userId};
            broadcast(roomId, left, null);
            roomNumber(roomId);
        }
    }

    private static int packageType(byte[] pack) {
        return (pack[2] & 0xFF) | (pack[3] & 0xFF) << 8;
    }

    private void capacity(Client client) {
        RlspiSvrPckUserPermissionChangeNotify notify = new RlspiSvrPckUserPermissionChangeNotify();
        notify.capacityInfo = user(client.userId).capacity;
        client.send(notify, 0);
    }

    private void micState(Client client, long serial) {
        MicStates states = new MicStates();
        RlspiSvrMicState state = new RlspiSvrMicState();
        Long micUser = micUsers.get(client.roomId);
        state.micUserId = micUser == null ? 0 : micUser;
        states.micStates.add(state);
        client.send(states, serial);
    }

    private void roomNumber(long roomId) {
        Number number = new Number();
        number.roomNumber = number.userCount = members(roomId).size();
        broadcast(roomId, number, null);
    }

    private void rlspi(Client from, Forwarded fw) {
        switch (packageType(fw.inner)) {
            case 121: {
                RlspiSvrUserListRQ request = read(new RlspiSvrUserListRQ(), fw.inner);
                List<Client> members = members(from.roomId);
                RlspiSvrUserListRS page = new RlspiSvrUserListRS();
                for (int i = request.roomId; i < members.size() && page.users.size() < pageSize; i++) {
                    page.users.add(user(members.get(i).userId));
                }
                page.pageIndex = (short) (request.roomId / pageSize);
                page.userCount = (short) page.users.size();
                page.totalCount = request.roomId + page.userCount;
                from.send(page, fw.sessionId);
                break;
            }
            case 125:
                micState(from, fw.sessionId);
                break;
            case 139: {
                RlspiSvrRoomRunningStateRS state = new RlspiSvrRoomRunningStateRS();
                Long flags = roomFlags.get(from.roomId);
                state.runningState = flags == null ? 0 : flags;
                from.send(state, fw.sessionId);
                break;
            }
        }
    }

    private void chat(Client from, Forwarded fw) {
        RlsSvrPckChatMessageRQ request = read(new RlsSvrPckChatMessageRQ(), fw.inner);
        if (request == null || packageType(fw.inner) != 321) {
            return;
        }
        UserInfo sender = user(from.userId);
        RlsSvrPckChatMessageRS result = new RlsSvrPckChatMessageRS();
        result.result = from.roomId == 0 ? 5 : sender.capacity.isMuted() ? 1 : 0;
        result.type = request.type;
        result.fromId = from.userId;
        result.toId = request.toId;
        result.senderNick = request.senderNick;
        result.receiverNick = request.receiverNick;
        result.textMessage = request.textMessage;
        from.send(result, fw.sessionId);
        if (result.result == 0) {
            RlsSvrPckChatMessageBC message = new RlsSvrPckChatMessageBC();
            message.type = request.type;
            message.fromId = from.userId;
            message.toId = from.userId;
            message.sessionId = request.toId;
            message.time = System.currentTimeMillis();
            message.sender = sender.capacity;
            message.receiver = user(request.toId).capacity;
            message.senderNick = request.senderNick;
            message.receiverNick = request.receiverNick;
            message.textMessage = request.textMessage;
            for (Client client : members(from.roomId)) {
                if (request.type != 1 || client == from || client.userId == request.toId) {
                    client.send(message, 0);
                }
            }
        }
    }

    private void general(Client from, Forwarded fw) {
        General request = read(new General(), fw.inner);
        if (request == null || packageType(fw.inner) != 301) {
            return;
        }
        UserInfo target = user(request.userId);
        RlsSvrPckUserNotify notify = new RlsSvrPckUserNotify();
        notify.userId = from.userId;
        notify.roomId = request.userId;
        if (request.type == 9) {
            target.capacity.flags = request.sessionId != 0 ? target.capacity.flags | 0x40000 : target.capacity.flags & ~0x40000L;
            users.put(target.userId, target);
            notify.type = 2;
            notify.time = request.sessionId;
            notify.user = user(from.userId).nick;
            Changed changed = new Changed();
            changed.users = new UserInfo[]{target};
            broadcast(from.roomId, changed, null);
        } else {
            notify.type = 1;
        }
        for (Client client : members(from.roomId)) {
            if (client.userId == request.userId) {
                client.send(notify, 0);
                if (request.type == 9) {
                    capacity(client);
                } else {
                    leave(client);
                }
            }
        }
        Result result = new Result();
        result.userId = request.userId;
        result.type = request.type;
        result.roomId = from.roomId;
        result.sessionId = request.sessionId;
        result.time = request.time;
        result.sender = request.sender;
        result.receiver = request.receiver;
        from.send(result, fw.sessionId);
    }

    private void rrdc(Client from, Forwarded fw) {
        Rrdc request = read(new Rrdc(), fw.inner);
        if (request == null || packageType(fw.inner) != 101) {
            return;
        }
        int type = request.betType == 4 ? 211 : request.betType == 6 ? 212 : request.betType == 3 ? 210 : 213;
        RrdcPage page = new RrdcPage(type);
        page.gameId = request.gameId;
        page.roomId = from.roomId;
        if (type == 211) {
            for (Map.Entry<Integer, String> role : roles.entrySet()) {
                page.items.add(new Object[]{role.getKey(), role.getValue()});
            }
        } else if (type == 212) {
            for (int[] rule : rules) {
                page.items.add(new Object[]{rule[0], rule[1], rule[2]});
            }
        }
        if (!page.items.isEmpty()) {
            from.send(page, fw.sessionId);
        }
        RrdcPage end = new RrdcPage(type);
        end.gameId = request.gameId;
        end.roomId = from.roomId;
        from.send(end, fw.sessionId);
    }

    /** One connection: its user once logged in, its room once entered (0: none). */
    public class Client implements Runnable {
        public volatile long userId, sessionId, roomId;
        private final Socket socket;

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                for (;;) {
                    receive(this, SocketClient.readFrame(in));
                }
            } catch (IOException e) {
                // closed
            }
            close();
        }

        /** Sends a user-server package as it is, any other inside a 115 forward; serial: the request's, 0 if none. */
        public synchronized void send(PackageModel pkg, long serial) {
            UserServerPackageHead head;
            if (pkg instanceof UserServerPackageHead) {
                head = (UserServerPackageHead) pkg;
            } else {
                UserSvrPckForward fw = new UserSvrPckForward();
                fw.innerType = pkg.getServerType();
                fw.innerPackage = pkg;
                head = fw;
            }
            head.sessionId = serial;
            head.userId = userId;
            head.seqNo = sessionId;
            byte[] frame = SocketClient.frame(head, (byte) 0, 0);
            if (frame == null) {
                throw new IllegalArgumentException(pkg.getClass().getName() + " does not pack");
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                closeSocket(); // its reader then ends the client
            }
        }

        private void closeSocket() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        public void close() {
            closeSocket();
            if (clients.remove(this)) {
                leave(this);
            }
        }
    }

    /** A forward as the server reads it: the inner package stays as bytes (see {@link #read}). */
    public static class Forwarded extends UserSvrPckForward {
        public byte[] inner;

        @Override
        protected void onUnPack() {
            sessionId = getInt64();
            userId = getInt64();
            seqNo = getInt64();
            routeId = getInt32();
            channelId = getInt32();
            innerType = getInt32();
            inner = getBytes(getUInt16(), 0);
        }
    }

    static class Login extends UserSvrPckLoginRequest {
        @Override
        protected void onUnPack() {
            sessionId = getInt64();
            userId = getInt64();
            seqNo = getInt64();
            userId2 = getInt64();
            account = getString(getUByte(), 0);
            clientVersion = getInt32();
            platform = getInt32();
            deviceType = getInt32();
            channel = getInt32();
            token = getBytes(32, 0);
            timestamp = getInt64();
            sign = getString(getUByte(), 0);
        }
    }

    static class LoginAnswer extends UserSvrPckLoginResponse {
        @Override
        protected void onPack() {
            putInt64(sessionId);
            putInt64(userId);
            putInt64(seqNo);
            putInt64(userId3);
            putByte((byte) 0); // no token
            putInt32(resultCode);
        }
    }

    static class Enter extends UserSvrPckLoginRoomRequest {
        @Override
        protected void onUnPack() {
            sessionId = getInt64();
            userId = getInt64();
            seqNo = getInt64();
            roomId = getInt64();
            password = getString(getUByte(), 0);
        }
    }

    static class RoomAnswer extends UserSvrPckLoginRoomResponse {
        @Override
        protected void onPack() {
            putInt64(sessionId);
            putInt64(userId);
            putInt64(seqNo);
            putObjectModel(roomInfo, 0);
            putObjectModel(capacityInfo, 0);
            putInt32(resultCode);
        }
    }

    static class Leave extends UserSvrPckLogoutRoomRequest {
        @Override
        protected void onUnPack() {
            sessionId = getInt64();
            userId = getInt64();
            seqNo = getInt64();
            roomId = getInt64();
        }
    }

    static class Entered extends RlspiSvrUserEnterNotify {
        @Override
        protected void onPack() {
            putUByte((short) users.length);
            for (UserInfo user : users) {
                putObjectModel(user, 0);
            }
        }
    }

    static class Pushed extends UserSvrPckForceDisconnect {
        @Override
        protected void onPack() {
            putInt64(sessionId);
            putInt64(userId);
            putInt64(seqNo);
            putInt32(11);
        }
    }

    static class Number extends RlspiSvrPckRoomNumberNotify {
        @Override
        protected void onPack() {
            putInt32(roomNumber);
            putInt32(userCount);
        }
    }

    static class Changed extends RlspiSvrPckUserChangeNotify {
        @Override
        protected void onPack() {
            putUByte((short) users.length);
            for (UserInfo user : users) {
                putObjectModel(user, 0);
            }
        }
    }

    static class MicStates extends RlspiSvrPckMicStateResponse {
        @Override
        protected void onPack() {
            putUByte((short) micStates.size());
            for (RlspiSvrMicState state : micStates) {
                putObjectModel(state, 0);
            }
        }
    }

    static class General extends RlsSvrPckGeneralRQ {
        General() {
            super((short) 0);
        }

        @Override
        protected void onUnPack() {
            userId = getInt64();
            type = getInt16();
            roomId = getInt64();
            sessionId = getInt64();
            time = getInt64();
            getObjectModel(0, sender);
            getObjectModel(0, receiver);
        }
    }

    static class Result extends RlsSvrPckGeneralRS {
        @Override
        protected void onPack() {
            putInt64(userId);
            putInt32(result);
            putInt16(type);
            putInt64(roomId);
            putInt64(sessionId);
            putInt64(time);
            putObjectModel(sender, 0);
            putObjectModel(receiver, 0);
        }
    }

    static class Rrdc extends RrdcSvrPckRequest {
        @Override
        protected void onUnPack() {
            super.onUnPack();
            playerId = getInt64();
            tableId = getInt64();
            betType = getInt32();
            betAmount = getInt64();
            balance = getInt64();
        }
    }

    /** A page of room roles (211: id, name) or rules (212: role, permission, value); modules 210, role pairs 213. */
    static class RrdcPage extends RrdcServerPackageHead {
        final int type;
        long roomId;
        final List<Object[]> items = new ArrayList<>();

        RrdcPage(int type) {
            this.type = type;
        }

        @Override
        public int getPackageType() {
            return type;
        }

        @Override
        protected void onPack() {
            super.onPack();
            putInt64(roomId);
            putInt64(0);
            putUInt16(0);
            putUInt16(items.size());
            for (Object[] item : items) {
                putUInt16((Integer) item[0]);
                if (type == 211) {
                    putStringAndLength((String) item[1], 0);
                } else {
                    putInt32((Integer) item[1]);
                    putInt32(0);
                    putByte((byte) (int) (Integer) item[2]);
                }
            }
        }
    }

    static class Left extends RlspiSvrUserLeaveNotify {
        @Override
        protected void onPack() {
            putUByte((short) userIds.length);
            for (long id : userIds) {
                putInt64(id);
            }
        }
    }
}
