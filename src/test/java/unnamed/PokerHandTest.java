package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 10, job 2 (its first betting round): from the lobby to the table; blinds posted, two hole cards each, the
 * opponents act, the player's action card offers fold / check or call / bet or raise; calling whenever asked plays
 * the betting rounds of the flop, the turn and the river; the showdown pays the pot and the next hand follows.
 */
public class PokerHandTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * Read anew at each call, so a match replaced between hands is seen.
     */
    private Object match() throws Exception {
        return PokerRunner.field(game.state("session"), "match");
    }

    private Object[] seats() throws Exception {
        return (Object[]) PokerRunner.field(PokerRunner.field(match(), "table"), "units");
    }

    private int phase() throws Exception {
        return (Byte) PokerRunner.field(match(), "phase");
    }

    @Test
    public void blindsHoleCardsOpponentsAndTheActionCard() throws Exception {
        game = PokerRunner.startToMenu();
        PokerLobbyTest.openLobby(game);
        game.press(PokerRunner.SELECT); // casino 1: pays 150 chips, 150 at the table
        game.waitForScreen("LevelScreen");

        Set<Integer> cards = new HashSet<Integer>();
        for (Object seat : seats()) {
            byte[] hole = (byte[]) PokerRunner.field(seat, "holeCards");
            for (int i = 0; i < 2; i++) {
                // Low four bits at most 12 and no bit above 0x3F set.
                assertTrue((hole[i] & 0xF) <= 12 && (hole[i] & ~0x3F) == 0);
                cards.add((int) hole[i]);
            }
        }
        // Five seats of two cards each: ten distinct values, so no card is dealt twice.
        assertEquals(10, cards.size());

        assertTrue(game.waitForActionCard(4, 40000));
        Object[] seats = seats();
        // counts is indexed like the seats: seat i's bet is counts[i].
        int[] pot = (int[]) PokerRunner.field(PokerRunner.field(match(), "table"), "counts");
        int chips = 0, bets = 0;
        for (int i = 0; i < seats.length; i++) {
            chips += (Integer) PokerRunner.field(seats[i], "hp");
            bets += pot[i];
        }
        // Chips held plus chips bet stay at 750, five seats of 150.
        assertEquals(750, chips + bets);
        assertTrue(bets >= 2 + 5); // small and big blind of casino 1
        Object you = PokerRunner.field(match(), "head");
        assertEquals("Avatar", you.getClass().getSimpleName());
        Object[] options = (Object[]) PokerRunner.field(you, "statefulSlots");
        // The cast to byte makes this assertEquals(long, long); a boxed Byte would be compared as
        // an Object against an Integer and fail.
        assertEquals(0, (byte) (Byte) PokerRunner.field(options[0], "type")); // fold
        byte call = (Byte) PokerRunner.field(options[1], "type");
        assertTrue(call == 1 || call == 2); // check or call

        // call whenever asked: the first betting round closes with equal bets, then the flop, turn and river follow
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                if (game.actionCard(4) != null) {
                    game.press(PokerRunner.SELECT);
                }
                // Phase 4 or later: the first betting round is over.
                return phase() >= 4;
            }
        }, 60000));
        seats = seats();
        pot = (int[]) PokerRunner.field(PokerRunner.field(match(), "table"), "counts");
        int level = -1;
        for (int i = 0; i < seats.length; i++) {
            // Every seat in state 1 must have the same bet in counts; level holds the first one
            // found.
            if ((Byte) PokerRunner.field(seats[i], "state") == 1) { // still in: all paid the same
                assertTrue(level == -1 || level == pot[i]);
                level = pot[i];
            }
        }
        assertTrue(level == -1 || level >= 5); // -1: nobody is left to bet, all in
        // the hand's hole cards while it is bet (the next hand may be dealt while the showdown shows), its board at the
        // showdown (a first hand that everyone folded may have been followed by another)
        final Set<Integer> dealt = new HashSet<Integer>();
        final Set<String> shown = new HashSet<String>();
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                if (game.actionCard(4) != null) {
                    game.press(PokerRunner.SELECT);
                }
                int phase = phase();
                // Phases 5 to 9 only; anything found is written into shown, and shown must stay
                // empty.
                if (phase >= 5 && phase < 10) { // issue 35, 3: from the flop on no opponent shows its cards (a blind neither)
                    Object[] seats = seats();
                    Object dealer = PokerRunner.field(match(), "link");
                    Object[] tracks = (Object[]) PokerRunner.field(PokerRunner.field(game.screen(), "seatPanels"), "tracks");
                    for (int i = 0; i < seats.length; i++) {
                        if ((Boolean) PokerRunner.field(seats[i], "lockedUntilNextRound") && seats[i] != you) {
                            shown.add("seat " + i + " at phase " + phase);
                        }
                        // and only the dealer's mark shows, whoever is acting (TurnState2.applyEffects)
                        if (seats[i] != you && (Boolean) PokerRunner.field(PokerRunner.field(tracks[i], "sprite"), "visible") != (seats[i] == dealer)) {
                            shown.add("mark of seat " + i + " at phase " + phase);
                        }
                    }
                }
                // Before the showdown the set is refilled on every poll, so it holds the hole
                // cards of the hand being bet.
                if (phase < 10) {
                    dealt.clear();
                    for (Object seat : seats()) {
                        byte[] hole = (byte[]) PokerRunner.field(seat, "holeCards");
                        dealt.add((int) hole[0]);
                        dealt.add((int) hole[1]);
                    }
                } else if (phase == 10 && dealt.size() == 10) {
                    byte[] board = (byte[]) PokerRunner.field(PokerRunner.field(match(), "table"), "board");
                    for (int i = 0; i < 5; i++) {
                        dealt.add((int) board[i]);
                    }
                }
                return phase >= 10; // 10 showdown, 11 all others folded
            }
        }, 90000));
        assertTrue(shown.toString(), shown.isEmpty());
        if (dealt.size() > 10) { // a showdown: the board was read
            // 10 hole cards + 5 board cards, all distinct.
            assertEquals(15, dealt.size()); // five board cards, none of them a hole card
        }

        // issue 10, jobs 2 and 3: the pot is paid out, and the next hand is dealt with the blinds posted anew
        // (unless calling cost the player every chip: then the game is over and the lobby follows)
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                // Phase 3 is the next hand with its blinds posted; the lobby means the game is
                // over.
                return phase() == 3 || "TableBettingScreen".equals(game.screenName());
            }
        }, 60000));
        seats = seats();
        pot = (int[]) PokerRunner.field(PokerRunner.field(match(), "table"), "counts");
        chips = 0;
        bets = 0;
        for (int i = 0; i < seats.length; i++) {
            chips += (Integer) PokerRunner.field(seats[i], "hp");
            bets += pot[i];
        }
        if (phase() == 3) {
            assertEquals(750, chips + bets);
            assertTrue(bets >= 2 + 5);
        } else {
            // The game ends at the lobby only when the player has no chips left.
            assertEquals(0, PokerRunner.field(you, "hp"));
        }
    }

    /**
     * Issue 23, 2: once every other seat still in the hand is all-in, the player is asked no more: the board is dealt
     * to the showdown (ResultState and TurnState2 open a street's betting only while MatchState2.isBettingOpen()).
     */
    @Test
    public void noBettingAgainstPlayersAllIn() throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.startQuickGame(game);
        assertTrue(game.waitForActionCard(4, 40000));
        // Each opponent still in gets 0 chips and state 4, so it counts as all-in with what it has
        // already bet.
        for (Object seat : seats()) { // the opponents still in go all-in with what they have put in
            if (!seat.getClass().getSimpleName().equals("Avatar") && (Byte) PokerRunner.field(seat, "state") == 1) {
                seat.getClass().getField("hp").setInt(seat, 0);
                seat.getClass().getField("state").setByte(seat, (byte) 4);
            }
        }
        game.press(PokerRunner.SELECT); // check or call: the betting is over
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                // Fails at once if the player's action card shows from phase 4 on; before phase 4
                // the card may still be up.
                assertTrue(game.actionCard(4) == null || phase() < 4);
                return phase() >= 10;
            }
        }, 40000));
    }

    /**
     * Issue 32, 2: as the flop is dealt, every seat shows its chips after its last move (TurnState2.prepareResult), the
     * pot line the chips bet (MessageDialog.onSelect), kept from the betting round (GameContext.selectLayer), and the
     * board is drawn.
     */
    @Test
    public void seatChipsPotAndBoardAsTheFlopIsDealt() throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.startQuickGame(game);
        final Object[] table = new Object[1];
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                if (game.actionCard(4) != null) {
                    game.press(PokerRunner.SELECT); // check or call
                }
                // Kept in an array so the screen found inside the condition can be read after the
                // wait.
                table[0] = game.screen();
                return table[0] != null && PokerRunner.field(PokerRunner.field(table[0], "gameManager"), "currentLayer")
                        .getClass().getSimpleName().equals("ResultState");
            }
        }, 60000));
        Object[] views = (Object[]) PokerRunner.field(PokerRunner.field(table[0], "seatPanels"), "tracks");
        int bets = 0;
        for (int i = 0; i < views.length; i++) {
            // The last panel is the player's and keeps its chip text under "animator"; the others
            // under "controller".
            Object chips = PokerRunner.field(views[i], i < views.length - 1 ? "controller" : "animator"); // getAnimator()
            assertEquals("seat " + i, String.valueOf(PokerRunner.field(seats()[i], "hp")),
                    PokerRunner.text(PokerRunner.field(chips, "owner")));
            // The pot line must equal the sum of the bets over every seat.
            bets += ((int[]) PokerRunner.field(PokerRunner.field(match(), "table"), "counts"))[i];
        }
        Object pot = PokerRunner.field(PokerRunner.field(PokerRunner.field(table[0], "hud"), "messages"), "owner");
        assertEquals(String.valueOf(bets), PokerRunner.text(pot));
        Object card = PokerRunner.field(((Object[]) PokerRunner.field(PokerRunner.field(table[0], "boardPanels"), "panels"))[0], "child");
        // The card and each of its parents up to the root must be visible.
        for (Object node = card; node != null; node = PokerRunner.field(node, "parent")) {
            assertTrue((Boolean) PokerRunner.field(node, "visible")); // the flop's first card and the board it lies on
        }
    }

    /**
     * Issue 32, 1: the showdown's marks (PageLoader's effect 14) dim the board cards out of the winning hand; as they
     * end (ScreenController -73) the board looks as before (PageLoader.onResume: LevelScreen.buildBackground).
     */
    @Test
    public void boardLooksAsBeforeOnceTheShowdownsMarksEnd() throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.startQuickGame(game);
        game.coverAnyAllIn();
        final Object table = game.screen();
        final Object[] panels = (Object[]) PokerRunner.field(PokerRunner.field(table, "boardPanels"), "panels");
        final PokerRunner.Condition dimmed = new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                for (Object panel : panels) {
                    // A board panel counts as dimmed while its target is anything other than the
                    // table's background image.
                    if (PokerRunner.field(panel, "mainTarget") != PokerRunner.field(table, "backgroundImage")) {
                        return true;
                    }
                }
                return false;
            }
        };
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                if (game.actionCard(4) != null) {
                    game.press(PokerRunner.SELECT); // check or call
                }
                return dimmed.holds();
            }
        }, 120000));
        // Once dimmed, the board must be back as before within 5 s.
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                return !dimmed.holds();
            }
        }, 5000));
    }

    /** A seat's action bubble shows while an opponent's turn (layer 4) is not yet waiting for the player. */
    private boolean bubbleOnAnOpponentsTurn() throws Exception {
        Object screen = game.screen();
        Object layer = PokerRunner.field(PokerRunner.field(screen, "gameManager"), "currentLayer");
        // No card may be open, the layer must be TurnState2, and its state must not be 3.
        if (PokerRunner.field(screen, "activeCard") != null || !layer.getClass().getSimpleName().equals("TurnState2")
                || (Byte) PokerRunner.field(layer, "state") == 3) {
            return false;
        }
        Object[] tracks = (Object[]) PokerRunner.field(PokerRunner.field(screen, "seatPanels"), "tracks");
        // The last panel is the player's; only the opponents' panels are checked.
        for (int i = 0; i < tracks.length - 1; i++) {
            if ((Boolean) tracks[i].getClass().getField("paused").get(tracks[i])) {
                return true;
            }
        }
        return false;
    }

    /** Issue 10, job 3: '#' on an opponent's turn opens this game's statistics, '#' again closes them. */
    @Test
    public void hashKeyOpensAndClosesTheGameStatistics() throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.startQuickGame(game);
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = PokerRunner.field(game.screen(), "activeCard");
                Object context = PokerRunner.field(game.screen(), "gameManager");
                Object layer = PokerRunner.field(context, "currentLayer");
                // At each opponent's step 0 the four limits are set to 0, so that the next move is
                // announced in its bubble.
                if (layer.getClass().getSimpleName().equals("TurnState2") && (Byte) PokerRunner.field(layer, "state") == 0) {
                    // the next opponent's move is announced in its bubble (GameContext.setAnnounceLimits, at each move, asks a bet the size of the pot)
                    for (String limit : new String[] {"twoLimit", "threeLimit", "fourLimit", "elapsedLimit"}) {
                        context.getClass().getField(limit).setInt(context, 0);
                    }
                }
                if (game.actionCard(4) != null) {
                    game.press(PokerRunner.SELECT);
                } else if (card == null && bubbleOnAnOpponentsTurn()) {
                    game.press('#'); // the turn's animations run through, then the card opens
                }
                return card != null && card.getClass().getSimpleName().equals("ListScreen")
                        && (Byte) PokerRunner.field(card, "state") == 4;
            }
        }, 60000));
        // While the statistics are open the table's gameManager is not active.
        assertEquals(false, PokerRunner.field(PokerRunner.field(game.screen(), "gameManager"), "activated"));
        game.press('#');
        // 30 frames for the statistics card to close.
        game.frames(30);
        Object card = PokerRunner.field(game.screen(), "activeCard");
        assertTrue(card == null || !card.getClass().getSimpleName().equals("ListScreen"));
        assertTrue(handGoesOn());
    }

    /** The hand goes on: the player's action card comes, or the showdown (10) or everyone folded (11). */
    private boolean handGoesOn() throws Exception {
        return game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                return game.actionCard(4) != null || phase() >= 10;
            }
        }, 30000);
    }

    /** Issue 10, job 3: '5' (Next) while the blinds are posted skips ahead; the hand goes on to the player's turn. */
    @Test
    public void nextKeyBetweenTurnsSkipsAhead() throws Exception {
        game = PokerRunner.startToMenu();
        pressNextWhileTheBlindsArePosted();
        assertTrue(handGoesOn());
    }

    /** Starts a quick game and presses '5' (Next) while the blinds are posted (layer 2, no card open). */
    private void pressNextWhileTheBlindsArePosted() throws Exception {
        PokerGameMenuTest.startQuickGame(game);
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object screen = game.screen();
                Object layer = PokerRunner.field(PokerRunner.field(screen, "gameManager"), "currentLayer");
                // No card open and the table in SelectionState2: the blinds are being posted.
                return PokerRunner.field(screen, "activeCard") == null
                        && layer.getClass().getSimpleName().equals("SelectionState2");
            }
        }, 30000));
        game.press(PokerRunner.SELECT);
    }

    /**
     * Issue 28, 4: '5' (Next) while the showdown's spotlight shows a seat (layer 7, the countdown waiting on effect 13):
     * the table runs through, the spotlight's end (command 2) is not a countdown step, and the next hand follows.
     */
    @Test
    public void nextKeyAtTheShowdownsSpotlight() throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.startQuickGame(game);
        game.coverAnyAllIn();
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = game.actionCard(4);
                if (card != null) {
                    // With a seat all-in, the cursor moves down to row 3 (fold), at most four
                    // presses.
                    if (anOpponentAllIn()) { // fold (the last row): a call knocks seats out, and fewer seats show fewer spotlights
                        for (int i = 0; i < 4 && (Integer) PokerRunner.field(PokerRunner.field(card, "reelGroup"), "selectedIndex") != 3; i++) {
                            game.press(PokerRunner.DOWN);
                        }
                    }
                    game.press(PokerRunner.SELECT); // check or call, or fold
                    return false;
                }
                // The spotlight shows while the layer is PageLoader and the countdown is at step
                // 1.
                return "PageLoader".equals(layer()) && (Byte) PokerRunner.field(
                        PokerRunner.field(PokerRunner.field(game.screen(), "gameManager"), "countdown"), "step") == 1;
            }
        }, 300000)); // a spotlight needs an opponent at the showdown, winning or last to bet: 40 to 85 s here
        game.press(PokerRunner.SELECT);
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                return phase() == 3; // the next hand is dealt, its blinds posted
            }
        }, 30000));
    }

    /** True when a seat has gone all-in in this hand (state 4). */
    private boolean anOpponentAllIn() throws Exception {
        for (Object seat : seats()) {
            if ((Byte) PokerRunner.field(seat, "state") == 4) {
                return true;
            }
        }
        return false;
    }

    /** The table's current layer (its class name), or null when the table is not the screen shown. */
    private String layer() throws Exception {
        Object screen = game.screen();
        // Null while any screen other than LevelScreen shows, and between screens.
        return screen == null || !screen.getClass().getSimpleName().equals("LevelScreen") ? null
                : PokerRunner.field(PokerRunner.field(screen, "gameManager"), "currentLayer").getClass().getSimpleName();
    }

    /** Issue 19: '5' (Next) while the blinds are posted, then the in-game menu, Resume: the hand goes on. */
    @Test
    public void nextKeyThenTheMenuAndResume() throws Exception {
        game = PokerRunner.startToMenu();
        pressNextWhileTheBlindsArePosted();
        game.press(PokerRunner.SOFT_RIGHT);
        game.waitForScreen("CasinoMenu");
        game.press(PokerRunner.SELECT); // Resume
        game.waitForScreen("LevelScreen");
        assertTrue(handGoesOn());
    }

    /** Issue 31, 2: Right on the Raise (or Bet) row steps the amount up, and '5' plays the amount chosen. */
    @Test
    public void rightKeyStepsTheRaiseAndSelectPlaysIt() throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.startQuickGame(game);
        game.coverAnyAllIn();
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = game.actionCard(4);
                // A stopped card has no amount to choose; SELECT calls and the loop waits for the
                // next card.
                if (card != null && (Boolean) PokerRunner.field(card, "stopped")) {
                    game.press(PokerRunner.SELECT); // no raise to choose (an all-in to call): call
                }
                return card != null && !(Boolean) PokerRunner.field(card, "stopped");
            }
        }, 60000));
        Object card = game.actionCard(4);
        // The amount before Right; DOWN moves to the Raise or Bet row, where Right must raise it.
        int amount = (Integer) PokerRunner.field(card, "reelPosition");
        game.press(PokerRunner.DOWN);
        game.press(PokerRunner.RIGHT);
        int chosen = (Integer) PokerRunner.field(card, "reelPosition");
        assertTrue(chosen > amount);
        game.press(PokerRunner.SELECT);
        // The amount played must be the one chosen with Right.
        assertEquals(chosen, PokerRunner.field(PokerRunner.field(game.player(), "spare"), "position"));
    }

    /** Issue 19: '0' at the player's action card opens the advice card (the advised move), '0' again goes back. */
    @Test
    public void zeroKeyShowsTheAdviceAtThePlayersTurn() throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.startQuickGame(game);
        // Waits until after the first betting round, so a blind posted does not stand for the
        // player's move.
        assertTrue(game.playToTheFlop(90000)); // after the first round (a blind posted is a move)
        game.press('0');
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                Object card = PokerRunner.field(game.screen(), "activeCard");
                return card != null && card.getClass().getSimpleName().equals("BoardPanel")
                        && (Byte) PokerRunner.field(card, "state") == 4;
            }
        }, 5000));
        game.press('0');
        assertTrue(game.waitForActionCard(4, 5000));
    }

    /**
     * Issue 28, 1: the advice opened and closed ('0', '0') at a card of the player's who has posted a blind plays no
     * move: the same betting round's card comes back, the player's chips as they were (the blind posted was played
     * again). The player folds the other hands and Next runs them on, which brings the blinds round sooner.
     */
    @Test
    public void adviceOpenedAndClosedPlaysNoMove() throws Exception {
        game = PokerRunner.startToMenu();
        PokerGameMenuTest.startQuickGame(game);
        assertTrue(game.waitFor(new PokerRunner.Condition() {
            public boolean holds() throws Exception {
                // No action card: Next runs the table on, but only while the table shows with no
                // card open.
                if (game.actionCard(4) == null) {
                    if (game.screen() != null && PokerRunner.field(game.screen(), "activeCard") == null) {
                        game.press(PokerRunner.SELECT); // Next: the table runs on
                    }
                    return false;
                }
                Object you = PokerRunner.field(match(), "head");
                // Stops at a first-round card (phase 3) while the player is one of the blinds;
                // otherwise the player folds and the next hand comes.
                if (phase() == 3 && (PokerRunner.field(match(), "smallBlind") == you || PokerRunner.field(match(), "bigBlind") == you)) {
                    return true;
                }
                game.press(PokerRunner.DOWN, 3);
                game.press(PokerRunner.SELECT); // fold (the last row): on to the next hand
                return false;
            }
        }, 120000));
        Object you = PokerRunner.field(match(), "head");
        // The chips before the advice; assertEquals compares them with equals on the boxed values.
        Object chips = PokerRunner.field(you, "hp");
        game.press('0');
        // 50 frames for the advice card to open.
        game.frames(50);
        game.press('0');
        assertTrue(game.waitForActionCard(4, 5000));
        // Still phase 3: opening and closing the advice played no move.
        assertEquals(3, phase());
        assertEquals(chips, PokerRunner.field(you, "hp"));
    }
}
