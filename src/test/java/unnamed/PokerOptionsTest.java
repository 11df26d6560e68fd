/*
 * Checks that option toggles survive a restart and that resetting progress asks before clearing.
 * openOptions presses Down once and Select, then waits for the screen named CasinoGame; each
 * option row is then changed with Left or Right. The first test reads the audio, options and
 * vibration states, restarts, and reads them again from the new runner. The second writes a
 * progress count directly, confirms the reset on the yes/no card, and checks that the count
 * returned to 0 and the card's frame was hidden.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Issue 9, job 2: options (sound, vibration, tips) are saved; reset progress asks first. */
public class PokerOptionsTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    private void openOptions() throws Exception {
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.SELECT);
        game.waitForScreen("CasinoGame");
    }

    private boolean vibration() throws Exception {
        // The vibration flag is read through the controller singleton's device, not from
        // game.state.
        Object controller = game.gameClass("ca.lanredex.flight.VibrationController").getMethod("getInstance").invoke(null);
        return (Boolean) PokerRunner.field(PokerRunner.field(controller, "device"), "enabled");
    }

    @Test
    public void togglesAreSavedAcrossARestart() throws Exception {
        game = PokerRunner.startToMenu(); // sound prompt answered "No"
        openOptions();
        game.press(PokerRunner.RIGHT); // sound on
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.RIGHT); // vibration on
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.LEFT); // tips off
        assertEquals(Boolean.TRUE, PokerRunner.field(game.state("audio"), "enabled"));
        assertTrue(vibration());
        assertEquals(Boolean.FALSE, PokerRunner.field(game.state("options"), "enabled"));

        // game now holds the restarted runner, so @After stops that one; the assertions below pass
        // only if the values outlived the restart.
        game = game.restart();
        game.waitForScreen("OptionsScreen");
        assertEquals(Boolean.TRUE, PokerRunner.field(game.state("audio"), "enabled"));
        assertTrue(vibration());
        assertEquals(Boolean.FALSE, PokerRunner.field(game.state("options"), "enabled"));
    }

    @Test
    public void resetProgressAsksThenClearsTheStatistics() throws Exception {
        game = PokerRunner.startToMenu();
        // Writing into the array returned by reflection changes the game's own progress counts, so
        // the reset has a nonzero value to clear.
        int[] counts = (int[]) PokerRunner.field(game.state("progress"), "counts");
        counts[0] = 7;
        openOptions();
        game.press(PokerRunner.DOWN, 3);
        game.press(PokerRunner.SELECT); // "Reset progress" -> yes/no card
        game.waitForCard();
        // The frame is taken before "Yes" because activeCard no longer points at the card once it
        // closes.
        Object frame = PokerRunner.field(PokerRunner.field(game.screen(), "activeCard"), "page");
        game.press(PokerRunner.SELECT); // "Yes"
        game.frames(20);
        // The field is read again because the reset may replace the array instead of zeroing the
        // old one.
        counts = (int[]) PokerRunner.field(game.state("progress"), "counts");
        assertEquals(0, counts[0]);
        // issue 32: -84 cancels the card (GameScene.cancel) before closing it: its frame is hidden at once, not shrunk away
        assertEquals(Boolean.FALSE, PokerRunner.field(frame, "visible"));
    }
}
