package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 11, job 3: a quick game at the table is saved (block 3, the career block 2 untouched) when the MIDlet is
 * closed; Play then asks "continue saved game?" and yes restores it: written again, the block is the same; no drops
 * it (a career game too, in block 2) and starts anew.
 */
public class PokerSaveTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * Reads one save channel from the "saveData" state by reflection, so the test needs no
     * compile-time link to the game's classes.
     */
    private Object block(int channel) throws Exception {
        Object saves = game.state("saveData");
        return saves.getClass().getMethod("readChannel", int.class).invoke(saves, channel);
    }

    /**
     * Calls block(channel) twice: once to find the class, once as the target. The tests read the
     * flag as "a game is saved in this block".
     */
    private boolean flag(int channel) throws Exception {
        return (Boolean) block(channel).getClass().getMethod("getFlag").invoke(block(channel));
    }

    /** Closes the MIDlet at the table (destroyApp saves), starts it again and opens Play's career / quick choice. */
    private void restartAndPlay() throws Exception {
        // restart() returns a new runner, so the field must be reassigned; otherwise @After would
        // stop the old one.
        game = game.restart();
        game.waitForScreen("OptionsScreen");
        // RIGHT then SELECT takes the sound prompt's second answer. PokerStartTest shows that
        // SELECT alone takes "Yes".
        game.press(PokerRunner.RIGHT);
        game.press(PokerRunner.SELECT);
        game.waitForScreen("StageScreen");
        game.press(PokerRunner.SELECT); // Play
        game.waitForScreen("MenuScreen2");
    }

    /** Leaves a quick game at the table (or at the player's action card) by closing the MIDlet, starts it again and
     *  asks for the quick game. */
    private byte[] saveAndAskToContinue(boolean atTheActionCard) throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.startQuickGame(game);
        // Waits only when asked for the action card; then the card must appear within 40 s.
        assertTrue(!atTheActionCard || game.waitForActionCard(4, 40000));
        restartAndPlay();
        // A clone, so the snapshot stays as it is even if the block's array is later written in
        // place.
        byte[] saved = ((byte[]) PokerRunner.field(block(3), "bytes")).clone();
        // The quick game lives in block 3; career block 2 must stay empty.
        assertEquals(true, flag(3));
        assertEquals(false, flag(2));
        // DOWN moves from Career to Quick game.
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.SELECT); // Quick game: there is a saved one
        game.waitForCard(); // "continue saved game?"
        return saved;
    }

    /** Yes (-81) to "continue saved game?", then the intro's soft key: back at the table. */
    private void yesToTheTable() throws Exception {
        game.press(PokerRunner.SELECT);
        game.waitForScreen("IntroScreen");
        game.press(PokerRunner.SOFT_LEFT);
        game.waitForScreen("LevelScreen");
    }

    @Test
    public void quickGameInProgressIsSavedAndRestored() throws Exception {
        byte[] saved = saveAndAskToContinue(false);
        game.press(PokerRunner.SELECT); // yes (-81)
        // Final so the anonymous Condition can read it.
        final Object session = game.state("session");
        // saveSession runs only once the restored game model exists.
        game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                return PokerRunner.field(session, "gameModel") != null;
            }
        }, 5000);
        // Saving the restored game again must give exactly the saved bytes, so the restore keeps
        // everything the save holds.
        session.getClass().getMethod("saveSession").invoke(session);
        assertArrayEquals(saved, (byte[]) PokerRunner.field(block(3), "bytes"));
        game.waitForScreen("IntroScreen");
        game.press(PokerRunner.SOFT_LEFT);
        game.waitForScreen("LevelScreen");
    }

    /** Issue 23, 1: a quick game saved at the player's action card comes back to the card, drawn. */
    @Test
    public void gameSavedAtTheActionCardShowsItAgain() throws Exception {
        saveAndAskToContinue(true);
        yesToTheTable();
        assertTrue(game.waitForActionCard(4, 5000));
        assertTrue(game.cardDrawn());
    }

    /**
     * Issue 28, 2: a continued quick game plays to a showdown and shows its pot card (Data 14, which first waits as
     * the table plays on; it is the table's first Data card, loaded there).
     */
    @Test
    public void continuedGameShowsTheShowdownsPotCard() throws Exception {
        saveAndAskToContinue(false);
        yesToTheTable();
        Object match = PokerRunner.field(game.state("session"), "match");
        for (Object seat : (Object[]) PokerRunner.field(PokerRunner.field(match, "table"), "units")) {
            if (!seat.getClass().getSimpleName().equals("Avatar")) { // short stacks: all-in soon, and the player calls
                seat.getClass().getField("hp").setInt(seat, 60);
            }
        }
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                // The page is read before any key is pressed; it stays null until the table loads
                // it.
                Object card = game.page(14);
                // Answers each action card as it comes, so the hand keeps going to the showdown.
                if (game.actionCard(4) != null) {
                    game.press(PokerRunner.SELECT); // check or call
                }
                return card != null && (Byte) PokerRunner.field(card, "state") >= 3;
            }
        }, 60000));
    }

    /**
     * Issue 19, 2: a quick game saved as its betting round starts (nobody has raised: no raise target) is continued;
     * the restore marks the blinds' seats (MatchState2.smallBlind / bigBlind), and the table plays on to the action card.
     */
    @Test
    public void gameSavedBeforeAnyoneActedIsContinued() throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.startQuickGame(game);
        // Taken from the first run; the wait below watches these objects, not the restarted ones.
        final Object model = PokerRunner.field(game.state("session"), "gameModel");
        final Object match = PokerRunner.field(game.state("session"), "match");
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object layer = PokerRunner.field(model, "currentLayer");
                // A turn layer, phase below 4 and no raise target: the save point the class
                // comment describes.
                return layer.getClass().getSimpleName().equals("TurnState2") && (Byte) PokerRunner.field(match, "phase") < 4
                        && PokerRunner.field(match, "target") == null;
            }
        }, 40000));
        restartAndPlay();
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.SELECT); // Quick game
        game.waitForCard();
        yesToTheTable();
        // Read after yes, so this is the match rebuilt by the new run.
        final Object restored = PokerRunner.field(game.state("session"), "match");
        assertTrue(game.waitFor(new PokerRunner.Condition() { // the action card, or the hand's end (10, 11)
            public boolean holds() throws Exception {
                Object card = PokerRunner.field(game.screen(), "activeCard");
                // && binds tighter than ||: either a ReelController card is active, or the phase
                // has reached 10.
                return card != null && card.getClass().getSimpleName().equals("ReelController")
                        || (Byte) PokerRunner.field(restored, "phase") >= 10;
            }
        }, 30000));
    }

    @Test
    public void noDropsTheSavedQuickGameAndOpensTheSetup() throws Exception {
        saveAndAskToContinue(false);
        game.press(PokerRunner.RIGHT);
        game.press(PokerRunner.SELECT); // no (-83)
        game.waitForScreen("TimeSettingScreen");
        assertEquals(false, flag(3));
    }

    @Test
    public void careerNoDropsTheSavedGameAndOpensTheLobby() throws Exception {
        game = PokerRunner.startToMenu();
        PokerLobbyTest.openLobby(game);
        game.press(PokerRunner.SELECT); // casino 1
        game.waitForScreen("LevelScreen");
        restartAndPlay();
        assertEquals(true, flag(2)); // the career game, in block 2
        game.press(PokerRunner.SELECT); // Career: there is a saved one
        game.waitForCard(); // "continue saved game?"
        game.press(PokerRunner.RIGHT);
        game.press(PokerRunner.SELECT); // no: a casino game asks again (8 -> 9), the abandoned game is credited
        // Gives the second prompt time to come up before waiting for it.
        game.frames(30);
        game.waitForCard();
        game.press(PokerRunner.SELECT); // yes (-82)
        game.waitForScreen("TableBettingScreen");
        assertEquals(false, flag(2));
    }
}
