/*
 * Drives Klondike through SolitaireRunner by pressing keys and choosing menu items, then reads the
 * piles through SolitaireTable by group constants such as TABLEAU, DECK, WASTE and FOUNDATIONS.
 * Each test starts with playDefault, which sets both shared fields, so pauseMenu, assertFreshDeal
 * and everything all need it to have run first. After a card move the tests call table.waitIdle
 * before reading piles, and after a menu choice they wait for the screen or state it leads to.
 * Some tests lay out cards with table.arrange to reach a case directly instead of playing up to
 * it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SolitaireTable.*;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;

/** Issue 4: Klondike played end to end through the MIDlet, one test per in-game job. */
public class SolitaireKlondikeTest {
    /**
     * The runner for the current test; restart replaces it, so the After method stops whichever
     * instance is current.
     */
    private SolitaireRunner game;
    /**
     * Bound to the runner given to its constructor, so it is rebuilt whenever game is replaced.
     */
    private SolitaireTable table;

    @After
    public void stop() throws Exception {
        // Null when a test failed before a runner was assigned; skipping stop keeps a
        // NullPointerException from hiding the real failure.
        if (game != null) {
            game.stop();
        }
    }

    /** Main menu -> Play -> play default game (Klondike), "tutorial?" -> no. */
    private void playDefault(String... jad) throws Exception {
        game = SolitaireRunner.startToMenu(jad);
        table = new SolitaireTable(game);
        // Each choice is followed by a wait for the screen or state it opens, so the next key
        // reaches the intended screen.
        game.choose(110);
        game.waitForScreen(1);
        game.choose(111);
        game.waitForState(9);
        // State 4 is the one the other tests return to during play, and waitIdle lets the deal
        // finish before any pile is read.
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForState(4);
        table.waitIdle();
    }

    private void pauseMenu() throws Exception {
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForScreen(6);
    }

    /**
     * Column c must hold c + 1 cards with only the last face up (face-down cards print with a
     * leading '-'). For example, column 3 shows four tokens, and the first three start with '-'.
     */
    private void assertFreshDeal() throws Exception {
        assertEquals(0, table.levelInt("gameType"));
        for (int c = 0; c < 7; c++) {
            String[] col = table.show(TABLEAU, c).split(" ");
            assertEquals(c + 1, col.length);
            for (int k = 0; k < c; k++) {
                assertTrue(col[k].startsWith("-"));
            }
            assertFalse(col[c].startsWith("-"));
        }
        // The seven columns hold 28 cards, and 28 plus these 24 make the full 52.
        assertEquals(24, table.count(DECK, 0));
        // Splitting on '-' keeps the empty piece before a leading dash, so 24 dashes give 25
        // pieces; hence the minus one.
        assertEquals(24, table.show(DECK, 0).split("-").length - 1);   // all face down
        assertEquals(0, table.count(WASTE, 0));
        assertEquals(4, table.items(FOUNDATIONS));
        assertEquals(0, table.total(FOUNDATIONS));
    }

    /**
     * Joins all four pile groups into one string, so a single equals check compares whole layouts,
     * for example new deal versus old or resumed versus saved.
     */
    private String everything() throws Exception {
        StringBuilder b = new StringBuilder();
        for (int t : new int[]{FOUNDATIONS, WASTE, DECK, TABLEAU}) {
            b.append(table.showGroup(t)).append(" / ");
        }
        return b.toString();
    }

    @Test
    public void dealsFromPlayDefaultGameAndFromChooseGame() throws Exception {
        playDefault();
        assertFreshDeal();
        String first = everything();
        // The second deal is reached through the main menu and choose game, a different path from
        // playDefault.
        pauseMenu();
        game.choose(142);                                      // Main menu
        game.waitForScreen(8);
        game.choose(144);
        game.waitForState(3);
        game.choose(110);
        game.waitForScreen(1);
        game.choose(112);                                      // choose game
        game.waitForScreen(2);
        game.choose(5);                                        // Klondike
        game.waitForScreen(9);                                 // abandon the saved game?
        game.choose(144);
        game.waitForState(4);
        table.waitIdle();
        assertFreshDeal();
        // A deal that repeated the first layout would fail here.
        assertNotEquals(first, everything());
    }

    @Test
    public void fireMovesByTheRulesDoublePressSendsHomeHoldPicksTheRun() throws Exception {
        playDefault();
        // Each arrange entry has the form group.index: cards, with '-' marking a face-down card;
        // the key presses below then move cards within this layout.
        table.arrange("-2.0", "4.0: -3C KH", "4.1: -4C QS JH", "4.2: QD", "4.3: AS", "4.5: -5D 9S 8H 7C", "4.6: TD");
        table.cursor(TABLEAU, 2);
        game.press(SolitaireRunner.FIRE);                      // pick up QD
        game.press(SolitaireRunner.LEFT, 2);
        game.press(SolitaireRunner.FIRE);                      // red on red: refused, QD goes back
        table.waitIdle();
        assertEquals("-3C KH", table.show(TABLEAU, 0));
        assertEquals("QD", table.show(TABLEAU, 2));
        // An empty selection shows that the refused card was released and not left in hand.
        assertEquals(0, count(SolitaireRunner.field(table.level(), "selection")));

        table.cursor(TABLEAU, 1);
        game.press(SolitaireRunner.FIRE);                      // JH
        game.press(SolitaireRunner.DOWN);                      // and QS under it
        game.press(SolitaireRunner.LEFT);
        game.press(SolitaireRunner.FIRE);
        table.waitIdle();
        // QS is black on the red KH and JH is red on QS, so the two cards move as one run.
        assertEquals("-3C KH QS JH", table.show(TABLEAU, 0));
        assertEquals("4C", table.show(TABLEAU, 1));            // the card below is turned up

        table.cursor(TABLEAU, 3);
        // A double press sends the ace home without a target being chosen.
        table.doublePress(SolitaireRunner.FIRE);
        table.waitIdle();
        assertEquals("AS", table.show(FOUNDATIONS, 1));        // spades slot
        assertEquals("", table.show(TABLEAU, 3));

        table.cursor(TABLEAU, 5);
        table.hold(SolitaireRunner.DOWN, 15);                  // holding picks up the whole run
        table.waitIdle();
        // The three held cards are 9S 8H 7C, the face-up run above the face-down 5D.
        assertEquals(3, count(SolitaireRunner.field(table.level(), "selection")));
        game.press(SolitaireRunner.RIGHT);
        game.press(SolitaireRunner.FIRE);
        table.waitIdle();
        assertEquals("TD 9S 8H 7C", table.show(TABLEAU, 6));
        // 5D shows no '-', so it was turned up once the run left.
        assertEquals("5D", table.show(TABLEAU, 5));
    }

    /**
     * Opens Options, goes down three rows to the Klondike row, steps right the given number of
     * times, and then restarts so the new deal uses the option. Each call steps on from the
     * current value, so two calls with 1 give Draw 3 and then Vegas.
     */
    private void setKlondikeOption(int rights) throws Exception {
        pauseMenu();
        game.choose(115);
        game.waitForScreen(3);
        game.press(SolitaireRunner.DOWN, 3);
        game.press(SolitaireRunner.RIGHT, rights);
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForScreen(6);
        game.choose(137);                                      // Restart -> new deal with the option
        game.waitForScreen(11);
        game.choose(144);
        game.waitForState(4);
        table.waitIdle();
    }

    @Test
    public void deckDrawsAndRedealsInDraw1Draw3AndVegas() throws Exception {
        playDefault();
        table.cursor(DECK, 0);
        game.press(SolitaireRunner.FIRE);
        table.waitIdle();
        assertEquals(23, table.count(DECK, 0));
        assertEquals(1, table.count(WASTE, 0));
        assertFalse(table.show(WASTE, 0).startsWith("-"));
        // One draw empties the deck here, and the redeal then returns every card but the KS on the
        // tableau, 52 - 1 = 51, to the deck face down.
        table.arrange("1.0", "2.0: -5H", "4.0: KS");
        game.press(SolitaireRunner.FIRE);
        table.waitIdle();
        assertEquals(0, table.count(DECK, 0));
        game.press(SolitaireRunner.FIRE);                      // empty deck: the waste is dealt again
        table.waitIdle();
        assertEquals(51, table.count(DECK, 0));
        assertEquals(0, table.count(WASTE, 0));
        assertTrue(table.show(DECK, 0).startsWith("-"));

        setKlondikeOption(1);                                  // Draw 3
        assertEquals(3, table.levelInt("drawMode"));
        table.cursor(DECK, 0);
        game.press(SolitaireRunner.FIRE);
        table.waitIdle();
        // Draw 3 moves three cards per press: 24 - 3 = 21.
        assertEquals(21, table.count(DECK, 0));
        assertEquals(3, table.count(WASTE, 0));

        setKlondikeOption(1);                                  // Vegas: no redeal
        assertEquals(2, table.levelInt("difficulty"));
        assertEquals(0, ((Number) SolitaireRunner.field(table.group(DECK), "maxRedeals")).intValue());
        assertEquals(30, ((Number) SolitaireRunner.field(table.group(DECK), "posY")).intValue());
        // Both presses are traced: the first draws 5H, and the second finds the deck empty with no
        // redeal allowed, so 52 - KS - QH = 50 cards sit in the waste. State 4 shows that play
        // goes on.
        table.arrange("1.0", "2.0: -5H", "4.0: KS", "4.1: QH");   // QH: a move is left, the game goes on
        table.cursor(DECK, 0);
        game.press(SolitaireRunner.FIRE);
        table.waitIdle();
        game.press(SolitaireRunner.FIRE);
        table.waitIdle();
        assertEquals(0, table.count(DECK, 0));
        assertEquals(50, table.count(WASTE, 0));
        assertEquals(4, game.intField("CardGame", "state"));
    }

    @Test
    public void zeroPlaysHintsAndHashUndoesSeveralMoves() throws Exception {
        playDefault();
        table.arrange("-2.0", "4.0: KH", "4.1: QS", "4.2: AD");
        // Each '0' plays one hinted move: first AD to its foundation, then QS onto KH.
        game.press('0');
        table.waitIdle();
        assertEquals("AD", table.show(FOUNDATIONS, 2));
        game.press('0');
        table.waitIdle();
        assertEquals("KH QS", table.show(TABLEAU, 0));
        // Each '#' undoes one move, latest first: QS returns to column 1, then AD to column 2,
        // which leaves the foundations empty.
        game.press('#');
        table.waitIdle();
        assertEquals("QS", table.show(TABLEAU, 1));
        game.press('#');
        table.waitIdle();
        assertEquals("AD", table.show(TABLEAU, 2));
        assertEquals(0, table.total(FOUNDATIONS));
    }

    @Test
    public void pauseMenuResumeOptionsHelpRestartMainMenuExit() throws Exception {
        playDefault();
        pauseMenu();
        // The pause menu must list exactly these six item ids in this order.
        assertArrayEquals(new int[]{131, 115, 117, 137, 142, 119}, game.items());
        game.choose(131);                                      // Resume
        // Resume is seen as the screen going back to -1 within four seconds, with play state 4
        // kept.
        game.waitFor(new SolitaireRunner.Condition() {
            public boolean holds() throws Exception {
                return game.screen() == -1;
            }
        }, 4000);
        assertEquals(-1, game.screen());
        assertEquals(4, game.intField("CardGame", "state"));

        // Options and Help are each opened and left with soft-right, which returns to pause screen
        // 6 without changing the game.
        pauseMenu();
        game.choose(115);
        game.waitForScreen(3);
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForScreen(6);
        game.choose(117);
        game.waitForScreen(4);
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForScreen(6);

        String before = everything();
        // Declining the restart keeps the layout unchanged, and accepting it gives a new, valid
        // deal.
        game.choose(137);
        game.waitForScreen(11);
        game.choose(145);                                      // no: same game
        game.waitForScreen(6);
        assertEquals(before, everything());
        game.choose(137);
        game.waitForScreen(11);
        game.choose(144);
        game.waitForState(4);
        table.waitIdle();
        assertNotEquals(before, everything());
        assertFreshDeal();

        pauseMenu();
        game.choose(142);
        game.waitForScreen(8);
        game.choose(144);
        game.waitForState(3);
        assertEquals(0, game.intField("CardGame", "pendingLevel"));
        // Going to the main menu writes the game into the solitaire_conf record, which is then
        // read as raw bytes.
        byte[] saved = game.record("solitaire_conf");
        assertEquals(0, saved[114]);                           // saved game type (s32 at 114)
        assertEquals(52, saved[118] & 255);                    // card count of the saved game

        // Continue, the first item, brings the saved game back before the test exits from the
        // pause menu.
        game.choose(110);
        game.waitForScreen(1);
        game.choose(131);                                      // Continue
        game.waitForState(4);
        pauseMenu();
        game.choose(119);                                      // Exit
        game.waitForScreen(7);
        game.choose(144);
        // Exit must end the MIDlet within five seconds, and the stored game type must still read 0
        // afterwards.
        assertTrue(game.waitFor(new SolitaireRunner.Condition() {
            public boolean holds() {
                return game.destroyed();
            }
        }, 5000));
        assertEquals(0, game.record("solitaire_conf")[114]);
    }

    /**
     * Builds an arrange entry that fills foundation slot suit from the ace up with upTo cards,
     * with suits ordered H S D C; foundationSpec(0, 3) gives "0.0: AH 2H 3H". upTo must be at most
     * 13, or charAt throws.
     */
    private static String foundationSpec(int suit, int upTo) {
        StringBuilder b = new StringBuilder("0." + suit + ":");
        for (int r = 0; r < upTo; r++) {
            b.append(' ').append("A23456789TJQK".charAt(r)).append("HSDC".charAt(suit));
        }
        return b.toString();
    }

    @Test
    public void winPlateStatisticsAndTheAutoFinishOffer() throws Exception {
        playDefault();
        // Hearts stops at the queen and KH sits alone on the tableau, so only ordered cards remain
        // and the game offers to finish by itself.
        table.arrange("2.0", foundationSpec(0, 12), foundationSpec(1, 13), foundationSpec(2, 13), foundationSpec(3, 13),
                "4.0: KH");
        game.waitForState(10);                                 // only ordered cards left: finish automatically?
        game.press(SolitaireRunner.SOFT_RIGHT);                // no
        game.waitForState(4);
        table.cursor(TABLEAU, 0);
        table.doublePress(SolitaireRunner.FIRE);
        game.waitForState(6);                                  // win plate
        // A first win for game type 0 counts once and records its elapsed time as the best time.
        assertEquals(1, Array.getInt(game.field("CardGame", "winCounts"), 0));
        int best = Array.getInt(game.field("CardGame", "bestTimes"), 0);
        assertTrue(best > 0);
        assertEquals(table.levelInt("elapsed"), best);
        game.press(SolitaireRunner.FIRE);
        game.waitForState(3);
        game.choose(116);                                      // Statistics
        game.waitForScreen(16);

        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForScreen(0);
        game.choose(110);
        game.waitForScreen(1);
        game.choose(111);
        game.waitForState(4);
        table.waitIdle();
        // Hearts reaches 9 and KH QH JH TH lie in one column; accepting the offer plays four cards
        // home, which gives 13 in that slot and a second win.
        table.arrange("2.0", foundationSpec(0, 9), foundationSpec(1, 13), foundationSpec(2, 13), foundationSpec(3, 13),
                "4.3: KH QH JH TH");
        game.waitForState(10);
        game.press(SolitaireRunner.SOFT_LEFT);                 // yes: the game plays itself out
        game.waitForState(6);
        assertEquals(13, table.count(FOUNDATIONS, 0));
        assertEquals(2, Array.getInt(game.field("CardGame", "winCounts"), 0));
    }

    @Test
    public void noMoreMovesThenPlayAgain() throws Exception {
        playDefault();
        // This layout leaves no legal move, so state 5 must come without any key press.
        table.arrange("-4.0", "4.0: 5S", "4.1: 5C");
        game.waitForState(5);                                  // no more moves
        game.press(SolitaireRunner.FIRE);
        game.waitForScreen(12);                                // play again?
        game.choose(144);
        game.waitForState(4);
        table.waitIdle();
        assertFreshDeal();
    }

    @Test
    public void continueAfterMainMenuAndAfterRestartingTheMidlet() throws Exception {
        playDefault();
        table.cursor(DECK, 0);
        game.press(SolitaireRunner.FIRE);
        table.waitIdle();
        // Frames pass so that elapsed is above zero when read at the main menu.
        game.frames(30);
        String layout = everything();
        pauseMenu();
        game.choose(142);
        game.waitForScreen(8);
        game.choose(144);
        game.waitForState(3);
        int elapsed = table.levelInt("elapsed");
        assertTrue(elapsed > 0);
        game.choose(110);
        game.waitForScreen(1);
        game.choose(131);
        game.waitForState(4);
        table.waitIdle();
        assertEquals(layout, everything());

        // Restart replaces the runner, so table is rebuilt for it; Continue must be first in the
        // play menu and restore the same layout.
        game = game.restart();
        table = new SolitaireTable(game);
        game.toMenu();
        game.choose(110);
        game.waitForScreen(1);
        assertEquals(131, game.items()[0]);
        game.choose(131);
        game.waitForState(4);
        table.waitIdle();
        assertEquals(layout, everything());
        // The elapsed time is carried over and must not grow by 10000 or more across the restart.
        assertTrue(table.levelInt("elapsed") >= elapsed);
        assertTrue(table.levelInt("elapsed") < elapsed + 10000);
    }

    @Test
    public void withCheatsKeyOneWinsAtOnce() throws Exception {
        // The string is passed to startToMenu as a jad entry; with it set, key '1' wins at once.
        playDefault("CHEATS: 1");
        game.press('1');
        game.waitForState(6);
        assertEquals(1, Array.getInt(game.field("CardGame", "winCounts"), 0));
    }
}
