package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Issue 10, job 1: the career lobby (five casinos with buy-ins, locked ones refused, info card, buy-in paid). */
public class PokerLobbyTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    private Object lobby(String name) throws Exception {
        return PokerRunner.field(game.screen(), name);
    }

    /**
     * The player's chips are the playerStats score.
     */
    private int chips() throws Exception {
        return (Integer) PokerRunner.field(game.state("playerStats"), "score");
    }

    /** The text of a lobby layout slot's TextBlock. */
    private String text(int slot) throws Exception {
        Object view = lobby("view");
        Object block = view.getClass().getMethod("getSlot", int.class).invoke(view, slot);
        Object s = PokerRunner.field(block, "text");
        // bufferToString is static, so it is invoked with a null receiver; its parameter type is
        // taken from the buffer's runtime class.
        return (String) game.gameClass("ca.lanredex.flight.TextEntry").getMethod("bufferToString", s.getClass()).invoke(null, s);
    }

    /**
     * A first visit shows two tips, and each SELECT dismisses one; the frames give each transition
     * time to finish.
     */
    static void openLobby(PokerRunner game) throws Exception {
        game.press(PokerRunner.SELECT); // Play
        game.waitForScreen("MenuScreen2");
        game.press(PokerRunner.SELECT); // Career
        game.waitForScreen("TableBettingScreen");
        game.frames(60);
        game.press(PokerRunner.SELECT); // the two first-visit tips
        game.frames(40);
        game.press(PokerRunner.SELECT);
        game.frames(40);
    }

    @Test
    public void casinosBuyInsLockedInfoCardAndBuyIn() throws Exception {
        game = PokerRunner.startToMenu();
        openLobby(game);
        assertNull(lobby("activeCard"));
        assertEquals(5, PokerRunner.field(lobby("track"), "itemCount"));
        // Slot 4 holds the buy-in, slot 6 the lock state and slot 7 the chip score.
        assertEquals("Buy-in : 150", text(4));
        assertEquals("500", text(7)); // the chip score

        game.press(PokerRunner.RIGHT); // casino 2: buy-in 1000, locked at 500 chips
        game.frames(60);
        assertEquals("Buy-in : 1000", text(4));
        assertEquals("Locked", text(6));
        // Selecting a locked casino keeps the lobby open and takes no chips.
        game.press(PokerRunner.SELECT);
        game.frames(40);
        assertEquals("TableBettingScreen", game.screenName());
        assertEquals(500, chips());

        game.press('*'); // info card of the casino
        game.frames(60);
        assertEquals("ScoreScreen", lobby("activeCard").getClass().getSimpleName());
        // issue 19, 8: its rows stand where the card scrolls its list (the buy-in row at the top of the view)
        Object card = lobby("activeCard");
        Object content = PokerRunner.field(PokerRunner.field(card, "menu"), "content");
        Object buyIn = PokerRunner.field(card, "container").getClass().getMethod("getChild", int.class)
                .invoke(PokerRunner.field(card, "container"), 0);
        // The buy-in row is child 0, and its posY equals the list's scrollY, so it sits at the top
        // of the view.
        assertEquals(PokerRunner.field(content, "scrollY"), PokerRunner.field(buyIn, "posY"));
        // A second '*' closes the card.
        game.press('*');
        game.frames(60);
        assertNull(lobby("activeCard"));

        game.press(PokerRunner.LEFT);
        game.frames(60);
        game.press(PokerRunner.SELECT); // pays the buy-in of casino 1 and heads for the table
        game.frames(20);
        // 500 chips minus casino 1's buy-in of 150 leaves 350.
        assertEquals(350, chips());
        assertEquals(0, PokerRunner.field(game.state("settings"), "baseValue"));
    }
}
