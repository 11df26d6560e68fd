/*
 * Opens the help screen from the main menu, pages right through it, checks the start of the first
 * two pages and the version line on a later page, then goes back with the right soft key.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Issue 9, job 3: the help pages, and About with the MIDlet-Version. */
public class PokerHelpTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * Reads the first item of the screen's target list and decodes its raw bytes as ISO-8859-1, so
     * the checks compare the page text exactly as stored.
     */
    private String page() throws Exception {
        Object list = PokerRunner.field(game.screen(), "target");
        Object text = ((Object[]) PokerRunner.field(list, "items"))[0];
        return new String((byte[]) PokerRunner.field(PokerRunner.field(text, "text"), "bytes"), "ISO-8859-1");
    }

    @Test
    public void helpPagesThenAboutWithTheVersion() throws Exception {
        game = PokerRunner.startToMenu();
        game.press(PokerRunner.DOWN, 2);
        game.press(PokerRunner.SELECT);
        game.waitForScreen("BootDescriptorScreen");
        assertTrue(page(), page().startsWith("Texas Hold'em: each player"));
        game.press(PokerRunner.RIGHT);
        assertTrue(page(), page().startsWith("From high to low"));
        game.press(PokerRunner.RIGHT, 6);
        assertTrue(page(), page().contains("Version " + PokerRunner.VERSION + "\n"));
        game.press(PokerRunner.SOFT_RIGHT);
        game.waitForScreen("StageScreen");
    }
}
