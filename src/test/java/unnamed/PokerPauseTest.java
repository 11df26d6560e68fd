package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Issue 9, job 7: the phone hiding and showing the MIDlet pauses and resumes it. */
public class PokerPauseTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    private Object paused() throws Exception {
        return PokerRunner.field(game.midlet, "paused");
    }

    @Test
    public void hideThenShowPausesAndResumes() throws Exception {
        game = PokerRunner.startToMenu();
        // The pause goes through MIDletBridge, as the phone would send it. The 30 frames (600 ms)
        // give the frame loop time to see it before the paused flag is read.
        MIDletBridge.getMIDletAccess(game.midlet).pauseApp();
        game.frames(30);
        assertEquals(Boolean.TRUE, paused());
        MIDletBridge.getMIDletAccess(game.midlet).startApp();
        game.frames(30);
        assertEquals(Boolean.FALSE, paused());
        game.press(PokerRunner.DOWN); // the menu answers keys again: "Options" has the focus
        // The focus value only changes if the key was handled, so this shows the menu takes input
        // again after startApp.
        assertEquals((short) -21, PokerRunner.field(PokerRunner.field(game.app(), "focus"), "value"));
    }
}
