package com.ralnedor.circle.room.video;

/**
 * A player of the room's live stream.
 */
public interface IPlayer {
    void stop();

    void play(boolean videoEnabled);
}
