package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 10, job 4: a career game played to its end, won or lost, pays out, updates the chip score and returns to the
 * lobby (-88), where the achievements and unlocked casinos pop up. The key codes 7777 (the player takes every chip
 * when the hand ends) and 7778 (the player loses every chip) that GameApp registers bring the end within one hand.
 */
public class PokerGameOverTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    private int score() throws Exception {
        return (Integer) PokerRunner.field(game.state("playerStats"), "score");
    }

    /** Plays casino 1 (buy-in 150 of the 500 chips a new career starts with) with the code typed, calling when asked. */
    private void playToTheLobby(String code) throws Exception {
        game = PokerRunner.startToMenu();
        PokerKeyCodeTest.code(game, code);
        PokerLobbyTest.openLobby(game);
        game.press(PokerRunner.SELECT);
        game.waitForScreen("LevelScreen");
        assertEquals(350, score());
        playTo("TableBettingScreen");
    }

    private void playTo(final String name) throws Exception {
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object screen = game.screen();
                Object card = screen == null ? null : PokerRunner.field(screen, "activeCard");
                if (card != null && card.getClass().getSimpleName().equals("ReelController")
                        && (Byte) PokerRunner.field(card, "state") == 4) {
                    game.press(PokerRunner.SELECT);
                }
                return name.equals(game.screenName());
            }
        }, 120000));
    }

    @Test
    public void wonGameIsPaidIntoTheChipScore() throws Exception {
        playToTheLobby("7777");
        assertEquals(350 + 750, score()); // all 750 chips of the table
        // the chip counter runs, then the lobby shows the achievements won and the casino the new score unlocks
        final StringBuilder shown = new StringBuilder();
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = PokerRunner.field(game.screen(), "activeCard");
                if (card != null && (Byte) PokerRunner.field(card, "state") == 4) {
                    shown.append(card.getClass().getSimpleName()).append(' ');
                    game.press(PokerRunner.SELECT);
                }
                return shown.indexOf("BonusPanel") >= 0;
            }
        }, 30000));
        assertTrue(shown.toString(), shown.indexOf("EffectTask") >= 0);
        assertEquals(true, ((boolean[]) PokerRunner.field(game.state("playerStats"), "unlocked"))[1]); // buy-in 1000
    }

    /**
     * Issue 19, 4: after a won game the challenger's heads-up game (MatchState state 0, two seats) is accepted: the
     * challenger sits at seat 0 and the player at seat 1 (SessionController.buildBoard's heads-up branch), the table
     * plays on to the action card, and the win's unlocked casino is still open after a restart.
     */
    @Test
    public void headsUpChallengeSeatsTheChallenger() throws Exception {
        playToTheLobby("7777");
        final int challenger = (Integer) PokerRunner.field(game.state("playerStats"), "lastTier");
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = PokerRunner.field(game.screen(), "activeCard");
                if (card != null && (Byte) PokerRunner.field(card, "state") == 4) {
                    if (card.getClass().getSimpleName().equals("ListScene")) {
                        return true; // "... challenges you to a heads-up game"
                    }
                    game.press(PokerRunner.SELECT);
                }
                return false;
            }
        }, 30000));
        game.press(PokerRunner.SELECT); // Accept
        game.waitForScreen("IntroScreen");
        game.press(PokerRunner.SOFT_LEFT);
        game.waitForScreen("LevelScreen");
        Object[] units = (Object[]) PokerRunner.field(PokerRunner.field(PokerRunner.field(game.state("session"), "sceneManager"), "table"), "units");
        assertEquals(2, units.length);
        assertEquals(challenger, PokerRunner.field(PokerRunner.field(units[0], "triple"), "y"));
        assertEquals("Avatar", units[1].getClass().getSimpleName());
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = PokerRunner.field(game.screen(), "activeCard");
                return card != null && card.getClass().getSimpleName().equals("ReelController");
            }
        }, 30000));
        game = game.restart();
        game.waitForScreen("OptionsScreen");
        assertEquals(true, ((boolean[]) PokerRunner.field(game.state("playerStats"), "unlocked"))[1]);
    }

    @Test
    public void lostGameEndsAtTheLobby() throws Exception {
        playToTheLobby("7778");
        assertTrue(score() < 350 + 750);
        // issue 19, 5: the lobby -88 opens stands alone on the screen stack; its Back (-86) goes to the main menu
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = PokerRunner.field(game.screen(), "activeCard");
                if (card != null && (Byte) PokerRunner.field(card, "state") == 4) {
                    game.press(PokerRunner.SELECT);
                }
                return card == null && (Byte) PokerRunner.field(game.screen(), "phase") == 8;
            }
        }, 30000));
        game.press(PokerRunner.SOFT_RIGHT);
        game.waitForScreen("StageScreen");
    }

    /** Issue 11, job 1: a quick game played to its end goes back to the main menu (-86). */
    @Test
    public void quickGameEndsAtTheMainMenu() throws Exception {
        game = PokerRunner.startToMenu();
        PokerKeyCodeTest.code(game, "7777");
        PokerGameMenuTest.startQuickGame(game);
        playTo("StageScreen");
        assertEquals(500, score()); // a quick game does not touch the career's chips
    }
}
