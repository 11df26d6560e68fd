package unnamed;

import ca.lanredex.flight.SceneRef;
import ca.lanredex.flight.ScreenManager;
import ca.lanredex.flight.VibrationController;
import ca.lanredex.flight.ViewController;

// ---------------------------------------------------------------------------
// The game's audio: sound on/off, the music bank, sound cues, volume and
// vibration, played through the framework's single sound channel.
// ---------------------------------------------------------------------------
public final class MusicController {
    /** cue index meaning "no sound" */
    public static final int NONE = 25;

    /** sound on/off (saved in block 0) */
    public boolean enabled;
    /** the framework channel controller; its channel holds the volume */
    public ViewController player;
    /** background = current music bank, foreground = sound-effect bank */
    public ThemeSet tracks;

    public MusicController() {
        this.player = ScreenManager.getInstance().controllers[0];
        this.tracks = new ThemeSet();
        this.enabled = true;
    }

    /** Whether vibration is on. */
    public static boolean isVibrationOn() {
        return VibrationController.getInstance().device.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Muting follows the switch at once. Turning sound on also restarts the current music
        // bank.
        ScreenManager.getInstance().setMuted(!enabled);
        if (enabled) {
            play(tracks.background);
        }
    }

    /** Selects the music bank and starts its music looping; null = no music. */
    public final void play(SpriteFrame bank) {
        // The bank is kept even while sound is off or it is still loading, so setEnabled(true) can
        // start it later.
        tracks.background = bank;
        if (bank != null && enabled && bank.isLoaded()) {
            start(bank, 0, true);
        }
    }

    /** Plays sound cue n (0..24) of the sound-effect bank; 25 = none. */
    public final void playSound(int cue) {
        SpriteFrame bank = tracks.foreground;
        // A cue needs sound on and a loaded effect bank; otherwise it is dropped, not queued.
        if (cue != NONE && enabled && bank != null && bank.isLoaded()) {
            start(bank, cue, false);
        }
    }

    public final void stop() {
        player.stop();
    }

    /** Drops the sound held by the channel. */
    public final void clear() {
        player.setSound(null);
    }

    /** Vibrates for the given time in ms, if vibration is on. */
    public final void vibrate(int duration) {
        VibrationController.getInstance().device.vibrate(duration);
    }

    private void start(SpriteFrame bank, int index, boolean loop) {
        // A slot that is not a SceneRef plays nothing.
        Object sound = bank.image.getSlot(index);
        if (sound instanceof SceneRef) {
            player.setSound((SceneRef) sound);
            // Looping is set before start, so the music loops from its first play.
            player.setLooping(loop);
            player.start();
        }
    }
}
