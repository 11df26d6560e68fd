package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.Triple;

/**
 * Issue 10: the rules the poker career rests on (hand ranking, betting options and sizes, blinds, payouts), called on
 * the game's classes directly. The game objects reach GameApp.getInstance().state; a bare GameApp (no constructor run)
 * holds the few parts these rules read, and data entry 28 is given as a loaded reader holding the numbers of
 * src/build/gamelib/28-numbers.txt.
 */
public class PokerRulesTest {
    /** Entry 28: buy-ins, blinds per casino and step, tournament buy-ins, prizes, level chances, blind tables. */
    private static final int[] ENTRY_28 = {
        150, 1000, 5000, 20000, 70000, // [0..4] career buy-ins
        5, 10, 20, 40, 25, 50, 100, 200, 100, 200, 400, 800, 500, 1000, 2000, 4000, 2000, 4000, 8000, 16000, // [5..24]
        500, 5000, 25000, 100000, 350000, // [25..29] tournament buy-ins
        2000, 1000, 500, 0, 0, 20000, 10000, 5000, 0, 0, 100000, 50000, 25000, 0, 0, // [30..54] prizes
        400000, 200000, 100000, 0, 0, 1400000, 700000, 350000, 0, 0,
        40, 40, 40, 40, 40, 10, 40, 40, 40, 40, 10, 10, 40, 40, 40, 10, 10, 10, 40, 40, 10, 10, 10, 10, 40, // [55..79]
        10, 20, 40, 80, 160, 320, 640, // [80..86] quick-game blinds
        0, 0, 0, 0, 0, // [87..91] casino names (not read here)
        20, 40, 80, 160, 320, 640, 1280 // [92..98] fast-game blinds
    };

    /**
     * J2MEApp.context is static and shared by every test. It is saved here and put back in
     * restore().
     */
    private ca.lanredex.flight.GameContext savedContext;
    private MatchState settings;

    @Before
    public void bareGame() throws Exception {
        savedContext = J2MEApp.context;
        // No constructor runs, so every field the rules do not read stays null or zero.
        GameApp app = bare(GameApp.class);
        app.state = new GameState();
        app.state.settings = settings = new MatchState();
        app.state.audio = bare(MusicController.class);
        // An empty ThemeSet lets the audio calls run without any sound data.
        app.state.audio.tracks = new ThemeSet(); // no sound bank: cues are skipped
        ResourceLoader loader = bare(ResourceLoader.class);
        // Only index 28 is filled. The game's loader looks its entries up by index in this array.
        SpriteFrame[] frames = new SpriteFrame[93];
        set(loader, "frames", frames);
        frames[28] = new SpriteFrame();
        frames[28].image = new GameStateScreen();
        frames[28].refCount = 1; // held, so the game's release() keeps it
        frames[28].resourceId = 917532;
        // slots is an Object[], so each number is boxed as an Integer.
        Object[] slots = new Object[ENTRY_28.length];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = Integer.valueOf(ENTRY_28[i]);
        }
        set(frames[28].image, "slots", slots);
        set(frames[28].image, "state", Byte.valueOf((byte) 6)); // loaded
        app.state.loader = loader;
        // A fresh context pointing at the bare app, so GameApp.getInstance() reaches it and its
        // state.
        J2MEApp.context = new ca.lanredex.flight.GameContext();
        J2MEApp.context.game = app;
    }

    @After
    public void restore() {
        J2MEApp.context = savedContext;
    }

    /**
     * allocateInstance creates the object without running any constructor, so all fields keep
     * their defaults (null, 0, false). Works only where the JVM exposes sun.misc.Unsafe.theUnsafe.
     */
    private static <T> T bare(Class<T> c) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return c.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, c));
    }

    /**
     * Finds only fields declared on the object's own class, not inherited ones, unlike
     * PokerRunner.field.
     */
    private static void set(Object obj, String name, Object value) throws Exception {
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(obj, value);
    }

    /** "As Td 2c": rank 2..A = 0..12 in the low nibble, suit c d h s = 0..3 in bits 4-5 (as CardDeck builds them). */
    private static byte[] cards(String hand) {
        String[] t = hand.split(" ");
        byte[] b = new byte[t.length];
        for (int i = 0; i < t.length; i++) {
            // Example: "Td" gives suit 1 and rank 8, so 1 << 4 | 8 = 24. "As" gives 3 << 4 | 12 =
            // 60. Letters outside these strings give -1 and a wrong byte.
            b[i] = (byte) ("cdhs".indexOf(t[i].charAt(1)) << 4 | "23456789TJQKA".indexOf(t[i].charAt(0)));
        }
        return b;
    }

    /** The showdown value of seven cards, as MatchState2 computes it. */
    private static int score(String hand) {
        return new HandEvaluator().classify(cards(hand), 7);
    }

    private static int compare(String a, String b) {
        // Returns 1, 0 or -1, as the tests assert: the first hand wins, ties, or loses.
        return NibbleCodec.compareNibbles(score(a), score(b));
    }

    // ---------------------------------------------------------------- hand ranking

    @Test
    public void everyRankFromHighCardToRoyalFlushBeatsTheOneBelow() {
        String[] hands = {
            "As Jd 9h 7c 5s 3d 2h", // 0 high card
            "As Ad 9h 7c 5s 3d 2h", // 1 pair
            "As Ad 9h 9c 5s 3d 2h", // 2 two pair
            "As Ad Ah 9c 5s 3d 2h", // 3 three of a kind
            "9s 8d 7h 6c 5s 3d 2h", // 4 straight
            "As Js 9s 7s 3s Kd 2h", // 5 flush
            "As Ad Ah 9c 9s 3d 2h", // 6 full house
            "As Ad Ah Ac 9s 3d 2h", // 7 four of a kind
            "9s 8s 7s 6s 5s Ad 2h", // 8 straight flush
            "As Ks Qs Js Ts 3d 2h", // 9 royal flush
        };
        for (int rank = 0; rank < hands.length; rank++) {
            // The low nibble of the score is the hand rank 0..9. The higher bits order hands of
            // equal rank.
            assertEquals(hands[rank], rank, score(hands[rank]) & 0xf);
            if (rank > 0) {
                // Each rank is checked against the one below in both directions, so compare must
                // be antisymmetric.
                assertEquals(hands[rank], 1, compare(hands[rank], hands[rank - 1]));
                assertEquals(hands[rank], -1, compare(hands[rank - 1], hands[rank]));
            }
        }
    }

    @Test
    public void straightsCountTheAceLowAndNeedOneSuitToBeStraightFlushes() {
        String wheel = "As 2d 3h 4c 5s Kd 9h";
        // The ace counts low here. The wheel is a straight (4), yet it loses to the six-high
        // straight.
        assertEquals(4, score(wheel) & 0xf);
        assertEquals(-1, compare(wheel, "6s 2d 3h 4c 5s Kd 9h")); // six-high straight
        assertEquals(1, compare(wheel, "As Ad Ah 4c 5s Kd 9h")); // three aces
        assertEquals(0, compare("Ts Jd Qh Kc As 3d 2h", "Ts Jd Qh Kc Ad 3d 2h")); // broadway, no royal flush
        assertEquals(4, score("Ts Jd Qh Kc As 3d 2h") & 0xf);
        assertEquals(1, compare("Ts 9d 8h 7c 6s 5d 4h", "9s 8d 7h 6c 5s 4d 2h")); // the highest five of a long run
        assertEquals(8, score("As 2s 3s 4s 5s Kd 9h") & 0xf); // steel wheel
        assertEquals(-1, compare("As 2s 3s 4s 5s Kd 9h", "6s 2s 3s 4s 5s Kd 9h"));
        assertEquals(5, score("9s 8d 7s 6s 5h 2s Ks") & 0xf); // straight and flush in other cards: a flush
    }

    @Test
    public void kickersDecideBetweenEqualRanksUpToTheFifthCard() {
        assertEquals(1, compare("As Ad Kh Qc 7s 4d 2h", "As Ad Kh Qc 6s 4d 2h")); // pair: third kicker
        assertEquals(0, compare("As Ad Kh Qc Js 4d 2h", "As Ad Kh Qc Js 3d 2h")); // sixth card does not count
        assertEquals(1, compare("Ks Kd 2h 5c 3s 4d 8h", "Qs Qd Ah Jc 3s 4d 6h")); // higher pair, whatever the kickers
        assertEquals(1, compare("Ks Kd 9h 9c As 4d 2h", "Ks Kd 9h 9c Qs 4d 2h")); // two pair: kicker
        assertEquals(1, compare("Ks Kd 9h 9c 2s 4d 3h", "Ks Kd 8h 8c As 4d 2h")); // two pair: second pair
        assertEquals(1, compare("Ks Kd 9h 9c 4s 4d As", "Ks Kd 9h 9c 4s 4d Qh")); // third pair is only a kicker
        assertEquals(1, compare("7s 7d 7h Ac 9s 4d 2h", "7s 7d 7h Kc 9s 4d 2h")); // trips: kicker
        assertEquals(1, compare("7s 7d 7h 7c As 4d 2h", "7s 7d 7h 7c Ks 4d 2h")); // quads: kicker
        assertEquals(1, compare("9s 9d 9h 4c 4s Kd 2h", "9s 9d 9h 3c 3s Kd 2h")); // full house: the pair
        assertEquals(1, compare("9s 9d 9h 2c 2s Kd 3h", "8s 8d 8h Ac As Kd 3h")); // full house: the trips first
        assertEquals(1, compare("9s 9d 9h 8c 8s 8d 2h", "9s 9d 9h 7c 7s 7d Ah")); // two trips: the lower is the pair
        assertEquals(1, compare("As Ks 9s 7s 4s 2d 3h", "As Ks 9s 7s 3s 2d 4h")); // flush: fifth card
        assertEquals(1, compare("Ac Kd 9h 7s 5c 3d 2h", "Ac Kd 9h 7s 4c 3d 2h")); // high card: fifth card
    }

    @Test
    public void showdownPaysEachPotToItsBestHandAndSplitsTies() throws Exception {
        assertEquals(0, compare("Ks Qd Jh Tc 9s 2c 3d", "Ks Qd Jh Tc 9s 4h 2s")); // the board plays for both
        assertEquals(0, compare("As Ad Kh Qc Js 4d 2h", "Ac Ah Ks Qd Jc 3d 2c")); // same five, other suits

        settings.setState(1); // five seats
        ShuffleState table = new ShuffleState();
        String board = "Ks Qd 7h 4c 2s ";
        String[] holes = {"Ah Td", "Ac Ts", "Jc 9c", "Kh Kd", "7c 7d"};
        // In total 3 × 101 + 20 + 40 = 363 chips. The all-in for 40 caps the main pot at 4 × 40 +
        // 20 (folded) = 180. The side pot is 3 × 61 = 183.
        int[] paid = {101, 101, 101, 20, 40};
        for (int i = 0; i < 5; i++) {
            table.units[i] = new Controller(new Triple(i, 0), true);
            // level holds the showdown score that splitGroups compares.
            table.units[i].level = score(board + holes[i]);
            table.units[i].state = 1;
            table.counts[i] = paid[i];
        }
        // A folded seat's chips stay in the pots but it cannot win, even with the best hand.
        table.units[3].state = 2; // the best hand has folded
        table.units[4].state = 4; // all-in for 40
        table.splitCounts();
        assertEquals(2, table.selected); // main pot 4 x 40 + 20 and a side pot 3 x 61
        while (table.selected > 0) { // as PageLoader pays them: the last pot first
            ItemList winners = new ItemList();
            table.splitGroups(winners, table.selected - 1);
            table.distributeHp(winners, table.selected - 1);
        }
        int[] won = new int[5];
        for (int i = 0; i < 5; i++) {
            won[i] = table.units[i].hp;
        }
        // side pot 183 split by the two equal ace-high hands (odd chip to the first), main pot 180 to the trips
        assertEquals("[92, 91, 0, 0, 180]", java.util.Arrays.toString(won));
    }

    @Test
    public void theDeckHoldsEachCardOnce() {
        CardDeck deck = new CardDeck();
        java.util.Set<Byte> seen = new java.util.HashSet<Byte>();
        for (int i = 0; i < 52; i++) {
            byte card = deck.draw();
            // Rank nibble below 13, and no bits set above bit 5 (suit 0..3 in bits 4-5).
            assertTrue((card & 0xf) < 13 && (card & ~0x3f) == 0);
            seen.add(Byte.valueOf(card));
        }
        // 52 distinct values from 52 draws means no card is dealt twice.
        assertEquals(52, seen.size());
    }

    @Test
    public void theOpponentsHandStrengthCountsTheHandsThatBeatIt() {
        assertEquals(0, PokerHandSolver.classifyPreflop(cards("Ks Kd"))); // preflop: best class
        assertEquals(1, PokerHandSolver.classifyPreflop(cards("Ks As"))); // suited, either order
        assertEquals(3, PokerHandSolver.classifyPreflop(cards("Ad Ks")));
        assertEquals(16, PokerHandSolver.classifyPreflop(cards("7d 2s")));

        PokerHandSolver solver = new PokerHandSolver();
        String[] holes = {"Ts 3c", "2c 2h"};
        for (int i = 0; i < 2; i++) {
            Controller player = new Controller(new Triple(i, 0), true);
            player.state = 1;
            player.holeCards = cards(holes[i]);
            solver.players.items.addElement(player);
        }
        solver.startHand(cards("As Ks Qs Js 2d"), 0);
        // Updates are repeated until seat 1's river flag (active[2]) is set. The bound of 1000
        // keeps the loop finite if it never is.
        for (int i = 0; i < 1000 && !solver.players.getItem(1).active[2]; i++) {
            solver.notifyChange(0, 1);
        }
        // river, 990 hands left: the royal flush wins against all; three deuces lose to the 474 holding a spade,
        // a ten or a higher set (win probability in 1/256)
        assertEquals(256, solver.players.getItem(0).decays[2].value);
        // Seat 1 cannot see 5 board + 2 own cards, leaving 45 unseen and 45 × 44 / 2 = 990 hands.
        // (990 − 474) × 256 / 990 = 132096 / 990 = 133 after integer division.
        assertEquals((990 - 474) * 256 / 990, solver.players.getItem(1).decays[2].value);
    }

    // ---------------------------------------------------------------- betting round

    /** The options the betting state offers the acting seat: type:amount (0 fold, 1 check, 2 call, 3 bet, 4 raise). */
    private static String offered(MatchState2 match, int seat) {
        // Checks the expected seat is on turn before its options are read.
        assertEquals("acting seat", seat, match.table.indexOf(match.head));
        StringBuilder b = new StringBuilder();
        for (ReelState option : match.head.statefulSlots) {
            // Type -1 marks an unused option slot.
            if (option.type != -1) {
                b.append(option.type).append(':').append(option.position).append(' ');
            }
        }
        return b.toString().trim();
    }

    /** The acting seat takes an action, as LevelScreen (player) and TurnState2 (all seats) hand it on. */
    private static void act(MatchState2 match, int type, int amount) {
        ReelState move = new ReelState();
        move.type = (byte) type;
        move.position = amount;
        // The action is first given to the acting seat. processInput then applies it and moves the
        // turn on.
        match.head.assign(move);
        match.processInput();
    }

    @Test
    public void theBettingRoundOffersFoldCheckCallRaiseAndAllInWithTheirSizes() throws Exception {
        settings.setState(1); // career table, casino 0
        settings.blindLevel = 1; // blind step 1: 5 / 10
        MatchState2 match = new MatchState2();
        // The betting code reaches the match through state.session, so a bare session holding it
        // is enough.
        GameApp.getInstance().state.session = bare(ca.lanredex.flight.SessionController.class);
        GameApp.getInstance().state.session.match = match;
        for (int i = 0; i < 3; i++) {
            match.table.units[i] = new Controller(new Triple(i, 0), true);
            // Seat 2 gets only 25 chips, so after its big blind it cannot cover a raise.
            match.table.units[i].setHp(i < 2 ? 1000 : 25);
        }
        match.allocateSlots(); // two empty seats, cards dealt
        match.resetTimer();
        match.link = match.table.units[2];
        match.clearSlots(); // the button moves on to seat 0: seat 1 small blind, seat 2 big blind
        for (int i = 0; i < 3; i++) { // the hand played: HudState copies the dealt cards at the hand's start
            // This copy is done by hand because HudState, which normally makes it, does not run
            // here.
            System.arraycopy(match.table.units[i].holeCards, 0, match.table.units[i].playedCards, 0, 2);
        }
        match.phase = 1; // blinds, as SelectionState2 posts them
        match.linkHead(match.smallBlind);
        // The blinds go in as actions of types 6 and 7 from the seats chosen by clearSlots. The
        // betting phase (3) starts only after both.
        act(match, 6, match.timer.computeSmallBlind());
        match.linkHead(match.bigBlind);
        act(match, 7, match.timer.computeBigBlind());
        match.phase = 3;
        match.startTurn();

        // Minimum raise is to 2 × 10 = 20. All-in is the whole 1000 stack.
        assertEquals("0:-1 2:10 4:20 4:1000", offered(match, 0)); // fold, call the big blind, raise to 2 BB, all-in
        act(match, 2, 10);
        assertEquals("0:-1 2:5 4:20 4:1000", offered(match, 1)); // small blind completes with 5
        act(match, 4, 30);
        // Seat 2 has 25 − 10 = 15 left against a bet of 30. It can only call all-in for 15.
        assertEquals("0:-1 2:15", offered(match, 2)); // 15 chips left: fold or call all-in, no raise
        act(match, 0, 0);
        // Seat 0 has 10 in, so calling costs 20. The last raise was 30 − 10 = 20, so the minimum
        // re-raise is to 50.
        assertEquals("0:-1 2:20 4:50 4:1000", offered(match, 0)); // a re-raise adds at least the last raise (20)
        act(match, 2, 20);
        assertEquals(4, match.phase); // the last caller closed the round
        assertEquals(2, match.table.units[2].state); // folded
        // 30 + 30 from seats 0 and 1, plus seat 2's 10 big blind, is 70.
        assertEquals(70, match.table.totalCount());

        street(match, 5, 3); // flop: the first active seat after the button opens
        // Each active seat has 1000 − 30 = 970 left for the all-in bet.
        assertEquals("0:-1 1:0 3:10 3:970", offered(match, 1)); // check, bet at least the big blind, all-in
        act(match, 1, 0);
        assertEquals("0:-1 1:0 3:10 3:970", offered(match, 0));
        act(match, 1, 0);
        assertEquals(6, match.phase); // checked round
        street(match, 7, 1); // turn
        act(match, 3, 40);
        // Against a bet of 40: call 40, minimum raise to 2 × 40 = 80.
        assertEquals("0:-1 2:40 4:80 4:970", offered(match, 0));
        act(match, 2, 40);
        street(match, 9, 1); // river
        act(match, 1, 0);
        act(match, 1, 0);

        assertEquals(10, match.phase); // showdown: each hand valued on the board, the small blind shows first
        for (int seat = 0; seat < 2; seat++) {
            Unit unit = match.table.units[seat];
            byte[] seven = new byte[7];
            // The first five bytes of toBytes are the board.
            System.arraycopy(match.table.toBytes(), 0, seven, 0, 5);
            seven[5] = unit.playedCards[0]; // the hand played (the next hand is dealt at the showdown)
            seven[6] = unit.playedCards[1];
            assertEquals(new HandEvaluator().classify(seven, 7), unit.level);
        }
        assertEquals(match.table.units[1].level, match.flags);
        // 70 preflop, plus 40 + 40 on the turn, is 150. No chips went in on the flop or river.
        assertEquals(150, match.table.rowSum(0));
    }

    /** Deals the next board cards (as ResultState) and opens the betting of a street. */
    private static void street(MatchState2 match, int phase, int cards) {
        for (int i = 0; i < cards; i++) {
            // Each finish() deals one board card: three on the flop, one each on turn and river.
            match.table.finish();
        }
        match.phase = (byte) phase;
        match.startTurn();
    }

    // ---------------------------------------------------------------- blinds and payouts

    /** "small/big" blind of a table: game type (MatchState.state), quick game or not, casino and blind step. */
    private String blinds(int type, boolean quick, int casino, int step) {
        settings.setState(type);
        settings.fast = quick;
        settings.setValue(casino);
        settings.blindLevel = step;
        DelayTimer timer = new DelayTimer();
        // The blind schedule begins at level 0, before any hand has raised it.
        timer.setLevel(0); // as MatchState2.resetTimer at the start of a game
        return timer.computeSmallBlind() + "/" + timer.computeBigBlind();
    }

    @Test
    public void blindsFollowTheScheduleOfEntry28() {
        // Career big blind is entry 5 + 4 × casino + step, here entry 14 = 200. The small blind is
        // half of it.
        assertEquals("100/200", blinds(1, false, 2, 1)); // career table: casino 2, step 1
        assertEquals("400/800", blinds(1, false, 2, 3));
        assertEquals("400/800", blinds(1, false, 2, 5)); // no step beyond the fourth
        // Career casino 1 step 0 gives 25. Times five is 125 big, and 125 / 2 = 62 small after
        // integer division.
        assertEquals("62/125", blinds(0, false, 1, 0)); // cash table: five times the career blinds
        // Tournament step 4 is entry 84 = 160 for every casino.
        assertEquals("80/160", blinds(2, false, 3, 4)); // tournament: one table of seven steps for all casinos
        assertEquals("20/40", blinds(2, true, 0, 2));
        assertEquals("10/20", blinds(3, false, 4, 1)); // challenge: the tournament table
        // Quick game step 2 reads entry 94 = 80.
        assertEquals("40/80", blinds(1, true, 0, 2)); // quick game: its own table
    }

    /** Blinds (small/big) at casino 0 after a number of hands, as the next-hand layer (ProductionState) raises them. */
    private String blindsAfter(int type, int hands) throws Exception {
        settings.setState(type);
        settings.setValue(0);
        settings.blindLevel = 0;
        GameState state = GameApp.getInstance().state;
        state.progress = new TurnState3();
        state.session = bare(ca.lanredex.flight.SessionController.class);
        MatchState2 match = new MatchState2();
        state.session.match = match;
        GameContext context = bare(GameContext.class);
        // trackSet is typed ShuffleState, so the match's table is cast to it.
        context.trackSet = (ShuffleState) match.table;
        state.session.gameModel = context;
        for (int i = 0; i < match.table.size; i++) {
            match.table.units[i] = new Controller(new Triple(i, 0), true);
            match.table.units[i].setHp(1000);
        }
        match.resetTimer();
        ProductionState nextHand = new ProductionState(context);
        for (int i = 0; i < hands; i++) {
            // One onUpdate and requestLock pair counts as one hand played.
            nextHand.onUpdate();
            nextHand.requestLock();
        }
        return match.timer.computeSmallBlind() + "/" + match.timer.computeBigBlind();
    }

    @Test
    public void blindsRiseEveryTenHandsAtACareerTableAndEveryFiveAtACashTable() throws Exception {
        // Casino 0 step 0 has a big blind of 5 and a small of 5 / 2 = 2. Ten hands move it one
        // step, to 5/10.
        assertEquals("2/5", blindsAfter(1, 9));
        assertEquals("5/10", blindsAfter(1, 10));
        assertEquals("20/40", blindsAfter(1, 30));
        assertEquals("20/40", blindsAfter(1, 60)); // the fourth step is the last
        // Cash step 0 is 5 × 5 = 25 big, 12 small. Five hands raise it to step 1: 5 × 10 = 50.
        assertEquals("12/25", blindsAfter(0, 4)); // cash table: five times the career blinds
        assertEquals("25/50", blindsAfter(0, 5));
    }

    /**
     * The chip score after the game-over layer (MoveState) of a game of casino 1 (type: 1 career table, 2 tournament;
     * stage: the tournament's table, 3 = final), the player (seat 4) having won or being out with opponents left.
     */
    private int gameOver(int type, int stage, boolean won, int opponentsLeft) throws Exception {
        settings.setState(type);
        settings.setValue(1);
        settings.tableNumber = stage;
        GameState state = GameApp.getInstance().state;
        state.playerStats = new PlayerStats(); // chip score 500
        state.progress = new TurnState3();
        state.session = bare(ca.lanredex.flight.SessionController.class);
        GameContext context = bare(GameContext.class);
        context.trackSet = new ShuffleState();
        state.session.gameModel = context;
        for (int i = 0; i < 5; i++) {
            // Seat 4 is the player, an Avatar, bare like the other unshown game objects.
            Unit unit = i == 4 ? bare(Avatar.class) : new Controller(new Triple(i, 0), true); // (no AI profile)
            // The player keeps chips only when it won. Opponents below opponentsLeft stay in with
            // 3000.
            boolean in = i == 4 ? won : i < opponentsLeft;
            unit.setHp(in ? 3000 : 0);
            unit.state = (byte) (in ? 1 : 0);
            context.trackSet.units[i] = unit;
        }
        MoveState over = new MoveState(context);
        set(over, "state", Byte.valueOf((byte) 0));
        over.flushPending(0, 0);
        return state.playerStats.score;
    }

    @Test
    public void gameOverPaysThePlacesOfEntry28OrTheChipsKept() throws Exception {
        // Casino 1 prizes are entries 35..39: 20000, 10000, 5000, 0, 0.
        assertEquals(500 + 20000, gameOver(2, 3, true, 0)); // tournament won: first prize
        assertEquals(500 + 10000, gameOver(2, 3, false, 1)); // out second: one opponent left
        assertEquals(500 + 5000, gameOver(2, 3, false, 2)); // third
        assertEquals(500, gameOver(2, 3, false, 3)); // fourth: no prize
        assertEquals(500, gameOver(2, 2, false, 1)); // out before the final table: no prize
        // A career table pays the player's own remaining stack, 3000, not a prize.
        assertEquals(500 + 3000, gameOver(1, 0, true, 0)); // career table won: the player's chips
    }
}
