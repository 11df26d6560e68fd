package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 11, job 4: a one-time tip (OneShotGate, here tip 4 of the quick-game setup) shows once, also across a restart,
 * and never while tips are off in Options.
 */
public class PokerTipsTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    private void openQuickGameSetup() throws Exception {
        game.press(PokerRunner.SELECT); // Play
        game.waitForScreen("MenuScreen2");
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.SELECT); // Quick game
        game.waitForScreen("TimeSettingScreen");
    }

    @Test
    public void tipShowsOnlyOnce() throws Exception {
        game = PokerRunner.startToMenu();
        openQuickGameSetup();
        // The first visit must show the tip as an EffectSprite card.
        game.waitForCard();
        assertEquals("EffectSprite", PokerRunner.field(game.screen(), "activeCard").getClass().getSimpleName());
        game = game.restart(); // the shown tips are saved with the rest
        game.waitForScreen("OptionsScreen");
        // The second answer of the sound prompt, unlike startToMenu.
        game.press(PokerRunner.RIGHT);
        game.press(PokerRunner.SELECT);
        game.waitForScreen("StageScreen");
        openQuickGameSetup();
        // 30 frames give a tip time to appear; a null activeCard afterwards means none was shown.
        game.frames(30);
        assertNull(PokerRunner.field(game.screen(), "activeCard"));
    }

    @Test
    public void noTipWhileTipsAreOff() throws Exception {
        game = PokerRunner.startToMenu();
        // DOWN then SELECT opens Options, here the CasinoGame screen.
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.SELECT);
        game.waitForScreen("CasinoGame");
        // Two rows down is the tips setting.
        game.press(PokerRunner.DOWN, 2);
        game.press(PokerRunner.LEFT); // tips off
        game.press(PokerRunner.SOFT_RIGHT);
        game.waitForScreen("StageScreen");
        // The cursor is still on Options; UP goes back to Play.
        game.press(PokerRunner.UP);
        openQuickGameSetup();
        game.frames(30);
        assertNull(PokerRunner.field(game.screen(), "activeCard"));
    }
}
