/*
 * Holds the stream publisher and player that callers inject, and runs their start, stop and
 * release calls on GlobalThreadQueue. attach sets both enabled flags to true, the chainable
 * setters supply the publisher and player, and detach drops both. Each queued task checks for null
 * only when it runs, so a task still queued after detach does nothing. switchCamera and
 * setVideoEnabled instead call the publisher at once on the caller's thread.
 */
package com.ralnedor.circle.room.manager;

import android.view.ViewGroup;

import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.room.video.IPlayer;
import com.ralnedor.circle.room.video.IPublisher;
import com.ralnedor.foundation.thread.GlobalThreadQueue;

public class VideoManager implements IManager {
    private boolean started = false;
    private boolean videoEnabled = true;
    private RoomActivity roomActivity;
    private ViewGroup container;

    IPublisher publisher;
    IPlayer player;
    boolean publishEnabled;
    boolean playEnabled;

    public VideoManager(RoomActivity roomActivity) {
        this.roomActivity = roomActivity;
    }

    @Override
    public IManager attach(RoomActivity activity, ViewGroup container, int gravity) {
        this.container = container;
        // These flags are handed to publisher.stop and player.play by the queued tasks; attach is
        // the only place they are set.
        publishEnabled = true;
        playEnabled = true;
        return this;
    }

    @Override
    public void detach() {
        publisher = null;
        player = null;
    }

    /**
     * Returns this so the setters chain, as in setPublisher(p).setPlayer(q).
     */
    public VideoManager setPublisher(IPublisher publisher) {
        this.publisher = publisher;
        return this;
    }

    public VideoManager setPlayer(IPlayer player) {
        this.player = player;
        return this;
    }

    public void startPublish() {
        GlobalThreadQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the task runs, not when it is posted, so it uses whatever
                // publisher is set at that moment.
                if (publisher != null) {
                    publisher.start();
                }
            }
        });
    }

    public void preparePublish() {
        GlobalThreadQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (publisher != null) {
                    publisher.startPreviewAndStreamer();
                }
            }
        });
    }

    public void resumePlay() {
        GlobalThreadQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // resumePlay only stops the publisher, passing true and publishEnabled, before
                // playing; startPlay and stopPlay release it instead.
                if (publisher != null) {
                    publisher.stop(true, publishEnabled);
                }
                if (player != null) {
                    player.play(playEnabled);
                }
            }
        });
    }

    public void startPlay() {
        GlobalThreadQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The publisher is released before the player starts, inside one queued task, so
                // the two steps cannot be split by other tasks on that queue.
                if (publisher != null) {
                    publisher.release();
                }
                if (player != null) {
                    player.play(playEnabled);
                }
            }
        });

    }

    public void stopPlay() {
        GlobalThreadQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Both streams end here: the publisher is released and the player stopped, each
                // only if set.
                if (publisher != null) {
                    publisher.release();
                }
                if (player != null) {
                    player.stop();
                }
            }
        });
    }

    public void switchCamera() {
        // Unlike the stream operations, this runs right away on the caller's thread.
        if (publisher != null) {
            publisher.switchCamera();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        // The flag is stored even when no publisher is set, so isVideoEnabled still reports the
        // requested state, which the top panel's toggle reads.
        this.videoEnabled = videoEnabled;
        if (publisher != null) {
            publisher.setVideoEnabled(videoEnabled);
        }
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

}
