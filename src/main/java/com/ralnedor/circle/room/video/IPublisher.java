/*
 * Abstract base for publishers that maps the room server's receiver callbacks onto its own
 * abstract hooks and keeps default video and audio flags for start(). Teardown runs detach, then
 * release, then stop(true, true), which calls stopPublish before stop(), so publishing ends before
 * the streamer is released.
 */
package com.ralnedor.circle.room.video;

import android.view.ViewGroup;

import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.room.manager.IManager;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.tcp.PackageModel;

import java.util.List;

/**
 * A live stream publisher of the room. It is a room manager and, through the server calls it handles, a receiver
 * of the room server (register it with Server.registerReceiver).
 */
public abstract class IPublisher implements IManager, IReceiver {
    /**
     * Defaults for the no-argument start(); only video has a setter here, so audio stays true
     * unless a subclass passes its own value.
     */
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;

    @Override
    public abstract IManager attach(RoomActivity activity, ViewGroup container, int position);

    /** Releases the camera and the streamer. */
    public abstract void stop();

    public abstract void startPreviewAndStreamer();

    public abstract boolean start(boolean videoEnabled, boolean audioEnabled);

    public abstract void stopPublish();

    public abstract void switchCamera();

    public abstract void setBeautyEnabled(boolean enabled);

    public abstract void resume();

    public abstract void pause();

    public abstract List<Class<? extends PackageModel>> getHandledPackages(Server server);

    public abstract void onServerStart(Server server);

    public abstract boolean onServerStop(Server server);

    public abstract boolean onServerError(Server server, int errorCode);

    public abstract boolean onServerClosed(Server server);

    public abstract boolean onPackage(Server server, PackageModel model);

    /**
     * Uses the stored flags, e.g. after setVideoEnabled(false) this starts with video off and
     * audio on.
     */
    public boolean start() {
        return start(videoEnabled, audioEnabled);
    }

    /** Stops publishing, and releases the streamer too when release is set. */
    public void stop(boolean stopPublish, boolean release) {
        // stopPublish runs first so the stream is ended before stop() releases the streamer.
        if (stopPublish) {
            stopPublish();
        }
        if (release) {
            stop();
        }
    }

    public void release() {
        stop(true, true);
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    @Override
    public void detach() {
        // Detaching the manager always tears down both publishing and the streamer.
        release();
    }

    @Override
    public List<Class<? extends PackageModel>> getPackageClasses(Server server) {
        return getHandledPackages(server);
    }

    @Override
    public boolean onConnected(Server server) {
        // The result is false whatever onServerStart does, since that hook returns nothing.
        onServerStart(server);
        return false;
    }

    @Override
    public boolean onInvalidated(Server server, int status) {
        return onServerError(server, status);
    }

    @Override
    public boolean onDataArrived(Server server, PackageModel pck) {
        return onPackage(server, pck);
    }

    @Override
    public boolean onClosed(Server server) {
        return onServerClosed(server);
    }

    @Override
    public void onDetached(Server server) {
        // onDetached returns void, so the boolean from onServerStop is discarded.
        onServerStop(server);
    }
}
