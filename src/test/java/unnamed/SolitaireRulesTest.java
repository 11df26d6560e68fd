/*
 * Plays rule scenarios in a running game. Each test opens a game through the menus, lays out a
 * table with SolitaireTable.arrange, presses keys and then checks the piles and CardGame.state.
 * The open helper must run first, because it sets both game and table. The @After hook stops the
 * MIDlet so that each test starts from a fresh run.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SolitaireTable.*;

import org.junit.After;
import org.junit.Test;

/** The move search behind `0` and the lost-game check, and the empty-column rules, on set-up tables. */
public class SolitaireRulesTest {
    private SolitaireRunner game;
    private SolitaireTable table;

    @After
    public void stop() throws Exception {
        // game stays null when open never ran or startToMenu threw, so there is nothing to stop.
        if (game != null) {
            game.stop();
        }
    }

    private void open(int gameType) throws Exception {
        game = SolitaireRunner.startToMenu();
        table = new SolitaireTable(game);
        game.choose(110);
        game.waitForScreen(1);
        game.choose(112);
        game.waitForScreen(2);
        // The game's menu entry has text id 5 + gameType, so open(11) picks entry 16 and open(0)
        // picks entry 5.
        game.choose(5 + gameType);
        game.waitForState(9);
        game.press(SolitaireRunner.SOFT_RIGHT);
        game.waitForState(4);
        table.waitIdle();
    }

    @Test
    public void bakerHintMovesFromADozenPileToTheColumnAboveItButNotToAnEqualCard() throws Exception {
        open(11);
        String blocked = "4.1: 8H TH JH QH KC";                 // cards that could play, buried under kings
        String blocked2 = "4.2: 7C 9C TC JC QC KH";
        // Every card not named goes to foundation item 1, the 9H is the only card on tableau 0,
        // and the 8C is alone on dozen item 0.
        table.arrange("0.1", "0.0: AH 2H 3H 4H 5H 6H 7H", "0.2: AD 2D 3D 4D 5D 6D 7D 8D 9D TD JD QD KD",
                "0.3: AC 2C 3C 4C 5C 6C", blocked, blocked2, "4.0: 9H", "7.0: 8C");
        game.press('0');                                       // the only move: dozen 0 -> tableau 0
        table.waitIdle();
        assertEquals("9H 8C", table.show(TABLEAU, 0));
        game.waitForState(5);                                  // and then none: no more moves

        // Fire on the lost game opens menu screen 12, and entry 144 brings play back to state 4
        // before the table is laid out again.
        game.press(SolitaireRunner.FIRE);
        game.waitForScreen(12);
        game.choose(144);
        game.waitForState(4);
        table.waitIdle();
        // The 8C now already lies on 9H, and the diamonds from 9D to KD have moved from foundation
        // 2 into dozen item 1.
        table.arrange("0.1", "0.0: AH 2H 3H 4H 5H 6H 7H", "0.2: AD 2D 3D 4D 5D 6D 7D 8D",
                "0.3: AC 2C 3C 4C 5C 6C", blocked, blocked2, "4.0: 9H 8C", "7.1: 9D TD JD QD KD");
        game.waitForState(5);                                  // 8C from one nine to the other is no move
    }

    @Test
    public void klondikeHintTurnsUpAHiddenCardAndEmptyColumnsTakeOnlyKings() throws Exception {
        open(0);
        // The rest of the cards lie face down in the deck, and tableau 0 holds one face-down 5H.
        table.arrange("-2.0", "4.0: -5H", "4.1: QS", "4.2: KD");
        game.press('0');
        table.waitIdle();
        assertEquals("5H", table.show(TABLEAU, 0));
        // With no spec for tableau 0, that column is now empty.
        table.arrange("-2.0", "4.1: QS", "4.2: KD");
        table.cursor(TABLEAU, 1);
        game.press(SolitaireRunner.FIRE);
        // Moves the held card one column to the left, onto the empty tableau 0.
        game.press(SolitaireRunner.LEFT);
        game.press(SolitaireRunner.FIRE);                      // a queen on the empty column: refused
        table.waitIdle();
        assertEquals("", table.show(TABLEAU, 0));
        table.cursor(TABLEAU, 2);
        game.press(SolitaireRunner.FIRE);
        game.press(SolitaireRunner.LEFT, 2);
        game.press(SolitaireRunner.FIRE);
        table.waitIdle();
        assertEquals("KD", table.show(TABLEAU, 0));
    }
}
