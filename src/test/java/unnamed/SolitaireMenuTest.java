/*
 * Checks the menu jobs of the solitaire MIDlet by driving SolitaireRunner from the main menu and
 * reading game fields by reflection through field, intField and call. Some tests set state
 * directly, writing the statistic arrays or invoking the save object's saveGame, and then restart
 * the MIDlet to show the values come back from the stored record. Each test starts its own runner,
 * and the After method stops whichever runner is current, including one returned by restart.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;

/** The menu jobs: options, statistics, help (rules, about) and exit. */
public class SolitaireMenuTest {
    /**
     * Reassigned by restart, so stop reaches the latest instance.
     */
    private SolitaireRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void optionsAreSavedAndStillSetAfterRestart() throws Exception {
        game = SolitaireRunner.startToMenu();
        game.choose(115);
        game.waitForScreen(3);
        game.press(SolitaireRunner.RIGHT, 2);                  // sound: Off -> Music -> Effects
        game.press(SolitaireRunner.DOWN);
        game.press(SolitaireRunner.LEFT, 3);                   // theme: Random -> Beach City, Hollywood, Nile
        game.press(SolitaireRunner.DOWN);
        game.press(SolitaireRunner.RIGHT, 2);                  // default game: Yukon
        game.press(SolitaireRunner.DOWN);
        game.press(SolitaireRunner.LEFT);                      // Klondike: Vegas
        game.press(SolitaireRunner.DOWN);
        game.press(SolitaireRunner.RIGHT);                     // Canfield: draw 3
        game.press(SolitaireRunner.DOWN);
        game.press(SolitaireRunner.LEFT);                      // Spider: 4 suits
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForScreen(0);
        assertEquals(3, game.intField("CardGame", "themeIndex"));
        byte[] saved = game.record("solitaire_conf");
        // The first six record bytes hold the six option values in row order, for example sound 2
        // after two steps right.
        assertArrayEquals(new byte[]{2, 3, 2, 2, 1, 2}, java.util.Arrays.copyOf(saved, 6));

        // After the restart, bytes 0 to 5 come back in order as mode, themeChoice, gameChoice,
        // difficulty, dealType and suitMode.
        game = game.restart();
        game.waitForState(1);
        assertEquals(2, game.intField("CardGame", "mode"));
        assertEquals(3, game.intField("CardGame", "themeChoice"));
        assertEquals(3, game.intField("CardGame", "themeIndex"));
        assertEquals(2, game.intField("CardGame", "gameChoice"));
        assertEquals(2, game.intField("CardGame", "difficulty"));
        assertEquals(1, game.intField("CardGame", "dealType"));
        assertEquals(2, game.intField("CardGame", "suitMode"));
    }

    @Test
    public void statisticsAreSavedAndReadBackAtStart() throws Exception {
        game = SolitaireRunner.startToMenu();
        // Only index 3 is written, and index 4 is left alone as a control for the read-back.
        Array.setInt(game.field("CardGame", "winCounts"), 3, 2);
        Array.setInt(game.field("CardGame", "bestTimes"), 3, 65000);
        Array.setBoolean(game.field("CardGame", "tutorialOffered"), 3, true);
        Object save = game.field("CardGame", "save");
        // setAccessible lets the test call saveGame whatever its access level, so the values are
        // stored without going through a menu.
        java.lang.reflect.Method m = save.getClass().getDeclaredMethod("saveGame");
        m.setAccessible(true);
        m.invoke(save);
        game = game.restart();
        game.waitForState(1);
        assertEquals(2, Array.getInt(game.field("CardGame", "winCounts"), 3));
        assertEquals(65000, Array.getInt(game.field("CardGame", "bestTimes"), 3));
        assertTrue(Array.getBoolean(game.field("CardGame", "tutorialOffered"), 3));
        assertFalse(Array.getBoolean(game.field("CardGame", "tutorialOffered"), 4));
    }

    @Test
    public void resetStatisticsAfterConfirmation() throws Exception {
        game = SolitaireRunner.startToMenu();
        // Both values set on index 4 must read zero once the reset is confirmed.
        Array.setInt(game.field("CardGame", "winCounts"), 4, 7);
        Array.setInt(game.field("CardGame", "bestTimes"), 4, 90000);
        game.choose(115);
        game.waitForScreen(3);
        // The confirmation opens with its Yes item already selected, so one FIRE accepts it.
        game.choose(29);
        game.waitForScreen(13);
        assertEquals(144, game.items()[game.selected()]);       // Yes
        game.press(SolitaireRunner.FIRE);
        game.waitForScreen(3);
        assertEquals(0, Array.getInt(game.field("CardGame", "winCounts"), 4));
        assertEquals(0, Array.getInt(game.field("CardGame", "bestTimes"), 4));
    }

    @Test
    public void statisticsTurnThroughTheTwelveGames() throws Exception {
        game = SolitaireRunner.startToMenu();
        game.choose(116);
        game.waitForScreen(16);
        assertEquals(12, game.items().length);
        game.press(SolitaireRunner.RIGHT);
        assertEquals(1, game.selected());
        // Two steps left from 1 wrap around, 1 to 0 to 11, so the selection cycles over the twelve
        // entries.
        game.press(SolitaireRunner.LEFT, 2);
        assertEquals(11, game.selected());
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForScreen(0);
    }

    @Test
    public void helpShowsRulesPerGameScrolledAndAboutWithVersion() throws Exception {
        game = SolitaireRunner.startToMenu();
        Object menu = game.menu();
        game.choose(117);
        game.waitForScreen(4);
        game.choose(122);
        game.waitForScreen(5);
        // The rules text id follows the chosen game, DOWN raises scrollOffset by one and UP brings
        // it back to 0.
        assertEquals(168, SolitaireRunner.field(menu, "textAreaId"));
        game.press(SolitaireRunner.DOWN);
        assertEquals(1, SolitaireRunner.field(menu, "scrollOffset"));
        game.press(SolitaireRunner.UP);
        assertEquals(0, SolitaireRunner.field(menu, "scrollOffset"));
        game.press(SolitaireRunner.RIGHT);                      // Pyramid
        assertEquals(169, SolitaireRunner.field(menu, "textAreaId"));
        game.press(SolitaireRunner.RIGHT, 2);                   // Golf
        assertEquals(170, SolitaireRunner.field(menu, "textAreaId"));
        game.press(SolitaireRunner.LEFT, 4);                    // Baker's Dozen
        assertEquals(171, SolitaireRunner.field(menu, "textAreaId"));
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForScreen(4);
        game.choose(118);
        game.waitForScreen(14);
        assertEquals(167, SolitaireRunner.field(menu, "textAreaId"));
        // getText is called with the about text id, and its text must contain the runner's
        // VERSION.
        String about = game.call("CardGame", "getText", new Class<?>[]{int.class}, 167).toString();
        assertTrue(about, about.contains("Version " + SolitaireRunner.VERSION));
    }

    @Test
    public void theMainMenuCardSlidesBackFromTheRightAfterASubmenu() throws Exception {
        game = SolitaireRunner.startToMenu();
        Object menu = game.menu();
        game.choose(115);                                       // Options: its card leaves up and to the right
        game.waitForScreen(3);
        game.press(SolitaireRunner.SOFT_RIGHT);
        boolean right = false;
        long end = System.currentTimeMillis() + 8000;
        // Polls for up to eight seconds until screen 0 is shown with phase 0; while phase 4 runs
        // with stateTimer above zero, any positive animOffsetX records that the card moved in from
        // the right.
        while (System.currentTimeMillis() < end && !(game.screen() == 0 && (Integer) SolitaireRunner.field(menu, "currentPhase") == 0)) {
            if ((Integer) SolitaireRunner.field(menu, "currentPhase") == 4 && (Integer) SolitaireRunner.field(menu, "stateTimer") > 0) {
                right |= (Integer) SolitaireRunner.field(menu, "animOffsetX") > 0;
            }
            // A one-millisecond sleep keeps the polling fine enough to catch short animation
            // steps.
            Thread.sleep(1);
        }
        assertTrue(right);                                      // it comes back across, not straight down
        game.waitForScreen(0);
    }

    @Test
    public void exitAfterConfirmationEndsTheMidlet() throws Exception {
        game = SolitaireRunner.startToMenu();
        game.choose(119);
        game.waitForScreen(7);
        assertEquals(144, game.items()[game.selected()]);       // Yes
        game.press(SolitaireRunner.FIRE);
        assertTrue(game.waitFor(new SolitaireRunner.Condition() {
            public boolean holds() {
                return game.destroyed();
            }
        }, 5000));
        // After exit, the game's state field must hold 100.
        assertEquals(100, game.intField("CardGame", "state"));
    }
}
