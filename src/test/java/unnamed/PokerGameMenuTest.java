package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Issue 11, job 2: the in-game menu (right soft key at the table): resume, options without reset, main menu, quit. */
public class PokerGameMenuTest {
    private PokerRunner game;

    /**
     * Runs after every test, a failing one too; game stays null when startToMenu threw before it
     * was assigned.
     */
    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /** Play, quick game; the setup's one-time tip is closed with its soft key and the setup has the keys again. */
    static void openQuickGameSetup(final PokerRunner game) throws Exception {
        game.press(PokerRunner.SELECT); // Play
        game.waitForScreen("MenuScreen2");
        // Quick game is one row below the first row of the Play menu.
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.SELECT); // Quick game
        game.waitForScreen("TimeSettingScreen");
        game.waitForCard(); // the tip
        game.press(PokerRunner.SOFT_LEFT);
        // The keys that follow go to the setup only once no card is active; pressed earlier, they
        // would reach the tip.
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                return PokerRunner.field(game.screen(), "activeCard") == null;
            }
        }, 5000));
    }

    static void startQuickGame(PokerRunner game) throws Exception {
        openQuickGameSetup(game);
        game.press(PokerRunner.DOWN, 3);
        game.press(PokerRunner.SELECT); // Start
        game.waitForScreen("IntroScreen");
        // Lets the intro run 100 frames so the soft key lands on the loading hint.
        game.frames(100);
        game.press(PokerRunner.SOFT_LEFT); // skip the loading hint
        game.waitForScreen("LevelScreen");
    }

    /**
     * True when the open menu's list holds an item whose value equals command; an empty list gives
     * false.
     */
    private boolean offers(int command) throws Exception {
        Object menu = PokerRunner.field(game.screen(), "track");
        int count = (Integer) PokerRunner.field(menu, "itemCount");
        for (int i = 0; i < count; i++) {
            Object item = menu.getClass().getMethod("getItem", int.class).invoke(menu, i);
            // The value is a boxed Short, so it is unboxed and widened to int for the comparison.
            if (command == (Short) PokerRunner.field(item, "value")) {
                return true;
            }
        }
        return false;
    }

    /** Right soft key at the table (tried again while the table is busy with an animation), then the row. */
    private void openMenu(int row) throws Exception {
        // At most ten presses, 25 frames apart (250 frames in all); waitForScreen below fails if
        // none of them reached the menu.
        for (int i = 0; i < 10 && !"CasinoMenu".equals(game.screenName()); i++) {
            game.press(PokerRunner.SOFT_RIGHT);
            game.frames(25);
        }
        game.waitForScreen("CasinoMenu");
        // Rows count from the top: 0 Resume, 1 Options, 4 Quit.
        game.press(PokerRunner.DOWN, row);
        game.press(PokerRunner.SELECT);
    }

    @Test
    public void resumeGoesBackToTheTableAndPlayOn() throws Exception {
        game = PokerRunner.startToMenu();
        startQuickGame(game);
        game.coverAnyAllIn(); // no call loses the quick game on the way
        openMenu(0); // Resume
        game.waitForScreen("LevelScreen");
        assertTrue(game.waitForActionCard(4, 40000)); // the hand goes on to the player's action card
        game.press(PokerRunner.SELECT); // the player's move: the card closes and the table has the keys again
        openMenu(0);
        game.waitForScreen("LevelScreen");
        // a seat beaten at the showdown and not shown (PageLoader: state 3) is laid out again as the showdown marks it
        assertTrue(game.waitForActionCard(4, 40000));
        Object seat = game.seats()[0];
        // Seat 0 is put into state 3 by reflection, and its flag cleared, between two Resumes, so
        // only the relayout on Resume can write its text.
        seat.getClass().getField("state").setByte(seat, (byte) 3);
        seat.getClass().getField("lockedUntilNextRound").setBoolean(seat, false);
        openMenu(0);
        game.waitForScreen("LevelScreen");
        // Seat panel 0 must read "Mucked" within 5 s of the table coming back.
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object track = ((Object[]) PokerRunner.field(PokerRunner.field(game.screen(), "seatPanels"), "tracks"))[0];
                return "Mucked".equals(PokerRunner.text(PokerRunner.field(track, "textBox")));
            }
        }, 5000));
    }

    @Test
    public void optionsWithoutResetHelpThenMainMenuSaves() throws Exception {
        game = PokerRunner.startToMenu();
        startQuickGame(game);
        openMenu(1); // Options
        game.waitForScreen("CasinoGame");
        assertFalse(offers(-39)); // no "Reset progress" during a game
        // Back from the options returns to the in-game menu, not to the table.
        game.press(PokerRunner.SOFT_RIGHT);
        game.waitForScreen("CasinoMenu");
        // The menu comes back with the cursor on the row last chosen, so one DOWN moves Options to
        // Help (row 2) and then Help to Main menu (row 3).
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.SELECT); // Help
        game.waitForScreen("BootDescriptorScreen");
        game.press(PokerRunner.SOFT_RIGHT);
        game.waitForScreen("CasinoMenu");
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.SELECT); // Main menu (-24 -> -79): saved, back at the main menu
        game.waitForScreen("StageScreen");
        // The save kept in memory: block 3's flag is set once the game is left through Main menu.
        Object saves = game.state("saveData");
        Object block = saves.getClass().getMethod("readChannel", int.class).invoke(saves, 3);
        assertEquals(Boolean.TRUE, block.getClass().getMethod("getFlag").invoke(block));
    }

    @Test
    public void quitAsksSavesAndEnds() throws Exception {
        game = PokerRunner.startToMenu();
        startQuickGame(game);
        openMenu(4); // Quit
        game.waitForCard();
        game.press(PokerRunner.SELECT); // yes
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() {
                return game.destroyed();
            }
        }, 5000));
        // The save is read from record a1, else from a2.
        byte[] record = game.record("a1") != null ? game.record("a1") : game.record("a2");
        // 12 + 4 + 23 + 4 + 168 + 4 + 978 = 1193, so the flag byte read below is at index 1196.
        int block3 = 12 + 4 + 23 + 4 + 168 + 4 + 978; // CRC, magic, version, blocks 0..2: the flag of block 3
        assertEquals(1, record[block3 + 3]);
    }

    /**
     * Issue 19: the menu opens while the player's action card shows; Resume brings the card back and F1 plays.
     * Issue 23, 1: at the flop, the table comes back as it was (LevelScreen.showNodeAfterRestore): the player's chips,
     * the player's cards and the board.
     */
    @Test
    public void menuAtThePlayersTurnAndBack() throws Exception {
        game = PokerRunner.startToMenu();
        startQuickGame(game);
        // Read before playing; its head is the seat whose chips the panel must show.
        Object match = PokerRunner.field(game.state("session"), "match");
        assertTrue(game.playToTheFlop(90000));
        game.press(PokerRunner.SOFT_RIGHT);
        game.waitForScreen("CasinoMenu");
        resumeToTheActionCard(5000);
        Object you = null;
        // The seat panel of class MenuScreen is taken as the player's; were there several, the
        // last would win.
        for (Object track : (Object[]) PokerRunner.field(PokerRunner.field(game.screen(), "seatPanels"), "tracks")) {
            you = track.getClass().getSimpleName().equals("MenuScreen") ? track : you;
        }
        assertEquals(String.valueOf(PokerRunner.field(PokerRunner.field(match, "head"), "hp")),
                PokerRunner.text(PokerRunner.field(PokerRunner.field(you, "animator"), "owner")));
        // The player's cards are shown again after Resume.
        assertTrue((Boolean) PokerRunner.field(PokerRunner.field(PokerRunner.field(you, "firstTarget"), "child"), "visible"));
        Object[] board = (Object[]) PokerRunner.field(PokerRunner.field(game.screen(), "boardPanels"), "panels");
        // Panels 0 to 2 are the flop; each must be visible.
        for (int i = 0; i < 3; i++) {
            assertTrue((Boolean) PokerRunner.field(PokerRunner.field(board[i], "child"), "visible"));
        }
        game.press(PokerRunner.SOFT_LEFT); // the move: the card closes
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                return PokerRunner.field(game.screen(), "activeCard") == null;
            }
        }, 5000));
    }

    /** Issue 19: the menu (-20, as the table's right soft key sends it) opened while the action card fades in: the
     *  card's fade ends with the card, no screen is told of it, and Resume brings the card back. */
    @Test
    public void menuWhileTheActionCardFadesIn() throws Exception {
        game = PokerRunner.startToMenu();
        startQuickGame(game);
        // State 3 rather than 4: the card is caught while it still fades in.
        assertTrue(game.waitForActionCard(3, 40000));
        Object table = game.screen();
        // The code -20 goes straight to the table's hasKey, in the same frame the fading card was
        // seen.
        table.getClass().getMethod("hasKey", int.class).invoke(table, -20);
        game.waitForScreen("CasinoMenu");
        // The menu stays up 20 frames, so the fade's end falls while the menu shows.
        game.frames(20);
        resumeToTheActionCard(5000);
    }

    /** The menu opened while the opponents act before the player: the table waits while the menu comes (the player's
     *  card opened under the menu and its fade's end killed the MIDlet), and Resume brings the player's card. */
    @Test
    public void menuWhileTheOpponentsActBeforeThePlayer() throws Exception {
        game = PokerRunner.startToMenu();
        startQuickGame(game);
        final Object session = game.state("session");
        final Object match = PokerRunner.field(session, "match");
        final Object context = session.getClass().getMethod("getGameModel").invoke(session);
        final Object you = game.player();
        game.coverAnyAllIn();
        // Presses SELECT at each of the player's cards and waits for a moment between the player's
        // turns, as the comment below it says.
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                if (game.actionCard(4) != null) {
                    game.press(PokerRunner.SELECT); // check or call
                    return false;
                }
                Object layer = PokerRunner.field(context, "currentLayer");
                // -1 when the table is in any layer other than TurnState2; steps 3, 4 and 12 are
                // not taken as an opponent's step.
                byte step = layer.getClass().getSimpleName().equals("TurnState2") ? (Byte) PokerRunner.field(layer, "state") : -1;
                return game.screen() != null && step != -1 && step != 3 && step != 4 && step != 12
                        && PokerRunner.field(game.screen(), "activeCard") == null && PokerRunner.field(match, "head") != you
                        && (Byte) PokerRunner.field(PokerRunner.field(you, "currentSlot"), "type") == -1
                        && (Byte) PokerRunner.field(you, "state") == 1; // in the hand with chips (not folded, not all-in)
            }
        }, 60000)); // an opponent's step, the player yet to act in this street
        game.press(PokerRunner.SOFT_RIGHT);
        game.waitForScreen("CasinoMenu");
        // 40 s, since the card may only come with the next hand.
        resumeToTheActionCard(40000); // the next hand's card, if the opponents all fold
    }

    /** Issue 31, 1: the menu opened over the advice card ('0' at the action card); Resume brings the advice back and
     *  closing it brings the action card (closing it found no action card: the table's cards go when it is left). */
    @Test
    public void menuOverTheAdviceThenCloseIt() throws Exception {
        game = PokerRunner.startToMenu();
        startQuickGame(game);
        assertTrue(game.waitForActionCard(4, 40000));
        game.press('0'); // the advice
        game.waitForCard();
        game.press(PokerRunner.SOFT_RIGHT);
        game.waitForScreen("CasinoMenu");
        game.press(PokerRunner.SELECT); // Resume
        game.waitForScreen("LevelScreen");
        game.waitForCard(); // the advice again
        // The advice card is the one of class BoardPanel.
        assertEquals("BoardPanel", PokerRunner.field(game.screen(), "activeCard").getClass().getSimpleName());
        game.press(PokerRunner.SOFT_LEFT);
        // Closing the advice brings the action card back within 5 s.
        assertTrue(game.waitForActionCard(4, 5000));
    }

    /** Resume in the in-game menu: the table comes back with the player's action card. */
    private void resumeToTheActionCard(long ms) throws Exception {
        game.press(PokerRunner.SELECT); // Resume
        game.waitForScreen("LevelScreen");
        assertTrue(game.waitForActionCard(4, ms));
        assertTrue(game.cardDrawn()); // issue 23, 1: not faded out as its fade ends (EffectManager.evict)
    }
}
