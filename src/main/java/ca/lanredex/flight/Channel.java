/*
 * Drives one sound through a SoundPlayer. start first prefetches the underlying media player,
 * claiming a slot in the ScreenManager player pool, which may evict another player. It then starts
 * the player under ThreadLock unless audio is muted, retrying on failure. stop either resets or
 * releases the player, or pauses and rewinds it, depending on what SoundPlayer.selectMimeType
 * answers for 0 and 1. Volume and loop count are held here and pushed onto the media player, and
 * every touch of the player or the paused flag happens inside a ThreadLock lock/unlock pair.
 */
package ca.lanredex.flight;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Channel {
    public SceneRef owner;
    public SoundPlayer player;
    /**
     * Per-channel level, scaled in applyVolume by the global applied volume; with 255 and an
     * applied volume of 256 the level set is 255*100*256 >> 16 = 99.
     */
    public short volume = 255;
    public boolean looping;
    private boolean paused;
    /**
     * Counts failed start attempts; start gives up after 20, and this class only ever increments
     * it.
     */
    public int retryCount;

    public final void start() {
        SoundPlayer soundPlayer = this.player;
        // Prefetching is only attempted from the REALIZED state; a player already PREFETCHED goes
        // straight to the start phase below.
        if(soundPlayer.getState() == Player.REALIZED) {
            if(soundPlayer.player != null || soundPlayer.createPlayer()) {
                ScreenManager screenManager = ScreenManager.getInstance();
                // An empty pool slot is accepted at first; after any exception during prefetch
                // this is cleared, so findSlot then only offers the oldest occupied slot for
                // reuse.
                boolean allowEmpty = true;
                boolean done = false;

                // Prefetch once a pool slot is available.
                while(!done) {
                    ThreadLock.lock();

                    try {
                        int slot;
                        // Loops until the media player reports PREFETCHED or the pool has no slot
                        // to give; exceptions are swallowed so the unlock below still runs and the
                        // loop tries again.
                        if(soundPlayer.player.getState() != Player.PREFETCHED && (slot = screenManager.players.findSlot(allowEmpty, soundPlayer.mimeType)) != -1) {
                            soundPlayer.player.prefetch();
                            screenManager.players.store(soundPlayer, slot);
                        } else {
                            done = true;
                        }
                    } catch (Throwable throwable) {
                        allowEmpty = false;
                    }

                    ThreadLock.unlock();
                }
            }
        }

        ThreadLock.lock();

        try {
            // Nothing is started while muted or when prefetching did not reach PREFETCHED; volume
            // is applied before start so playback begins at the set level.
            if(soundPlayer.getState() == Player.PREFETCHED && !ScreenManager.getInstance().isMuted()) {
                this.applyVolume();
                if(this.paused) {
                    this.paused = false;
                }

                soundPlayer.player.start();
            }
        } catch (Throwable throwable) {
            // Retries by calling start recursively while still holding the lock, which ThreadLock
            // allows because it counts nested locks per thread; after 20 failures the error is
            // dropped.
            if(this.retryCount < 20) {
                ++this.retryCount;
                this.start();
            }
        }

        ThreadLock.unlock();
    }

    public final void stop() {
        SoundPlayer soundPlayer = this.player;
        if(soundPlayer != null && soundPlayer.player != null) {
            // The outer lock taken here is released either by the early return below or by the
            // last unlock of this method; each inner lock/unlock pair balances on its own.
            ThreadLock.lock();
            if(soundPlayer.selectMimeType((byte)0)) {
                // Nothing to stop when the player is neither running nor paused.
                if(!this.isPlaying() && !this.isPaused()) {
                    ThreadLock.unlock();
                    return;
                }

                // In this branch the wrapper is reset and the channel's stored volume and loop
                // setting are pushed onto it again; otherwise the player is released.
                if(soundPlayer.selectMimeType((byte)1)) {
                    ThreadLock.lock();
                    this.paused = false;
                    this.player.reset();
                    this.applyVolume();
                    this.setLooping(this.looping);
                    ThreadLock.unlock();
                } else {
                    soundPlayer.release();
                    this.paused = false;
                }
            } else {
                ThreadLock.lock();

                // The labelled block lets the not-playing case skip stop() while still releasing
                // the inner lock exactly once.
                pause: {
                    try {
                        if(!this.isPlaying()) {
                            ThreadLock.unlock();
                            break pause;
                        }

                        this.player.player.stop();
                        this.paused = true;
                    } catch (Throwable throwable) {
                    }

                    ThreadLock.unlock();
                }

                // The rewind to time 0 runs whether or not the player was playing, and its
                // failures are ignored.
                try {
                    this.paused = false;
                    soundPlayer.player.setMediaTime(0L);
                } catch (Throwable throwable) {
                }
            }

            ThreadLock.unlock();
        }
    }

    public final boolean isPaused() {
        ThreadLock.lock();
        boolean paused = this.paused;
        ThreadLock.unlock();
        return paused;
    }

    public final boolean isPlaying() {
        SoundPlayer soundPlayer = this.player;
        if(soundPlayer != null && soundPlayer.player != null) {
            ThreadLock.lock();
            boolean playing = soundPlayer != null && soundPlayer.getState() == Player.STARTED;
            ThreadLock.unlock();
            return playing;
        } else {
            return false;
        }
    }

    public final void applyVolume() {
        ThreadLock.lock();

        try {
            VolumeControl volumeControl;
            // Any failure, including a missing VolumeControl, is swallowed and leaves the level
            // unchanged.
            if(this.player != null && (volumeControl = (VolumeControl)this.player.player.getControl("VolumeControl")) != null) {
                ScreenManager.getInstance();
                volumeControl.setLevel(this.volume * 100 * J2MEApp.context.audio.appliedVolume >> 16);
            }
        } catch (Exception exception) {
        }

        ThreadLock.unlock();
    }

    public final void setLooping(boolean looping) {
        ThreadLock.lock();
        // Stored even when no media player exists yet, so stop can reapply it after a reset.
        this.looping = looping;
        if(this.player != null && this.player.player != null) {
            try {
                // A loop count of -1 repeats without end; 1 plays once.
                this.player.player.setLoopCount(looping ? -1 : 1);
            } catch (Exception exception) {
            }
        }

        ThreadLock.unlock();
    }
}
