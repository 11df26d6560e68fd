/*
 * Opens each of the other solitaire games through the menus, with a fresh runner and record stores
 * for each, and checks its first deal. It then sets chosen cards in place with SolitaireTable and
 * drives the game by key presses, asserting the piles that result. Every step that moves cards
 * waits for the table to become idle before it reads the piles, because the moves are animated.
 * The last test closes the MIDlet twice and checks, by comparing a text dump of every pile, that a
 * saved Canfield game and then a saved Pyramid game continue card for card.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SolitaireTable.*;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 5: the other eleven games, each opened from Play -> choose game: its deal, one legal move and one
 * refused move, plus the rule paths the game adds (pairs summing to 13, cyclic ranks, reserve refill,
 * entire-suit removal, no cell card left moving, the Baker key moves).
 */
public class SolitaireGamesTest {
    /**
     * Short alias, because nearly every move in these tests is made with the fire key.
     */
    private static final int FIRE = SolitaireRunner.FIRE;
    private SolitaireRunner game;
    /**
     * Wraps the current runner; it is rebuilt each time game is replaced, in open and after a
     * restart.
     */
    private SolitaireTable table;

    @After
    public void stop() throws Exception {
        // Null when a test fails before open or startToMenu has assigned a runner.
        if (game != null) {
            game.stop();
        }
    }

    /**
     * The menu entry for a game is 5 + gameType, so open(1) chooses entry 6, the same entry the
     * restart test picks for Pyramid. The gameType read back at the end catches a menu path that
     * landed on another game.
     */
    private void open(int gameType) throws Exception {
        game = SolitaireRunner.startToMenu();
        table = new SolitaireTable(game);
        game.choose(110);
        game.waitForScreen(1);
        game.choose(112);
        game.waitForScreen(2);
        game.choose(5 + gameType);
        game.waitForState(9);
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForState(4);
        table.waitIdle();
        assertEquals(gameType, table.levelInt("gameType"));
    }

    private int selected() throws Exception {
        return count(SolitaireRunner.field(table.level(), "selection"));
    }

    /** Sizes of the items of a group, and how many of their cards are face down, e.g. "3/2 3/2". */
    private String sizes(int type) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < table.items(type); i++) {
            String s = table.show(type, i);
            int down = s.length() - s.replace("-", "").length();
            b.append(i == 0 ? "" : " ").append(table.count(type, i)).append('/').append(down);
        }
        return b.toString();
    }

    @Test
    public void pyramidRemovesKingsAndPairsOfThirteen() throws Exception {
        open(1);
        assertEquals("1/0 2/0 3/0 4/0 5/0 6/0 7/0", sizes(PYRAMID));
        assertEquals("24/0", sizes(DECK));
        assertEquals("0/0", sizes(FOUNDATIONS));
        table.rename(PYRAMID, 6, 0, "5H");
        table.rename(PYRAMID, 6, 1, "8S");
        table.rename(PYRAMID, 6, 2, "6D");
        table.rename(PYRAMID, 6, 3, "9C");
        table.cursor(PYRAMID, 6, 2);
        game.press(FIRE);                                      // 6D selected
        game.press(SolitaireRunner.RIGHT);
        game.press(FIRE);                                      // 6 + 9 is not 13: refused
        table.waitIdle();
        assertEquals("*6D", name(table.card(PYRAMID, 6, 2)));
        assertEquals("9C", name(table.card(PYRAMID, 6, 3)));
        assertEquals(0, table.total(FOUNDATIONS));
        game.press(SolitaireRunner.LEFT);
        game.press(FIRE);                                      // unselect 6D
        table.cursor(PYRAMID, 6, 0);
        game.press(FIRE);
        game.press(SolitaireRunner.RIGHT);
        game.press(FIRE);                                      // 5 + 8 = 13: both go
        table.waitIdle();
        assertEquals("8S 5H", table.show(FOUNDATIONS, 0));
        // The bottom row had 7 slots; the accepted pair leaves 5.
        assertEquals(5, table.count(PYRAMID, 6));
        // The hint key '0' must prefer a lone king, so after it the foundation holds 3 cards with
        // a king on top.
        table.rename(PYRAMID, 6, 2, "KC");                     // the hint takes a free king first
        game.press('0');
        table.waitIdle();
        assertEquals(3, table.count(FOUNDATIONS, 0));
        assertEquals('K', name(table.card(FOUNDATIONS, 0, 2)).charAt(0));
    }

    @Test
    public void yukonMovesAnyFaceUpCardWithTheCardsOnIt() throws Exception {
        open(2);
        assertEquals("1/0 6/1 7/2 8/3 9/4 10/5 11/6", sizes(TABLEAU));
        table.arrange("-4.6", "4.0: KH", "4.1: -2C QS 3D 9H", "4.2: JD");
        table.cursor(TABLEAU, 1);
        game.press(FIRE);
        game.press(SolitaireRunner.DOWN, 2);                   // 9H, 3D and QS
        game.press(SolitaireRunner.LEFT);
        game.press(FIRE);
        table.waitIdle();
        // QS, 3D and 9H land on KH in their old order, and the face-down 2C stays behind as the
        // column's only card.
        assertEquals("KH QS 3D 9H", table.show(TABLEAU, 0));
        assertEquals("2C", table.show(TABLEAU, 1));
        table.cursor(TABLEAU, 2);
        game.press(FIRE);
        game.press(SolitaireRunner.LEFT, 2);
        game.press(FIRE);                                      // JD on 9H: refused
        table.waitIdle();
        assertEquals("JD", table.show(TABLEAU, 2));
        assertEquals("KH QS 3D 9H", table.show(TABLEAU, 0));
    }

    @Test
    public void golfPlaysOneRankUpOrDownAndLosesWhenStuck() throws Exception {
        open(3);
        assertEquals("5/0 5/0 5/0 5/0 5/0 5/0 5/0", sizes(TABLEAU));
        assertEquals("16/16", sizes(DECK));
        assertEquals("1/0", sizes(FOUNDATIONS));
        table.arrange("-2.0", "0.0: 7S", "4.0: 8H", "4.1: TD");
        table.cursor(TABLEAU, 1);
        game.press(FIRE);                                      // TD on 7S: refused
        table.waitIdle();
        assertEquals("TD", table.show(TABLEAU, 1));
        table.cursor(TABLEAU, 0);
        game.press(FIRE);
        table.waitIdle();
        assertEquals("7S 8H", table.show(FOUNDATIONS, 0));
        table.arrange("0.0", "0.0: 7S", "4.1: TD");            // empty deck, no play
        // With the deck empty and no legal play left, the game must reach state 5 on its own,
        // which the test's name takes as the loss.
        game.waitForState(5);
    }

    @Test
    public void freecellCellsHoldOneCardEachAndCardsComeToRest() throws Exception {
        open(4);
        assertEquals("7/0 7/0 7/0 7/0 6/0 6/0 6/0 6/0", sizes(TABLEAU));
        assertEquals("0/0 0/0 0/0 0/0", sizes(CELLS));
        table.arrange("4.7", "4.0: 5H", "4.1: 9S", "4.2: 4C");
        table.cursor(TABLEAU, 0);
        game.press(FIRE);
        game.press(SolitaireRunner.RIGHT);
        game.press(FIRE);                                      // 5H on 9S: refused
        table.waitIdle();
        assertEquals("5H", table.show(TABLEAU, 0));
        game.press(FIRE);
        game.press(SolitaireRunner.UP);                        // up from the tableau: to the cells
        game.press(FIRE);
        table.waitIdle();
        // The first card goes to cell 0, and UP from the next column picks the first free cell,
        // cell 1.
        assertEquals("5H", table.show(CELLS, 0));
        table.cursor(TABLEAU, 2);
        game.press(FIRE);
        game.press(SolitaireRunner.UP);                        // the next free cell
        game.press(FIRE);
        table.waitIdle();
        assertEquals("4C", table.show(CELLS, 1));
        // After waitIdle nothing must still be moving, or a card in a cell would be left sliding.
        assertTrue(table.idle());                              // cell cards lie still at their place
        Object c = table.card(CELLS, 1, 0);
        // x is compared after dropping its low 8 bits, so an x of 5120 matches a homeX of 20; the
        // cast boxes the shifted value so both sides compare as Integer.
        assertEquals(SolitaireRunner.field(c, "homeX"),
                (Integer) ((Number) SolitaireRunner.field(c, "x")).intValue() >> 8);
    }

    @Test
    public void waspMovesAnyCardOntoTheNextHigherOfItsSuit() throws Exception {
        open(5);
        assertEquals("7/0 7/0 7/0 7/0 7/0 7/0 7/0", sizes(TABLEAU));
        assertEquals("3/3", sizes(DECK));
        table.arrange("4.6", "4.0: 5H", "4.1: 4H 9C 2D", "4.2: 7S", "2.0: -3C -3D -3S");
        table.cursor(TABLEAU, 1);
        game.press(FIRE);
        game.press(SolitaireRunner.DOWN, 2);
        game.press(SolitaireRunner.LEFT);
        game.press(FIRE);
        table.waitIdle();
        assertEquals("5H 4H 9C 2D", table.show(TABLEAU, 0));
        table.cursor(TABLEAU, 2);
        game.press(FIRE);
        game.press(SolitaireRunner.LEFT, 2);
        game.press(FIRE);                                      // 7S on 2D: refused
        table.waitIdle();
        assertEquals("7S", table.show(TABLEAU, 2));
        table.cursor(DECK, 0);
        // The deck's last three cards are set so the checks below can tell which columns they went
        // to.
        game.press(FIRE);                                      // the last three cards, one on each of the first columns
        table.waitIdle();
        assertEquals(0, table.count(DECK, 0));
        assertTrue(table.show(TABLEAU, 0).endsWith(" 3S"));
        // Skipping the first three characters, "7S " of column 2, shows that 3C now lies directly
        // on 7S.
        assertEquals("3C", table.show(TABLEAU, 2).substring(3));
    }

    @Test
    public void peaksPlaysCyclicRanksAndTurnsUpFreedCards() throws Exception {
        open(6);
        assertEquals("0/0 0/0 2/2 4/4 5/5 6/6 7/0", sizes(PYRAMID));
        assertEquals("27/27", sizes(DECK));
        assertEquals("1/0", sizes(FOUNDATIONS));
        table.rename(FOUNDATIONS, 0, 0, "KS");
        table.rename(PYRAMID, 6, 0, "AH");
        table.rename(PYRAMID, 6, 1, "5D");
        table.cursor(PYRAMID, 6, 1);
        game.press(FIRE);                                      // 5 on a king: refused
        table.waitIdle();
        assertEquals(1, table.count(FOUNDATIONS, 0));
        assertEquals(7, table.count(PYRAMID, 6));
        table.cursor(PYRAMID, 6, 0);
        game.press(FIRE);                                      // ace on king: ranks wrap
        table.waitIdle();
        assertEquals("KS AH", table.show(FOUNDATIONS, 0));
        assertEquals(6, table.count(PYRAMID, 6));
        table.rename(FOUNDATIONS, 0, 1, "AH");
        // After AH has gone, the old slot 1 of the bottom row is the cursor's slot 1 again, now
        // holding KD.
        table.rename(PYRAMID, 6, 0, "KD");                     // (was slot 1) king on ace also wraps
        table.cursor(PYRAMID, 6, 1);
        game.press(FIRE);
        table.waitIdle();
        assertEquals("KS AH KD", table.show(FOUNDATIONS, 0));
        Object freed = SolitaireRunner.field(table.pile(PYRAMID, 5), "cards");
        // Removing the bottom cards frees the first card of row 5, which must now be in state 1.
        assertEquals(1, ((Number) SolitaireRunner.field(((Object[]) freed)[0], "state")).intValue());
    }

    @Test
    public void canfieldBuildsFromTheBaseRankAndRefillsFromTheReserve() throws Exception {
        open(7);
        assertEquals("1/0 1/0 1/0 1/0", sizes(TABLEAU));
        assertEquals(13, table.count(RESERVE, 0));
        assertEquals(34, table.count(DECK, 0));
        assertEquals(1, table.total(FOUNDATIONS));
        // The base card is read from the foundations group, so its rank and suit hold whatever the
        // deal produced.
        Object base = SolitaireRunner.field(table.group(FOUNDATIONS), "pendingCard");
        int baseRank = ((Number) SolitaireRunner.field(base, "rank")).intValue();
        int baseSuit = ((Number) SolitaireRunner.field(base, "suit")).intValue();
        assertEquals(1, table.count(FOUNDATIONS, baseSuit));

        table.rename(TABLEAU, 2, 0, "9C");
        table.rename(TABLEAU, 3, 0, "TS");
        table.cursor(TABLEAU, 2);
        game.press(FIRE);
        game.press(SolitaireRunner.RIGHT);
        game.press(FIRE);                                      // black on black: refused
        table.waitIdle();
        assertEquals("9C", table.show(TABLEAU, 2));

        table.rename(TABLEAU, 0, 0, "AH");
        table.rename(TABLEAU, 1, 0, "2S");                     // ace on two, two on ace is the wrap of K-A
        // 2 sits on the ace because the wrap from king to ace also runs ace to two.
        table.cursor(TABLEAU, 0);
        game.press(FIRE);
        game.press(SolitaireRunner.RIGHT);
        game.press(FIRE);
        table.waitIdle();
        assertEquals("2S AH", table.show(TABLEAU, 1));
        // Column 0 emptied by the move is refilled at once, taking one card from the reserve, 13
        // down to 12.
        assertEquals(1, table.count(TABLEAU, 0));              // refilled from the reserve
        assertEquals(12, table.count(RESERVE, 0));
        assertFalse(name(table.card(RESERVE, 0, 11)).startsWith("-"));   // its new top card can be played

        // Picks a suit other than the base's, e.g. baseSuit 3 gives 0; with baseRank 6 and
        // otherSuit 2 the card built is "7D".
        int otherSuit = (baseSuit + 1) % 4;
        String same = "" + "A23456789TJQK".charAt(baseRank) + "HSDC".charAt(otherSuit);
        table.rename(TABLEAU, 3, 0, same);                     // a second card of the base rank starts its suit
        table.cursor(TABLEAU, 3);
        // A double press of fire sends the card straight to its foundation.
        table.doublePress(FIRE);
        table.waitIdle();
        // The new foundation must be at index otherSuit, so foundations are indexed by suit.
        assertEquals(same, table.show(FOUNDATIONS, otherSuit));
    }

    @Test
    public void spiderDealsARowAndSendsAFullSuitHome() throws Exception {
        open(8);
        assertEquals("1/0 2/1 3/2 4/3 5/4 6/5 7/6", sizes(TABLEAU));
        assertEquals("24/24", sizes(DECK));
        table.cursor(DECK, 0);
        game.press(FIRE);
        table.waitIdle();
        assertEquals(17, table.count(DECK, 0));
        assertEquals("2/0 3/1 4/2 5/3 6/4 7/5 8/6", sizes(TABLEAU));

        table.rename(TABLEAU, 0, 1, "5S");
        table.rename(TABLEAU, 1, 2, "9S");
        table.cursor(TABLEAU, 0);
        game.press(FIRE);
        game.press(SolitaireRunner.RIGHT);
        game.press(FIRE);                                      // 5 on 9: refused
        table.waitIdle();
        assertEquals(2, table.count(TABLEAU, 0));

        // Builds a full spade run from king down to ace, i.e. "4.6: KS QS ... AS".
        StringBuilder run = new StringBuilder("4.6:");
        for (int r = 12; r >= 0; r--) {
            run.append(' ').append("A23456789TJQK".charAt(r)).append('S');
        }
        table.arrange("-2.0", run.toString(), "4.0: 3S");
        game.press('0');                                       // the hint sends the whole suit home
        table.waitIdle();
        assertEquals(13, table.count(FOUNDATIONS, 0));
        // All 13 run cards leave column 6 together, leaving it empty.
        assertEquals(0, table.count(TABLEAU, 6));
    }

    @Test
    public void eliminatorPlaysUpOrDownOnAnyFoundation() throws Exception {
        open(9);
        assertEquals("9/0 9/0 9/0 9/0 8/0 8/0", sizes(TABLEAU));
        assertEquals("0/0 0/0 0/0 0/0", sizes(FOUNDATIONS));
        table.cursor(TABLEAU, 0);
        game.press(FIRE);                                      // any card starts an empty foundation
        table.waitIdle();
        assertEquals(1, table.count(FOUNDATIONS, 0));
        table.arrange("4.5", "0.0: 5H", "0.1: 5S", "0.2: 5D", "0.3: 5C", "4.0: 6H", "4.1: 9C");
        table.cursor(TABLEAU, 1);
        game.press(FIRE);                                      // 9 on fives: refused
        table.waitIdle();
        assertEquals("9C", table.show(TABLEAU, 1));
        table.cursor(TABLEAU, 0);
        game.press(FIRE);
        table.waitIdle();
        assertEquals("5H 6H", table.show(FOUNDATIONS, 0));
    }

    @Test
    public void easthavenDealsSevenAndBuildsDownInAlternateColours() throws Exception {
        open(10);
        assertEquals("3/2 3/2 3/2 3/2 3/2 3/2 3/2", sizes(TABLEAU));
        assertEquals("31/31", sizes(DECK));
        table.arrange("-2.0", "4.0: 8D", "4.1: -2C 7S 6H", "4.2: 5H");
        table.cursor(TABLEAU, 2);
        game.press(FIRE);
        game.press(SolitaireRunner.LEFT);
        game.press(FIRE);                                      // 5H on 6H: refused
        table.waitIdle();
        assertEquals("5H", table.show(TABLEAU, 2));
        table.cursor(TABLEAU, 1);
        game.press(FIRE);
        game.press(SolitaireRunner.DOWN);
        game.press(SolitaireRunner.LEFT);
        game.press(FIRE);
        table.waitIdle();
        assertEquals("8D 7S 6H", table.show(TABLEAU, 0));
        assertEquals("2C", table.show(TABLEAU, 1));
        int deck = table.count(DECK, 0);
        table.cursor(DECK, 0);
        // The deck deal adds one card to each of the seven columns, so the deck shrinks by exactly
        // seven.
        game.press(FIRE);                                      // one card on each column
        table.waitIdle();
        assertEquals(deck - 7, table.count(DECK, 0));
        // The first eight characters are the moved run "8D 7S 6H"; the dealt card lies after it,
        // so the run must stay intact at the bottom.
        assertEquals("8D 7S 6H", table.show(TABLEAU, 0).substring(0, 8));
    }

    @Test
    public void bakerPutsKingsUnderAndMovesBetweenTheTwoTableaus() throws Exception {
        open(11);
        assertEquals("4/0 4/0 4/0 4/0 4/0 4/0 4/0", sizes(TABLEAU));
        assertEquals("4/0 4/0 4/0 4/0 4/0 4/0", sizes(DOZEN));
        for (int c = 0; c < 4; c++) {
            assertEquals('K', table.show(TABLEAU, c).charAt(0));
        }
        // The dozen group is indexed as 7 in arrange, while the foundation takes AH.
        table.arrange("4.6", "4.0: 9H", "4.1: 5D", "7.0: 8C", "7.1: 9S", "7.2: 2H", "0.0: AH");   // 2H: a move is left
        table.cursor(DOZEN, 0);
        game.press(FIRE);
        game.press(SolitaireRunner.UP);                        // up from the dozen: the nearest column
        game.press(FIRE);
        table.waitIdle();
        assertEquals("9H 8C", table.show(TABLEAU, 0));
        table.cursor(TABLEAU, 1);
        game.press(FIRE);
        game.press(SolitaireRunner.DOWN);
        game.press(SolitaireRunner.RIGHT);
        game.press(FIRE);                                      // 5D on 9S: refused
        table.waitIdle();
        assertEquals("5D", table.show(TABLEAU, 1));
        table.cursor(FOUNDATIONS, 0);
        game.press(SolitaireRunner.DOWN);                      // down from the foundations: the nearest column
        // Down from the foundations must move the cursor onto a column, read back from the level's
        // selected pile.
        assertEquals(TABLEAU, table.levelInt("selPile"));
    }

    /** Every pile of the table, with each card's pyramid slot. */
    private String layout() throws Exception {
        StringBuilder b = new StringBuilder();
        for (int t = 0; t < 8; t++) {
            if (table.group(t) != null) {
                for (int i = 0; i < table.items(t); i++) {
                    b.append(t).append('.').append(i).append(':');
                    for (int k = 0; k < table.count(t, i); k++) {
                        Object c = table.card(t, i, k);
                        b.append(' ').append(name(c)).append('@').append(SolitaireRunner.field(c, "position"));
                    }
                    b.append('\n');
                }
            }
        }
        return b.toString();
    }

    /**
     * Restarts on the same record stores and enters the saved game by a different menu path than
     * open; the table must be rebuilt because the old one refers to the closed runner.
     */
    private void continueAfterRestart() throws Exception {
        game = game.restart();
        table = new SolitaireTable(game);
        game.toMenu();
        game.choose(110);
        game.waitForScreen(1);
        game.choose(131);
        game.waitForState(4);
        table.waitIdle();
    }

    @Test
    public void canfieldAndPyramidGamesContinueCardForCardAfterARestart() throws Exception {
        open(7);
        table.cursor(DECK, 0);
        game.press(FIRE);
        table.waitIdle();
        String before = layout();
        // The base card is not laid on a pile that the dump covers, so it is compared on its own.
        String base = name(SolitaireRunner.field(table.group(FOUNDATIONS), "pendingCard"));
        continueAfterRestart();
        assertEquals(before, layout());
        assertEquals(base, name(SolitaireRunner.field(table.group(FOUNDATIONS), "pendingCard")));

        // Leaves the continued Canfield game and starts Pyramid from the menus, which replaces the
        // saved game.
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForScreen(6);
        game.choose(142);
        game.waitForScreen(8);
        game.choose(144);
        game.waitForState(3);
        game.choose(110);
        game.waitForScreen(1);
        game.choose(112);
        game.waitForScreen(2);
        game.choose(6);                                        // Pyramid, abandoning the saved Canfield game
        game.waitForScreen(9);
        game.choose(144);
        game.waitForState(9);
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForState(4);
        table.waitIdle();
        // A king is removed alone, leaving 6 cards in the bottom row, so the save holds a Pyramid
        // game that has a move in it.
        table.rename(PYRAMID, 6, 0, "KH");
        table.cursor(PYRAMID, 6, 0);
        game.press(FIRE);
        table.waitIdle();
        assertEquals(6, table.count(PYRAMID, 6));
        before = layout();
        continueAfterRestart();
        // The continued game must be Pyramid, proving the earlier Canfield save was replaced.
        assertEquals(1, table.levelInt("gameType"));
        assertEquals(before, layout());
    }
}
