/*
 * Plays the tutorials end to end by pressing keys in a running game and reading the current
 * level's fields through reflection. One test enters a lesson from the Help menu, steps through
 * its three messages and checks each message's keywords and the pile after its moves. The other
 * checks that a game's first play asks about the tutorial once, and that both answers lead to
 * play. Each test starts its own game and stops it afterwards, and next() expects a message to be
 * showing.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;

/** The tutorials: Help -> Tutorial -> a game, and the "show tutorial?" question on a game's first play. */
public class SolitaireTutorialTest {
    /**
     * Game-type indexes, used both for the tutorialOffered array and, added to 5, as the menu
     * option for that game.
     */
    private static final int GOLF = 3, KLONDIKE = 0;
    private SolitaireRunner game;

    @After
    public void stop() throws Exception {
        // This is null when startToMenu threw before the field was set.
        if (game != null) {
            game.stop();
        }
    }

    private Object level() throws Exception {
        return game.field("CardGame", "level");
    }

    private int messageIndex() throws Exception {
        return (Integer) SolitaireRunner.field(level(), "messageIndex");
    }

    private Object message() throws Exception {
        return Array.get(SolitaireRunner.field(level(), "messages"), messageIndex());
    }

    private int message(String name) throws Exception {
        return (Integer) SolitaireRunner.field(message(), name);
    }

    /** The cards of pile `item` of group `group`, as rank*4+suit. */
    private int[] pile(int group, int item) throws Exception {
        // Reads only cardCount entries of the pile's cards array.
        Object g = Array.get(SolitaireRunner.field(level(), "piles"), group);
        Object pile = Array.get(SolitaireRunner.field(g, "items"), item);
        int[] cards = new int[(Integer) SolitaireRunner.field(pile, "cardCount")];
        for (int i = 0; i < cards.length; i++) {
            Object card = Array.get(SolitaireRunner.field(pile, "cards"), i);
            cards[i] = (Integer) SolitaireRunner.field(card, "rank") * 4 + (Integer) SolitaireRunner.field(card, "suit");
        }
        return cards;
    }

    /** Fire ends the message on screen (once the cards lie still); waits until its moves are made and the next shows. */
    private void next() throws Exception {
        // The index is captured before the press, so the later check can tell the next message
        // from this one.
        final int index = messageIndex();
        // isIdle is looked up on the level's own class and opened to reflection, so fire is
        // pressed only once the cards lie still.
        final java.lang.reflect.Method idle = level().getClass().getDeclaredMethod("isIdle");
        idle.setAccessible(true);
        assertTrue(game.waitFor(new SolitaireRunner.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) idle.invoke(level());
            }
        }, 8000));
        game.frames(2);
        game.press(SolitaireRunner.FIRE);
        assertTrue("message " + index + " did not end", game.waitFor(new SolitaireRunner.Condition() {
            public boolean holds() throws Exception {
                // The last message ends the lesson, so there the state leaves 4 instead of the
                // index moving on.
                return messageIndex() != index || game.intField("CardGame", "state") != 4;
            }
        }, 8000));
    }

    private boolean offered(int gameType) throws Exception {
        return Array.getBoolean(game.field("CardGame", "tutorialOffered"), gameType);
    }

    @Test
    public void tutorialFromHelpPlaysTheLessonAndReturnsToTheMenu() throws Exception {
        game = SolitaireRunner.startToMenu();
        game.choose(117);                                       // Help
        game.waitForScreen(4);
        game.choose(120);                                       // Tutorial
        game.waitForScreen(15);
        game.choose(5 + GOLF);
        game.waitForState(4);
        assertEquals(3, SolitaireRunner.field(level(), "messageCount"));
        assertArrayEquals(new int[]{4 * 4 + 0}, pile(0, 0));     // the pinned deal: 5 of hearts on the pile
        assertEquals(42, message("firstKeyword"));              // "Golf: controls"
        assertEquals(71, message("secondKeyword"));
        game.frames(25);
        assertEquals("the lesson waits for fire", 0, messageIndex());

        next();
        assertEquals(43, message("firstKeyword"));              // "Golf: goal", arrow from column 0 to the pile
        assertEquals(91, message("secondKeyword"));
        assertEquals(1, message("setupCount"));
        next();                                                 // its moves: 6 of spades, then 7 of clubs
        // 4*4+0, 5*4+1 and 6*4+3 are 16, 21 and 27: the pinned 5 of hearts with the two moved
        // cards on it, in order.
        assertArrayEquals(new int[]{4 * 4 + 0, 5 * 4 + 1, 6 * 4 + 3}, pile(0, 0));
        assertEquals(44, message("firstKeyword"));
        next();                                                 // the deck turns the jack of diamonds
        assertArrayEquals(new int[]{4 * 4 + 0, 5 * 4 + 1, 6 * 4 + 3, 10 * 4 + 2}, pile(0, 0));

        game.waitForState(7);                                   // "tutorial finished"
        game.press(SolitaireRunner.FIRE);
        game.waitForState(3);
        game.waitForScreen(0);
        // Finishing the lesson from Help also sets Golf's tutorialOffered flag.
        assertTrue(offered(GOLF));
    }

    @Test
    public void firstPlayOffersTheTutorialOnce() throws Exception {
        game = SolitaireRunner.startToMenu();
        game.choose(110);                                       // Play
        game.waitForScreen(1);
        game.choose(112);                                       // Choose game
        game.waitForScreen(2);
        game.choose(5 + KLONDIKE);
        game.waitForState(9);                                   // "show tutorial?"
        Object dealt = level();
        game.press(SolitaireRunner.SOFT_RIGHT);                 // no: the deal is played
        game.waitForState(4);
        // Declining keeps the level already dealt rather than dealing a new one, and that level
        // carries no messages.
        assertSame(dealt, level());
        assertEquals(0, SolitaireRunner.field(level(), "messageCount"));
        assertTrue(offered(KLONDIKE));
        game.frames(25);
        // After 25 more frames the state is still 4, so the question did not come back.
        assertEquals("asked once only", 4, game.intField("CardGame", "state"));

        game.press(SolitaireRunner.SOFT_RIGHT);                 // pause menu -> choose another game
        game.waitForScreen(6);
        game.choose(142);                                       // Main menu
        game.waitForScreen(8);
        game.choose(144);
        game.waitForScreen(0);
        game.choose(110);
        game.waitForScreen(1);
        game.choose(112);
        game.waitForScreen(2);
        game.choose(5 + GOLF);
        game.waitForScreen(9);                                  // abandon the Klondike game?
        game.choose(144);
        game.waitForState(9);
        game.press(SolitaireRunner.SOFT_LEFT);                  // yes: the tutorial
        game.waitForState(4);
        assertEquals(3, SolitaireRunner.field(level(), "messageCount"));
        next();
        next();
        next();
        game.waitForState(7);
        game.press(SolitaireRunner.FIRE);                       // then a normal game of Golf
        // level() can be null between games, so this waits up to 3000 ms for a fresh Golf level
        // with no tutorial messages, then for play to start.
        game.waitFor(new SolitaireRunner.Condition() {
            public boolean holds() throws Exception {
                return level() != null && (Integer) SolitaireRunner.field(level(), "messageCount") == 0;
            }
        }, 3000);
        game.waitForState(4);
        assertEquals(GOLF, SolitaireRunner.field(level(), "gameType"));
        assertEquals(0, SolitaireRunner.field(level(), "messageCount"));
        game.frames(25);
        // Golf was offered earlier in this run, so its normal game is not asked about again
        // either.
        assertEquals("asked once only", 4, game.intField("CardGame", "state"));
    }
}
