package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 10, job 4: a career game played to its end, won or lost, pays out, updates the chip score and returns to the
 * lobby (-88), where the achievements and unlocked casinos pop up. The key codes 7777 (the player takes every chip
 * when the hand ends) and 7778 (the player loses every chip) that GameApp registers bring the end within one hand.
 */
public class PokerGameOverTest {
    private PokerRunner game;

    /**
     * Runs after every test; game stays null when startToMenu threw before it was assigned.
     */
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
        // The code is typed before the lobby opens, so it is already registered when the hand
        // ends.
        PokerKeyCodeTest.code(game, code);
        PokerLobbyTest.openLobby(game);
        game.press(PokerRunner.SELECT);
        game.waitForScreen("LevelScreen");
        // 500 - 150 = 350: the buy-in leaves the chip score as soon as the table opens.
        assertEquals(350, score());
        playTo("TableBettingScreen");
    }

    private void playTo(final String name) throws Exception {
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object screen = game.screen();
                // screen() can be null between two screens; then there is no card to answer.
                Object card = screen == null ? null : PokerRunner.field(screen, "activeCard");
                // Only the ReelController card, once in state 4, is answered; SELECT is its first
                // move, check or call.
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
        // 350 + 750 = 1100: the whole table is paid back into the chip score.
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
        // Read before the challenge is accepted; seat 0 of the heads-up table must carry this
        // value.
        final int challenger = (Integer) PokerRunner.field(game.state("playerStats"), "lastTier");
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = PokerRunner.field(game.screen(), "activeCard");
                if (card != null && (Byte) PokerRunner.field(card, "state") == 4) {
                    // The challenge card is left open so that the SELECT below accepts it.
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
        Object[] units = game.seats();
        assertEquals(2, units.length);
        assertEquals(challenger, PokerRunner.field(PokerRunner.field(units[0], "triple"), "y"));
        assertEquals("Avatar", units[1].getClass().getSimpleName());
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = PokerRunner.field(game.screen(), "activeCard");
                return card != null && card.getClass().getSimpleName().equals("ReelController");
            }
        }, 30000));
        // restart gives a new runner; assigning it to game makes @After stop that one.
        game = game.restart();
        game.waitForScreen("OptionsScreen");
        assertEquals(true, ((boolean[]) PokerRunner.field(game.state("playerStats"), "unlocked"))[1]);
    }

    /**
     * Issue 35, 1 and 2: a career tournament (casino 1, its buy-in 500 offered as after a game: PlayerStats.currentLevel),
     * every seat starting with 1000 chips (DelayTimer.computeStartingStack at the first table). Folded opponents' chips are set
     * to 0 until three are out: the table breaks (ProductionState), three new opponents sit down, and the next hand is
     * played to its end with every seat named. The tournament's page (Data kind 15) says which of its three tables is
     * played.
     */
    @Test
    public void tournamentTableBreakSeatsNewOpponentsAndPlaysOn() throws Exception {
        game = PokerRunner.startToMenu();
        PokerLobbyTest.openLobby(game);
        Object stats = game.state("playerStats");
        // currentLevel 0 makes the lobby offer casino 1's tournament, as the javadoc says.
        stats.getClass().getField("currentLevel").setInt(stats, 0);
        game.press(PokerRunner.SELECT); // casino 1: the table or its tournament?
        game.waitForCard();
        game.press(PokerRunner.SELECT); // Tournament
        game.waitForScreen("IntroScreen");
        game.press(PokerRunner.SOFT_LEFT);
        game.waitForScreen("LevelScreen");
        // Five seats, each with 1000 chips and no bet yet.
        assertEquals("[1000, 1000, 1000, 1000, 1000]", stacks(game).toString());
        game.coverAnyAllIn(); // the player stays in whatever row a key lands on
        final Object settings = game.state("settings");
        final Object match = PokerRunner.field(game.state("session"), "match");
        final Object timer = PokerRunner.field(match, "timer");
        final Object you = game.player();
        final Set<String> pages = new HashSet<String>();
        // An array, because the anonymous Condition can only read final locals; it writes through
        // them.
        final int[] handAtTheBreak = { -1 };
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = PokerRunner.field(game.screen(), "activeCard");
                Object page = game.page(15);
                if (page != null) {
                    pages.add(PokerRunner.text(PokerRunner.field(PokerRunner.field(page, "pageNode"), "firstChild")));
                }
                // While table 1 is played, every folded opponent is set to 0 chips; after the
                // break the hand count is taken once.
                if ((Integer) PokerRunner.field(settings, "tableNumber") == 1) {
                    for (Object seat : (Object[]) PokerRunner.field(PokerRunner.field(match, "table"), "units")) {
                        if ((Byte) PokerRunner.field(seat, "state") == 2 && seat != you) {
                            seat.getClass().getField("hp").setInt(seat, 0); // folded: out when the hand ends
                        }
                    }
                } else if (handAtTheBreak[0] == -1) {
                    handAtTheBreak[0] = (Integer) PokerRunner.field(timer, "level");
                }
                // No card open: Next runs the table on; at the player's card the player folds from
                // the fourth row.
                if (card == null) {
                    game.press(PokerRunner.SELECT); // Next: the table runs on
                } else if (game.actionCard(4) != null) {
                    game.press(PokerRunner.DOWN, 3);
                    game.press(PokerRunner.SELECT); // fold
                }
                // Ends once the timer's level has moved past the value taken at the break, that
                // is, after the hand after the break.
                return handAtTheBreak[0] != -1 && (Integer) PokerRunner.field(timer, "level") > handAtTheBreak[0];
            }
        }, 150000)); // the hand after the break has ended
        int named = 0;
        for (Object seat : (Object[]) PokerRunner.field(PokerRunner.field(match, "table"), "units")) {
            assertTrue(PokerRunner.field(seat, "levelString") != null || seat == you);
            // A seat in state 0 is not counted.
            named += (Byte) PokerRunner.field(seat, "state") == 0 ? 0 : 1;
        }
        assertTrue(named >= 4); // the player, one opponent of the first table and three new ones (one may be out again)
        // The pages seen go into the failure message.
        assertTrue(pages.toString(), pages.contains("1 of 3 tables") && pages.contains("2 of 3 tables"));
    }

    /** Each seat's chips with its bet of this street (Unit.totalDamage), in seat order. */
    static List<Integer> stacks(PokerRunner game) throws Exception {
        List<Integer> stacks = new ArrayList<Integer>();
        for (Object seat : game.seats()) {
            // Chips still held plus chips bet in this street.
            stacks.add((Integer) PokerRunner.field(seat, "hp") + (Integer) PokerRunner.field(seat, "totalDamage"));
        }
        return stacks;
    }

    @Test
    public void lostGameEndsAtTheLobby() throws Exception {
        playToTheLobby("7778");
        // Anything below 1100: the code 7778 must not pay out the whole table.
        assertTrue(score() < 350 + 750);
        // issue 19, 5: the lobby -88 opens stands alone on the screen stack; its Back (-86) goes to the main menu
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = PokerRunner.field(game.screen(), "activeCard");
                if (card != null && (Byte) PokerRunner.field(card, "state") == 4) {
                    game.press(PokerRunner.SELECT);
                }
                // Phase 8 with no card open is the lobby waiting for keys.
                return card == null && (Byte) PokerRunner.field(game.screen(), "phase") == 8;
            }
        }, 30000));
        // The lobby's Back must reach the main menu directly, as nothing lies under it on the
        // screen stack.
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
        // The code 7777 wins the quick game, yet the chip score stays at the 500 a new career
        // starts with.
        assertEquals(500, score()); // a quick game does not touch the career's chips
    }
}
