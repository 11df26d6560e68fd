package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Issue 11, job 1: Play offers career or quick game; the quick-game setup shows the blinds and writes the match it starts. */
public class PokerQuickGameTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * The label of item i in slot 8 of the current screen's view. The class is loaded through the
     * runner, because the game's classes live in MicroEmulator's class loader.
     */
    private String blinds(int i) throws Exception {
        Object field = game.gameClass("ca.lanredex.flight.GameStateScreen").getMethod("getSlot", int.class)
                .invoke(PokerRunner.field(game.screen(), "view"), 8);
        Object item = field.getClass().getMethod("getItem", int.class).invoke(field, i);
        Object text = item.getClass().getMethod("getChild", int.class).invoke(item, 0);
        return PokerRunner.text(text);
    }

    private int setting(String name) throws Exception {
        return ((Number) PokerRunner.field(game.state("settings"), name)).intValue();
    }

    @Test
    public void quickGameSetupShowsTheBlindsAndWritesTheMatch() throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.openQuickGameSetup(game);
        assertEquals(Boolean.TRUE, PokerRunner.field(game.state("settings"), "fast"));
        // The first level's label reads as "small/big", and the next level's label must differ
        // from it.
        assertTrue(blinds(0), blinds(0).matches("\\d+/\\d+"));
        assertNotEquals(blinds(0), blinds(1));
        game.press(PokerRunner.DOWN); // blind speed
        game.press(PokerRunner.RIGHT); // "Normal"
        game.press(PokerRunner.DOWN); // blinds
        game.press(PokerRunner.RIGHT); // the second level
        // Read now, while the setup screen still shows; Start replaces it.
        String chosen = blinds(1);
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.SELECT); // "Start" (-77)
        assertEquals(1, setting("state")); // "Sit and go", the preset game type
        assertEquals(2, setting("speed")); // normal speed
        assertEquals(1, setting("blindLevel")); // second blinds
        // issue 23, 4: the new game posts the blinds chosen (SessionController.initSubsystems starts the blind timer)
        game.waitForScreen("IntroScreen");
        game.press(PokerRunner.SOFT_LEFT);
        game.waitForScreen("LevelScreen");
        // Final so the anonymous Condition can read it. The same match is read again after the
        // next hand.
        final Object match = PokerRunner.field(game.state("session"), "match");
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                return (Byte) PokerRunner.field(match, "phase") >= 3; // the blinds are posted
            }
        }, 30000));
        Object seats = PokerRunner.field(match, "table");
        java.util.List<Object> units = java.util.Arrays.asList((Object[]) PokerRunner.field(seats, "units"));
        int[] paid = (int[]) PokerRunner.field(seats, "counts");
        // counts is indexed like units, so each blind seat is found by its position in units. Read
        // at phase 3, the counts hold just the posted blinds.
        assertEquals(chosen, paid[units.indexOf(PokerRunner.field(match, "smallBlind"))] + "/"
                + paid[units.indexOf(PokerRunner.field(match, "bigBlind"))]);
        // issue 35, 4: the blinds go up after every tenth hand of a sit and go (ProductionState): this hand's end is one;
        // the page that says so (Data kind 16) reads "small / big", as the next hand posts them
        Object timer = PokerRunner.field(match, "timer");
        // The level counts the hands played, so 9 makes the end of this hand the tenth, which
        // raises the blinds.
        timer.getClass().getField("level").setInt(timer, 9);
        // A one-element array lets the anonymous Condition hand the page text out.
        final String[] page = new String[1];
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = game.page(16);
                if (card != null && (Byte) PokerRunner.field(card, "state") == 4) {
                    page[0] = PokerRunner.text(PokerRunner.field(PokerRunner.field(card, "pageNode"), "lastChild"));
                    return true;
                }
                // The player folds at every shown action card, so the hand ends without waiting on
                // a decision.
                if (game.actionCard(4) != null) {
                    game.press(PokerRunner.DOWN, 3);
                    game.press(PokerRunner.SELECT); // fold
                }
                return false;
            }
        }, 60000));
        // Re-read after the next hand has posted its blinds. The page separates them with " / ",
        // not the setup's "/".
        paid = (int[]) PokerRunner.field(seats, "counts");
        assertEquals(paid[units.indexOf(PokerRunner.field(match, "smallBlind"))] + " / "
                + paid[units.indexOf(PokerRunner.field(match, "bigBlind"))], page[0]);
    }

    /**
     * A quick-game tournament starts at the first of its three tables (MatchState.tableNumber, as the career's sets it): its page
     * says so, and every seat buys in with the same 1000 chips (DelayTimer.computeStartingStack at table 1).
     */
    @Test
    public void quickTournamentStartsAtItsFirstTableWithEqualStacks() throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.openQuickGameSetup(game);
        // Two steps right from the preset game type.
        game.press(PokerRunner.RIGHT, 2); // "Tournament"
        game.press(PokerRunner.DOWN, 3);
        game.press(PokerRunner.SELECT); // "Start"
        game.waitForScreen("IntroScreen");
        game.press(PokerRunner.SOFT_LEFT);
        game.waitForScreen("LevelScreen");
        final String[] page = new String[1];
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = game.page(15);
                if (card != null && (Byte) PokerRunner.field(card, "state") == 4) {
                    // Keeps polling until the page is shown (state 4), then takes its first line.
                    page[0] = PokerRunner.text(PokerRunner.field(PokerRunner.field(card, "pageNode"), "firstChild"));
                }
                return page[0] != null;
            }
        }, 30000));
        assertEquals("1 of 3 tables", page[0]);
        // One stack per seat: five seats, all equal.
        assertEquals("[1000, 1000, 1000, 1000, 1000]", PokerGameOverTest.stacks(game).toString());
    }
}
