/*
 * Wraps an MMAPI Player built from the bytes in data. ThreadLock is held around each player
 * operation, and the object removes itself from ScreenManager's player list when closed or
 * released. createPlayer must succeed before getState reports anything but 0. reset closes and
 * rebuilds the player from the same bytes.
 */
package ca.lanredex.flight;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    public DataBuffer data;
    Player player;
    public String mimeType;

    public SoundPlayer() {
        mimeType = new String();
        data = new DataBuffer();
    }

    /**
     * Returns true only for audio type 0; the comparisons leave mimeType unchanged.
     */
    public final boolean selectMimeType(byte audioType) {
        if (audioType == 0) {
            mimeType.equals("audio/x-wav");
            mimeType.equals("audio/midi");
            mimeType.equals("audio/amr");
            return true;
        }
        if (audioType == 1) {
            mimeType.equals("audio/x-wav");
            mimeType.equals("audio/midi");
            mimeType.equals("audio/amr");
        }
        return false;
    }

    /**
     * Any Throwable, a failed realize included, closes the partly built player and leaves the
     * field null. The return value therefore tells whether a realized player exists.
     */
    public final boolean createPlayer() {
        ThreadLock.lock();

        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data.bytes), mimeType);
            player.realize();
        } catch (Throwable e) {
            if (player != null) {
                player.close();
            }
            player = null;
        }

        ThreadLock.unlock();

        return (player != null) ? true : false;
    }

    public final int getState() {
        // The 0 returned when there is no player equals Player.CLOSED.
        int state = 0;

        ThreadLock.lock();

        if (player != null) {
            state = player.getState();
        }

        ThreadLock.unlock();

        return state;
    }

    public final void closePlayer() {
        if (player == null)
            return;

        ThreadLock.lock();
        ScreenManager.getInstance().players.remove(this);
        try {
            player.close();
        } catch (Exception e) {
        }
        player = null;

        ThreadLock.unlock();
    }

    /**
     * Deallocates without closing, so the player object remains. Errors are ignored, including the
     * one a null player would raise.
     */
    public final void release() {
        ThreadLock.lock();
        try {
            ScreenManager.getInstance().players.remove(this);
            player.deallocate();
        } catch (Throwable e) {
        }
        ThreadLock.unlock();
    }

    public final void reset() {
        ThreadLock.lock();
        this.closePlayer();
        this.createPlayer();
        ThreadLock.unlock();
    }
}
