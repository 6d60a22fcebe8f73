/*
 * Plays a room stream in two steps: play() records the wanted state and sends a request, then a
 * response or change notice carrying the stream key starts the media player on the UI thread. The
 * playing flag, the video flag and the lazily made player are shared across threads and guarded by
 * the instance lock. Because play() sets playing before sending, the reply passes the check; after
 * stop() a late reply is dropped.
 */
package com.ralnedor.circle.room.video;

import com.ralnedor.circle.packages.rlspi.RlspiSvrCylaLorKey;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomRunningParamsChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomRunningParamsRequest;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomRunningParamsResponse;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.tcp.PackageModel;

import java.util.ArrayList;
import java.util.List;

import cn.cylalor.player.SCMediaPlayer;

/**
 * Plays the stream of the user on the mic to the room's audience with the CylaLor media player on the room's player
 * view. The stream is the room's run parameter 100 (1201/153 -> 154, 322 when it changes). It is a receiver of the
 * room server (register it with Server.registerReceiver).
 */
public class CylaLorPlayer implements IPlayer, IReceiver {
    private final RoomActivity roomActivity;
    /**
     * Null until the first key arrives; after that it is reused, and stop() only stops it without
     * releasing it.
     */
    private SCMediaPlayer player;
    /**
     * Gate checked when a key arrives: a key that comes in after stop() starts nothing.
     */
    private boolean playing;
    private boolean videoEnabled;

    public CylaLorPlayer(RoomActivity roomActivity) {
        this.roomActivity = roomActivity;
    }

    @Override
    public synchronized void play(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
        playing = true;
        RlspiSvrPckRoomRunningParamsRequest request = new RlspiSvrPckRoomRunningParamsRequest();
        request.paramType = 100;
        // Nothing plays here; the reply comes back asynchronously through onDataArrived.
        roomActivity.getUserServer().sendWithSerial(request);
    }

    @Override
    public synchronized void stop() {
        playing = false;
        if (player != null) {
            player.stopPlay();
        }
    }

    private void play(final RlspiSvrCylaLorKey key) {
        roomActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lock is taken inside the UI runnable, so the check of playing and the player
                // calls cannot interleave with play() or stop() called on other threads.
                synchronized (CylaLorPlayer.this) {
                    if (!playing) {
                        return;
                    }
                    if (player == null) {
                        player = new SCMediaPlayer();
                        player.init();
                        // The surface is read from the player view only once, when the player is
                        // first created.
                        player.setRenderSurface(roomActivity.getPlayerView().getHolder().getSurface(),
                                SCMediaPlayer.SCMEDIA_PLAYER_VIDEO_SCALE_TO_FIT_WITH_CROPPING);
                    } else {
                        // A new key, for example from a change notice, replaces the running stream
                        // instead of starting a second one.
                        player.stopPlay();
                    }
                    player.enableVideo(videoEnabled);
                    player.startPlay(key.streamUrl, key.streamName, null);
                }
            }
        });
    }

    @Override
    public List<Class<? extends PackageModel>> getPackageClasses(Server s) {
        List<Class<? extends PackageModel>> list = new ArrayList<>();
        list.add(RlspiSvrPckRoomRunningParamsResponse.class);
        list.add(RlspiSvrPckRoomRunningParamsChangeNotify.class);
        return list;
    }

    @Override
    public boolean onDataArrived(Server s, PackageModel pck) {
        // Only packages wrapped in UserSvrPckForward are looked at; anything else gives a null key
        // and is ignored.
        PackageModel inner = pck instanceof UserSvrPckForward ? ((UserSvrPckForward) pck).innerPackage : null;
        RlspiSvrCylaLorKey key = null;
        if (inner instanceof RlspiSvrPckRoomRunningParamsResponse) {
            key = ((RlspiSvrPckRoomRunningParamsResponse) inner).cylaLorKey;
        } else if (inner instanceof RlspiSvrPckRoomRunningParamsChangeNotify) {
            key = ((RlspiSvrPckRoomRunningParamsChangeNotify) inner).cylaLorKey;
        }
        if (key != null) {
            play(key);
        }
        // Returns false for every package, whether or not it started playback.
        return false;
    }

    @Override
    public boolean onConnected(Server s) {
        // Connection events are not acted on.
        return false;
    }

    @Override
    public boolean onInvalidated(Server s, int status) {
        return false;
    }

    @Override
    public boolean onClosed(Server s) {
        return false;
    }

    @Override
    public void onDetached(Server s) {
    }
}
