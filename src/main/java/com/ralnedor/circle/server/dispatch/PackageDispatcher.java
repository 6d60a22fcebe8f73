/*
 * Sends packages to receivers indexed first by server type, then by package type; the index is
 * built by creating one instance of each class a receiver lists. Lifecycle notices run on the
 * caller's thread and go to receivers in registration order. Data dispatch runs on a thread pool.
 * In both, the first receiver that returns true stops the rest. The receivers list and the type
 * map are each guarded by their own lock.
 */
package com.ralnedor.circle.server.dispatch;

import com.ralnedor.circle.server.Server;
import com.ralnedor.tcp.PackageModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PackageDispatcher {
    Server server;
    /**
     * Maps server type to package type to receivers, in registration order.
     */
    private final Map<Integer, LinkedHashMap<Integer, List<IReceiver>>> receiversByType = new LinkedHashMap<>();
    /**
     * Registration order for lifecycle notices and the duplicate check.
     */
    private final List<IReceiver> receivers = new ArrayList<>();

    public PackageDispatcher(Server server) {
        super();
        this.server = server;
        // A ThreadPoolExecutor with an unbounded LinkedBlockingQueue grows past its core size only
        // when the queue rejects a task. So two threads run dispatches and further tasks wait in
        // the queue.
        executor = new ThreadPoolExecutor(2, 6, 5000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    private ThreadPoolExecutor executor;

    public boolean registerReceiver(IReceiver receiver) {
        synchronized (receivers) {
            // Registering a receiver that is already listed returns true and adds nothing.
            if (receivers.contains(receiver))
                return true;
        }
        List<Class<? extends PackageModel>> classes = receiver.getPackageClasses(server);
        synchronized (receiversByType) {
            for (Class<? extends PackageModel> cls : classes) {
                try {
                    // Each class needs a no-argument constructor; the instance only supplies the
                    // two type keys. A class that fails is printed and skipped, and the loop goes
                    // on.
                    PackageModel model = (PackageModel) cls.newInstance();
                    int nST = model.getServerType();
                    int pckType = model.getPackageType();

                    LinkedHashMap<Integer, List<IReceiver>> packages = receiversByType.get(nST);
                    if (packages == null) {
                        packages = new LinkedHashMap<>();
                        receiversByType.put(nST, packages);
                    }
                    List<IReceiver> rs = packages.get(pckType);
                    if (rs == null) {
                        rs = new LinkedList<>();
                        packages.put(pckType, rs);
                    }
                    // One receiver can appear under several keys if it lists several classes.
                    rs.add(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (receivers) {
            receivers.add(receiver);
        }
        return true;
    }

    public void clear() {
        synchronized (receiversByType) {
            for (Integer key : this.receiversByType.keySet()) {
                LinkedHashMap<Integer, List<IReceiver>> map = this.receiversByType.get(key);
                if (map != null) {
                    map.clear();
                }
            }
            receiversByType.clear();
        }
        synchronized (receivers) {
            int count = this.receivers.size();
            for (int index = 0; index < count; ++index) {
                // Removes from the front so receivers are detached in registration order, and the
                // list ends empty.
                this.receivers.remove(0).onDetached(server);
            }
        }
    }

    public void dispatch(final PackageModel pck) {
        // Uses the package's own server and package types as the keys.
        dispatch(pck, pck.getServerType(), pck.getPackageType());
    }

    public void dispatch(final PackageModel pck, int serverType, int packageType) {
        final List<IReceiver> rs;
        synchronized (receiversByType) {
            LinkedHashMap<Integer, List<IReceiver>> packages = receiversByType.get(serverType);
            List<IReceiver> found = packages != null ? packages.get(packageType) : null;
            // Copied under the lock so that registering or clearing during a dispatch does not
            // change the list being walked. A package with no matching receivers is dropped
            // silently.
            rs = found != null ? new ArrayList<>(found) : null;
        }
        if (rs != null) {
            // Runs later on the pool; with two threads, two packages can be handled at the same
            // time and out of arrival order.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (IReceiver receiver : rs) {
                        if (receiver.onDataArrived(server, pck))
                            break;
                    }
                }
            });
        }
    }

    public void notifyConnected() {
        // Runs on the caller's thread while holding the receivers lock, so registration waits
        // until every callback returns.
        synchronized (receivers) {
            for (IReceiver receiver : receivers) {
                if (receiver.onConnected(server))
                    break;
            }
        }
    }

    public void notifyInvalidated(int status) {
        synchronized (receivers) {
            for (IReceiver receiver : receivers) {
                if (receiver.onInvalidated(server, status))
                    break;
            }
        }
    }

    public void notifyClosed() {
        synchronized (receivers) {
            for (IReceiver receiver : receivers) {
                if (receiver.onClosed(server))
                    break;
            }
        }
    }
}
