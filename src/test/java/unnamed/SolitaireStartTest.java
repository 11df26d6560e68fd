package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class SolitaireStartTest {
    private SolitaireRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void startsThroughSoundPromptAndSplashToMainMenuTurnedWithLeftRight() throws Exception {
        game = SolitaireRunner.start();
        game.waitForState(1);
        game.press(SolitaireRunner.SOFT_LEFT);
        game.waitForState(2);
        assertEquals(1, game.intField("CardGame", "mode"));
        game.press(SolitaireRunner.FIRE);
        game.waitForState(3);
        game.frames(10);
        Object menu = game.field("CardGame", "board");
        assertEquals(0, game.intField("MenuScreen3", "menuScreenActive"));
        assertEquals(5, ((int[][]) SolitaireRunner.field(menu, "screenItems"))[0].length);
        int first = (Integer) SolitaireRunner.field(menu, "selectedItemIndex");
        game.press(SolitaireRunner.RIGHT);
        game.frames(10);
        int second = (Integer) SolitaireRunner.field(menu, "selectedItemIndex");
        assertNotEquals(first, second);
        game.press(SolitaireRunner.LEFT);
        game.frames(10);
        assertEquals(first, SolitaireRunner.field(menu, "selectedItemIndex"));
    }
}
