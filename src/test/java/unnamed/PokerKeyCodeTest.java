/*
 * Enters key codes the way a user would and checks what they change in the running game. key sends
 * a single press or release onto the display's event thread, so a hold can last across frames.
 * code builds on it by holding 0, releasing it, then typing the digits with press. The test reads
 * the selection state and the paused flag of entry 17 before and after each code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Issue 11, job 5: hold 0 for three seconds, then a code registered in EntryTable does its job. */
public class PokerKeyCodeTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * The event is queued with callSerially instead of calling keyPressed directly, so it is
     * handled on the display's own event thread in order with other events.
     */
    private static void key(PokerRunner game, final boolean down, final int key) throws Exception {
        final DisplayAccess d = MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess();
        Display screen = d.getDisplay();
        screen.callSerially(new Runnable() {
            public void run() {
                if (down) {
                    d.keyPressed(key);
                } else {
                    d.keyReleased(key);
                }
            }
        });
    }

    /** Holds 0 for 3.5 s, then types the digits. */
    static void code(PokerRunner game, String digits) throws Exception {
        key(game, true, '0');
        game.frames(175); // 3.5 s
        key(game, false, '0');
        game.frames(10);
        for (char c : digits.toCharArray()) {
            game.press(c);
        }
    }

    /**
     * Returns the paused flag of the entry at index kind in the game's entry table; the test
     * treats this flag as switch kind being on.
     */
    private boolean ticker(int kind) throws Exception {
        Object[] entries = (Object[]) PokerRunner.field(game.state("entryTable"), "entries");
        return (Boolean) PokerRunner.field(entries[kind], "paused");
    }

    @Test
    public void codesSetTheMoreGamesStateAndToggleTheTableSwitches() throws Exception {
        game = PokerRunner.startToMenu("MG_Impl: wap", "MG_PRODUCTS: 102,104");
        // With the two start properties given, the selection state is 2 before any code is typed.
        assertEquals(2, PokerRunner.field(game.state("selection"), "state"));
        code(game, "87843"); // MG state := 3
        assertEquals(3, PokerRunner.field(game.state("selection"), "state"));
        game.waitForScreen("StageScreen");
        assertFalse(ticker(17));
        code(game, "7777"); // switch 17 on
        assertTrue(ticker(17));
        code(game, "7777"); // and off again
        assertFalse(ticker(17));
        game.press('7', 4); // without holding 0 the digits are no code
        assertFalse(ticker(17));
    }
}
