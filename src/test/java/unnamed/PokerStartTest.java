/*
 * Starts with empty record stores, answers "Yes" at the sound prompt, waits through the two splash
 * screens to the main menu, and then checks that the audio state has sound enabled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Issue 9, job 1: "Enable sound?" -> the two timed splashes -> the main menu. */
public class PokerStartTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void soundPromptThenSplashesThenMainMenu() throws Exception {
        game = PokerRunner.start();
        game.waitForScreen("OptionsScreen");
        game.press(PokerRunner.SELECT); // "Yes"
        game.waitForScreen("TutorialScreen");
        game.waitForScreen("BonusScreen");
        game.waitForScreen("StageScreen");
        assertEquals(Boolean.TRUE, PokerRunner.field(game.state("audio"), "enabled"));
    }
}
