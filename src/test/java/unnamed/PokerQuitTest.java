package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Issue 9, job 6: Quit from the main menu asks first, then saves (a1/a2) and ends the MIDlet. */
public class PokerQuitTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void quitAsksThenSavesAndEnds() throws Exception {
        game = PokerRunner.startToMenu();
        game.press(PokerRunner.DOWN, 5);
        game.press(PokerRunner.SELECT); // "Quit" -> yes/no card
        game.waitForCard();
        // The yes/no card alone must not end the MIDlet.
        assertFalse(game.destroyed());
        game.press(PokerRunner.SELECT); // "Yes"
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() {
                return game.destroyed();
            }
        }, 5000));
        // The test accepts a saved record in either a1 or a2.
        assertTrue(game.record("a1") != null || game.record("a2") != null);
    }
}
