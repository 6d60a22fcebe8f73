package com.ralnedor.stub.room;

import com.ralnedor.circle.packages.common.RoomInfo;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserEnterNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserLeaveNotify;
import com.ralnedor.circle.packages.user.UserServerPackageHead;
import com.ralnedor.circle.packages.user.UserSvrPckActivity;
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
 * {@link #routes}; later room issues add the routes and broadcasts their jobs need.
 * Run alone: java -cp <classpath> com.ralnedor.stub.room.RoomServer port
 */
public class RoomServer {

    /** Handles the forwarded packages of one inner server type; answer with {@link Client#send}. */
    public interface Route {
        void onPackage(RoomServer server, Client from, Forwarded fw);
    }

    public final Map<Integer, Route> routes = new ConcurrentHashMap<>();
    /** Room info by room id (a room not listed is opened with only its id); user info (nick, capacity) by user id. */
    public final Map<Long, RoomInfo> rooms = new ConcurrentHashMap<>();
    public final Map<Long, UserInfo> users = new ConcurrentHashMap<>();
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
                    client.send(answer, 0);
                    client.roomId = enter.roomId;
                    Entered entered = new Entered();
                    entered.users = new UserInfo[]{user(client.userId)};
                    broadcast(client.roomId, entered, client);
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
        }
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
