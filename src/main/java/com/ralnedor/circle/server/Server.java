/*
 * Wraps a SocketClient, registers itself as that client's handler, and passes socket events on to
 * other code. Each event goes first to the optional ServerListeners. When no listener is set, or
 * the listener returns false, the event goes to a PackageDispatcher, which hands it to registered
 * receivers. Connection failures reach only the listeners. Outgoing packages go straight to the
 * client with a zero type byte and a zero sequence.
 */
package com.ralnedor.circle.server;

import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.circle.server.dispatch.PackageDispatcher;
import com.ralnedor.tcp.ISocketClientHandler;
import com.ralnedor.tcp.PackageModel;
import com.ralnedor.tcp.SocketClient;

public abstract class Server<T extends PackageModel> implements ISocketClientHandler {
    protected ServerListeners listeners = null;
    protected SocketClient client = null;
    protected PackageDispatcher dispatcher;

    public Server(String host, int port, int serverType) {
        client = new SocketClient(host, port, serverType);
        // From here on, the client reports connection, data, invalidation and close events through
        // this object's socket* methods.
        client.setSocketHandler(this);
        // The dispatcher holds this server so that each receiver callback names the server the
        // event came from.
        dispatcher = new PackageDispatcher(this);
    }

    public final boolean registerReceiver(IReceiver receiver) {
        return dispatcher.registerReceiver(receiver);
    }

    public void clearReceivers() {
        dispatcher.clear();
    }

    public void setListeners(ServerListeners listeners) {
        this.listeners = listeners;
    }

    public int getStatus() {
        return client.getStatus();
    }

    public int send(T pck) {
        // The int that client.sendData returns is passed back unchanged.
        return client.sendData(pck, (byte)0, 0);
    }

    public void close() {
        client.close();
    }

    public boolean isConnected() {
        // 3: connected
        return getStatus() == 3;
    }

    @Override
    public void socketConnectionFailed(SocketClient client, int errcode, int syserr) {
        // Connection failures have no dispatcher fallback; with no listener set they are dropped.
        if (listeners != null) {
            listeners.onConnectionFailed(this, errcode, syserr);
        }
    }

    @Override
    public void socketInvalidate(SocketClient client, int status) {
        if (listeners != null) {
            // A true return means the listener has taken the event, and receivers are not told.
            if (!listeners.onInvalidated(this, status)) {
                dispatcher.notifyInvalidated(status);
            }
        } else {
            dispatcher.notifyInvalidated(status);
        }
    }

    @Override
    public void socketDataArrives(SocketClient client, PackageModel single, byte type, long sequence) {
        if (listeners != null) {
            if (!listeners.onDataArrived(this, single)) {
                dispatcher.dispatch(single);
            }
        } else {
            dispatcher.dispatch(single);
        }
    }

    @Override
    public void socketClosed(SocketClient client) {
        if (listeners != null) {
            if (!listeners.onClosed(this)) {
                dispatcher.notifyClosed();
            }
        } else {
            dispatcher.notifyClosed();
        }
    }
}
