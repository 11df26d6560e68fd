/*
 * Estimates, for each player and each of three board stages, how often that player's two hole
 * cards beat, tie or lose against every possible opponent pair, and stores the result and a
 * stage-dependent threshold on the player. startHand stores the five board cards and the first
 * player, then resetRound builds the list of unseen cards and enters phase 0. The work runs in
 * time-limited slices through notifyChange. Phase 0 ranks every pair of unseen cards into
 * handRanks. Phase 1 compares the current player's rank with every opponent pair that avoids that
 * player's hole cards. advancePlayer then steps through the players and rounds until phase 2,
 * which is idle.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.Listener;
import ca.lanredex.flight.GameScreen;
import ca.lanredex.flight.Tableau;
import ca.lanredex.flight.Fixed;

public final class PokerHandSolver extends Listener {
    /**
     * The time is checked only after a whole outer-loop row, so a slice can run past the budget by
     * one row of inner work.
     */
    private int timeBudgetMs = 100;             // time budget per call in ms, 0 = unlimited
    public MenuList players;
    private short currentPlayer = -1;
    private short firstPlayer = -1;
    /**
     * Indexed by ByteUtils.decodeCell of each card. Each entry is written for both orders, so
     * lookups don't depend on card order. Phase 1 reads only pairs drawn from scratchCards, and
     * every such pair was written by the same round's phase 0.
     */
    private int[][] handRanks = new int[52][52];// precomputed pairwise hand ranks
    /**
     * These three counters are reset by loadCurrentPlayer for each player and then filled by phase
     * 1.
     */
    private int winCount;
    private int tieCount;
    private int loseCount;
    /**
     * The evaluator's value for the current player's hole cards together with the visible board.
     * Phase 1 compares it with handRanks entries through NibbleCodec.compareNibbles.
     */
    private int boardKey;                       // rank of the current player's hand
    private byte[] sharedCards = null;          // 5 board cards of the whole hand
    private byte[] workCards = null;            // board cards visible in the current round
    private int workCount;                      // number of visible board cards
    private Tableau knownCards;                 // deck minus the visible board cards
    private Tableau scratchCards;               // deck minus board and current player's hole cards
    /**
     * Shared by the phase 0 loop over knownCards and the phase 1 loop over scratchCards.
     * resetRound and loadCurrentPlayer zero it before either loop starts.
     */
    private short resumeIndex;                  // resume index for incremental loops
    private HandEvaluator evaluator;
    private byte phase = 2;                     // 0=enum pairs, 1=vs opponent, 2=idle
    /**
     * Also sets how many board cards are visible: round + 3, so 3, 4 and then 5.
     */
    private byte round = -1;                    // 0=flop, 1=turn, 2=river
    /**
     * Updated only when round is 2, from the low four bits of each pair rank.
     */
    private byte maxRank = 0;                   // highest hand rank seen during enum

    /**
     * phase starts at 2, so notifyChange does nothing until startHand is called.
     */
    public PokerHandSolver() {
        players = new MenuList();
        this.knownCards = new Tableau();
        this.scratchCards = new Tableau();
        this.evaluator = new HandEvaluator();
        this.workCards = new byte[5];
        this.sharedCards = new byte[5];
        ByteUtils.fillBytes(this.workCards, 5);
        ByteUtils.fillBytes(this.sharedCards, 5);
    }

    /** Copy the players into own container. */
    public final void setPlayers(MenuList v) {
        // Resizing first keeps every setElementAt index in range. If v is shorter, the trailing
        // entries are dropped.
        players.items.setSize(v.items.size());
        for (int i = 0; i < v.items.size(); ++i) {
            players.items.setElementAt(v.items.elementAt(i), i);
        }
    }

    /**
     * Start a new hand: set shared community cards and reset the players' flags.
     * @param board 5 shared card bytes (flop[0..2] + turn + river)
     * @param dealer index of the first player to evaluate
     */
    public final void startHand(byte[] board, int dealer) {
        // A player whose state is 0 is disabled for the whole hand. Phase 1 skips that player, so
        // the player's active flags stay false for every round.
        for (int i = 0; i < players.items.size(); ++i) {
            Controller ci = players.getItem(i);
            ci.enabled = (ci.state != 0);
            ci.active[0] = false;
            ci.active[1] = false;
            ci.active[2] = false;
        }
        // All five board cards are stored now, but resetRound exposes only round + 3 of them.
        ByteUtils.copyBytes(board, this.sharedCards, 5);
        this.firstPlayer = (short)dealer;
        this.currentPlayer = this.firstPlayer;
        // resetRound puts the solver in phase 0, so the next notifyChange begins enumerating the
        // flop.
        this.round = 0;
        this.maxRank = 0;
        this.resetRound();
    }

    /**
     * Convert a preflop class (0 = best .. 16 = worst) to a strength of 1 - value / 17.
     */
    public static Fixed encodeHand(byte descr) {
        new Fixed();
        new Fixed();
        // The class is divided by 17 and the result is taken from 1. For example, class 0 gives 1,
        // and class 16 gives 1 - 16/17, about 0.06.
        Fixed result = Fixed.ofShifted(descr, 8).divFixed(Fixed.ofShifted(17, 8), 8);
        result = Fixed.ofShifted(1, 8).subtract(result); // invert: worst=low, best=1
        return result;
    }

    /**
     * Classify preflop hand type.
     * Returns a rank where lower = stronger preflop hand.
     */
    public static byte classifyPreflop(byte[] pair) {
        // Cards carry the rank in the low four bits, with 12 highest, and the suit in bits 4 and
        // 5.
        byte a = pair[0], b = pair[1];
        // canonicalize: higher rank first
        int rankCmp = (byte)(a & 0xf) - (byte)(b & 0xf);
        // The swap makes high >= low, so each test below only needs one card order. The suit test
        // doesn't depend on order.
        if (rankCmp < 0) {
            byte t = a; a = b; b = t;
        }
        byte high = (byte)(a & 0xf);
        byte low = (byte)(b & 0xf);
        boolean suited = (byte)((byte)(a & 0x30) >> 4) == (byte)((byte)(b & 0x30) >> 4);

        // Classes are tested from strongest down and the first match wins. For example, high 12
        // with low 11 suited returns 1 before the unsuited test for class 3 is reached. Tests such
        // as (high == 12 && suited) that give no low rank take every suited hand with top rank 12
        // that reached them.
        if ((high == 12 && low == 12) || (high == 11 && low == 11)) return 0;
        if ((high == 10 && low == 10) || (high == 9 && low == 9) || (high == 12 && low == 11 && suited)) return 1;
        if ((high == 8 && low == 8) || (high == 12 && low == 10 && suited)) return 2;
        if ((high == 12 && low == 9 && suited) || (high == 11 && low == 10 && suited) || (high == 12 && low == 11)) return 3;
        if ((high == 7 && low == 7) || (high == 9 && low == 8 && suited) || (high == 10 && low == 9 && suited)) return 4;
        if ((high == 11 && low == 9 && suited) || (high == 12 && low == 8 && suited) || (high == 12 && low == 10)) return 5;
        if ((high == 8 && low == 7 && suited) || (high == 11 && low == 10) || (high == 6 && low == 6) ||
            (high == 10 && low == 8 && suited)) return 6;
        if ((high == 7 && low == 6 && suited) || (high == 9 && low == 7 && suited) || (high == 12 && low == 9) ||
            (high == 11 && low == 8 && suited)) return 7;
        if ((high == 5 && low == 5) || (high == 6 && low == 5 && suited) || (high == 10 && low == 7 && suited) ||
            (high == 8 && low == 6 && suited) || (high == 11 && low == 9)) return 8;
        if ((high == 10 && low == 9) || (high == 9 && low == 8) || (high == 5 && low == 4 && suited) ||
            (high == 7 && low == 5 && suited) || (high == 12 && suited) || (high == 4 && low == 3 && suited)) return 9;
        if ((high == 4 && low == 4) || (high == 12 && low == 8) || (high == 3 && low == 3) ||
            (high == 6 && low == 4 && suited) || (high == 11 && low == 8)) return 10;
        if ((high == 10 && low == 8) || (high == 3 && low == 2 && suited) || (high == 11 && low == 7 && suited) ||
            (high == 9 && low == 6 && suited) || (high == 5 && low == 3 && suited)) return 11;
        if ((high == 2 && low == 2) || (high == 9 && low == 7) || (high == 4 && low == 2 && suited) ||
            (high == 8 && low == 7) || (high == 3 && low == 1 && suited) || (high == 1 && low == 1)) return 12;
        if ((high == 7 && low == 6) || (high == 2 && low == 1 && suited) || (high == 0 && low == 0) ||
            (high == 11 && suited) || (high == 8 && low == 5 && suited) || (high == 10 && low == 6 && suited)) return 13;
        if ((high == 6 && low == 5) || (high == 12 && low == 7) || (high == 10 && low == 7) ||
            (high == 5 && low == 4) || (high == 2 && low == 0 && suited) || (high == 1 && low == 0 && suited) ||
            (high == 7 && low == 4 && suited)) return 14;
        if ((high == 6 && low == 3 && suited) || (high == 9 && low == 6) || (high == 9 && low == 5 && suited) ||
            (high == 4 && low == 3) || (high == 3 && low == 2) || (high == 5 && low == 2 && suited) ||
            (high == 11 && low == 7) || (high == 8 && low == 6)) return 15;
        // all others
        return 16;
    }

    @Override
    public final void notifyChange(int what, int param) {
        GameScreen gs = J2MEApp.context.game;
        // Both the start time and later readings are cut to int. Their difference is still right
        // across a wrap because int subtraction wraps the same way.
        int start = (int)System.currentTimeMillis();
        switch (this.phase) {
            case 0: {
                // PHASE: ENUMERATE PAIRS — evaluate all pairs of remaining unknown cards
                byte[] pair = new byte[2];
                // Row i pairs card i with every later card, so each unordered pair is ranked once
                // per round. On the flop with 49 unseen cards that is 49*48/2 = 1176 evaluations.
                // A slice resumes at the first row it has not finished.
                for (int i = this.resumeIndex; i < this.knownCards.count; ++i) {
                    byte ci = this.knownCards.data[i];
                    pair[0] = ci;
                    for (int j = i + 1; j < this.knownCards.count; ++j) {
                        byte cj = this.knownCards.data[j];
                        pair[1] = cj;
                        // resetRound loaded the evaluator with the visible board, so this ranks
                        // the pair combined with that board.
                        int rank = this.evaluator.evaluate(pair);
                        // store symmetrically by card index
                        int idx = ByteUtils.decodeCell(ci);
                        int idx2 = ByteUtils.decodeCell(cj);
                        this.handRanks[idx][idx2] = rank;
                        this.handRanks[idx2][idx] = rank;
                        if (this.round == 2) {
                            byte lo = (byte)(rank & 0xf);
                            if (lo > this.maxRank) this.maxRank = lo;
                        }
                    }
                    // resumeIndex is set to i + 1 only after row i is finished, so a row is never
                    // split. A budget of 0 turns the check off.
                    if ((int)System.currentTimeMillis() - start > this.timeBudgetMs && this.timeBudgetMs != 0) {
                        this.resumeIndex = (short)(i + 1);
                        return;
                    }
                }
                // enumeration done — load first player
                this.loadCurrentPlayer();
                this.phase = 1;
                return;
            }
            case 1: {
                // PHASE: AGAINST OPPONENT — compare the current player's hand with every possible opponent hand
                Controller current = this.players.getItem(this.currentPlayer);
                // A disabled player gets no results written. advancePlayer moves on, and the next
                // call handles the next player.
                if (!current.enabled) {
                    this.advancePlayer();
                    return;
                }
                // scratchCards is knownCards without the player's hole cards, so no opponent pair
                // reuses them. Every lookup below hits an entry written in this round's phase 0.
                for (int i = this.resumeIndex; i < this.scratchCards.count; ++i) {
                    byte ci = this.scratchCards.data[i];
                    for (int j = i + 1; j < this.scratchCards.count; ++j) {
                        byte cj = this.scratchCards.data[j];
                        int idx = ByteUtils.decodeCell(ci);
                        int idx2 = ByteUtils.decodeCell(cj);
                        int h = this.handRanks[idx][idx2];
                        // A positive result counts as a win for the current player, a negative one
                        // as a loss and zero as a tie.
                        short cmp = NibbleCodec.compareNibbles(this.boardKey, h);
                        if (cmp > 0) {
                            ++this.winCount;
                        } else if (cmp < 0) {
                            ++this.loseCount;
                        } else {
                            ++this.tieCount;
                        }
                    }
                    if ((int)System.currentTimeMillis() - start > this.timeBudgetMs && this.timeBudgetMs != 0) {
                        this.resumeIndex = (short)(i + 1);
                        return;
                    }
                }
                // all combos compared — compute win probability and store it for this round
                Controller p = this.players.getItem(this.currentPlayer);
                Fixed winProb = new Fixed();
                new Fixed();
                // Computed as (wins + ties) / (wins + losses + ties), so ties count as wins. For
                // example, on the flop there are 47 cards and 1081 opponent pairs. With 900 wins,
                // 81 ties and 100 losses the result is 981/1081, about 0.91.
                winProb = Fixed.ofShifted(this.winCount, 8)
                    .add(Fixed.ofShifted(this.tieCount, 8))
                    .divFixed(Fixed.ofShifted(this.winCount, 8)
                        .add(Fixed.ofShifted(this.loseCount, 8))
                        .add(Fixed.ofShifted(this.tieCount, 8)), 8);
                p.decays[this.round] = winProb;

                // If still in betting (not river), compute action threshold
                if (this.round < 2) {
                    current = this.players.getItem(this.currentPlayer);
                    byte[] holeCards = current.holeCards;
                    byte c1 = holeCards[0];
                    byte c2 = holeCards[1];
                    byte[] board = this.workCards;
                    int boardCount = this.workCount;
                    // build the hand from the visible board plus both hole cards, classify it
                    byte[] hand = new byte[7];
                    ByteUtils.copyBytes(board, hand, boardCount);
                    int handSize = boardCount;
                    hand[handSize++] = c1;
                    hand[handSize++] = c2;
                    HandEvaluator handEval = new HandEvaluator();
                    int descr = handEval.classify(hand, handSize);
                    int sfType = 0;
                    boolean hasPair = false;
                    int pairCount = 0;
                    boolean hasSuit = false;
                    boolean foundNonDup = false;
                    boolean c1InFlush = false;
                    boolean c2InFlush = false;
                    boolean checkOvercards = true, checkRuns = true, checkSuits = true;
                    // The low four bits of classify's result pick which draw checks run. A value
                    // of 5 or more skips all three. A value of 4 keeps only the suit check.
                    byte handRank = (byte)(descr & 0xf);
                    if (handRank >= 5) { checkOvercards = false; checkRuns = false; checkSuits = false; }
                    else if (handRank == 4) { checkOvercards = false; checkRuns = false; }
                    if (checkOvercards) {
                        // count hole cards above every board card
                        boolean top = true, bot = true;
                        // Counts the hole cards that are strictly higher than every visible board
                        // card. For example, with board ranks 3, 7 and 9, hole ranks 10 and 11
                        // give sfType 2, while 10 and 5 give 1.
                        for (int k = 0; k < boardCount; ++k) {
                            if ((byte)(c1 & 0xf) <= (byte)(board[k] & 0xf)) top = false;
                            if ((byte)(c2 & 0xf) <= (byte)(board[k] & 0xf)) bot = false;
                        }
                        if (top && bot) sfType = 2;
                        else if (top || bot) sfType = 1;
                    }
                    // Slot r + 1 holds the cards of rank r. Slot 0 holds rank 12 again, so it can
                    // also start a run at the low end.
                    Tableau[] ranks = Tableau.createArray(14);
                    Tableau[] suits = Tableau.createArray(4);
                    if (checkRuns || checkSuits) {
                        // group cards by rank (ace also counted low) and by suit
                        for (int i = 0; i < handSize; ++i) {
                            byte card = hand[i];
                            byte rankVal = (byte)(card & 0xf);
                            ranks[rankVal + 1].append(card);
                            if (rankVal == 12) ranks[0].append(card);
                            suits[(byte)((byte)(card & 0x30) >> 4)].append(card);
                        }
                    }
                    if (checkRuns) {
                        // try each possible next card and look for a run of five ranks
                        Tableau run = new Tableau();
                        // For each of the 13 ranks, a placeholder card from packNibbles is added
                        // to that rank's slot. The slots are then scanned for five consecutive
                        // non-empty slots. For example, ranks 6, 7, 8 and 9 fill slots 7 to 10,
                        // and adding rank 10 in slot 11 completes five. The placeholder is removed
                        // before the next rank, so only one extra card is tried at a time.
                        for (byte cr = 0; cr < 13; ++cr) {
                            byte pack = NibblePacker.packNibbles((byte)2, (byte)(0 & 0x30 | cr));
                            ranks[cr + 1].append(pack);
                            if (cr == 12) ranks[0].append(pack);
                            int prevRank = -2;
                            int runLen = 1;
                            // The scan stops as soon as runLen reaches 5. run then holds only the
                            // real cards of that streak, because a break in the streak clears it.
                            for (int rankSlot = 0; rankSlot < 14 && runLen < 5; ++rankSlot) {
                                if (ranks[rankSlot].count <= 0) continue;
                                if (rankSlot == prevRank + 1) ++runLen;
                                else { runLen = 1; run.count = 0; }
                                prevRank = rankSlot;
                                for (int k = 0; k < ranks[rankSlot].count; ++k) {
                                    byte x = ranks[rankSlot].data[k];
                                    if (x != pack) run.append(x);
                                }
                            }
                            ranks[cr + 1].remove(pack);
                            if (cr == 12) ranks[0].remove(pack);
                            // For each completing rank, pairCount rises when the run includes one
                            // or both hole cards. It drops back when an involved hole card's rank
                            // slot holds more than one card. foundNonDup records whether both hole
                            // cards were in the run. The block runs only while pairCount is 0 or
                            // 1, so pairCount never goes above 2.
                            if (runLen == 5) {
                                if (pairCount == 0) foundNonDup = false;
                                if (pairCount == 0 || pairCount == 1) {
                                    boolean hasC1 = run.indexOf(c1) != -1;
                                    boolean hasC2 = run.indexOf(c2) != -1;
                                    int cntPairCandidate = 0;
                                    byte rank1 = (byte)(c1 & 0xf);
                                    byte rank2 = (byte)(c2 & 0xf);
                                    if (pairCount == 1 && foundNonDup && hasC1 && hasC2) {
                                        ++pairCount; foundNonDup = true; cntPairCandidate = 1;
                                    } else if (hasC1 && hasC2) {
                                        ++pairCount; foundNonDup = true; cntPairCandidate = 1;
                                    } else if (hasC1 || hasC2) {
                                        ++pairCount; foundNonDup = false; cntPairCandidate = 1;
                                    }
                                    if (cntPairCandidate != 0) {
                                        if (foundNonDup) {
                                            if (rank1 == rank2 && ranks[rank1 + 1].count <= 2) foundNonDup = false;
                                            else if (rank1 == rank2) --pairCount;
                                            else if (ranks[rank1 + 1].count > 1 && ranks[rank2 + 1].count > 1) --pairCount;
                                            else if (ranks[rank1 + 1].count > 1 || ranks[rank2 + 1].count > 1) foundNonDup = false;
                                        } else if (hasC1) {
                                            if (ranks[rank1 + 1].count > 1) --pairCount;
                                        } else if (hasC2 && ranks[rank2 + 1].count > 1) --pairCount;
                                    }
                                }
                                // Clears the run before the next placeholder rank is tried.
                                run.count = 0;
                            }
                        }
                        if (pairCount > 0) hasPair = true;
                    }
                    if (checkSuits) {
                        // four cards of one suit that include a hole card
                        for (int i = 0; i < 4; ++i) {
                            if (suits[i].count == 4) {
                                hasSuit = true;
                                for (int j = 0; j < 4; ++j) {
                                    byte suited = suits[i].data[j];
                                    if (c1 == suited) c1InFlush = true;
                                    if (c2 == suited) c2InFlush = true;
                                }
                            }
                        }
                        if (!c1InFlush && !c2InFlush) hasSuit = false;
                    }
                    // Gives 8 to 11 when both draws are found, 4 to 7 for the run draw only, and 2
                    // to 3 for the suit draw only. Without either draw it gives 0 or 1 from
                    // sfType, otherwise -1. Within a group, pairCount 2 and sfType 2 pick the
                    // lower numbers. For example, pairCount 1 with no suit draw and sfType 2 gives
                    // 6.
                    int diffScore = hasPair ? (hasSuit ? (pairCount == 2 ? (sfType == 2 ? 8 : 9) : (sfType == 2 ? 10 : 11)) : (pairCount == 2 ? (sfType == 2 ? 4 : 5) : (sfType == 2 ? 6 : 7))) : (hasSuit ? (sfType == 2 ? 2 : 3) : (sfType == 2 ? 0 : (sfType == 1 ? 1 : -1)));
                    new Fixed();
                    // diffScore -1 matches no case, so the threshold stays zero and the division
                    // below is skipped.
                    Fixed threshold = Fixed.zero(8);
                    switch (diffScore) {
                        default: break;
                        // In each case the first value is used for the flop and the second for the
                        // turn. Some cases lower the value when the visible board has duplicates,
                        // or according to its largest suit count.
                        case 0: threshold = this.round == 0 ? Fixed.ofShifted(19, 8) : Fixed.ofShifted(10, 8); break;
                        case 1: threshold = this.round == 0 ? Fixed.ofShifted(14, 8) : Fixed.ofShifted(5, 8); break;
                        case 2: threshold = this.round == 0 ? Fixed.ofShifted(48, 8) : Fixed.ofShifted(30, 8); if (HandEvaluator.hasDuplicates(this.workCards, this.workCount)) threshold = threshold.subtract(Fixed.ofShifted(5, 8)); break;
                        case 3: threshold = this.round == 0 ? Fixed.ofShifted(44, 8) : Fixed.ofShifted(25, 8); if (HandEvaluator.hasDuplicates(this.workCards, this.workCount)) threshold = threshold.subtract(Fixed.ofShifted(5, 8)); break;
                        case 4: {
                            int matches = HandEvaluator.maxSuitCount(this.workCards, this.workCount);
                            if (this.round == 0) {
                                threshold = Fixed.ofShifted(45, 8);
                                if (matches == 3) threshold = threshold.subtract(Fixed.ofShifted(10, 8));
                            } else {
                                threshold = Fixed.ofShifted(25, 8);
                                if (matches == 4) threshold = threshold.subtract(Fixed.ofShifted(10, 8));
                                else if (matches == 3) threshold = threshold.subtract(Fixed.ofShifted(5, 8));
                            }
                            break;
                        }
                        case 5: {
                            int matches = HandEvaluator.maxSuitCount(this.workCards, this.workCount);
                            if (this.round == 0) {
                                threshold = Fixed.ofShifted(38, 8);
                                if (matches == 3) threshold = threshold.subtract(Fixed.ofShifted(8, 8));
                            } else {
                                threshold = Fixed.ofShifted(22, 8);
                                if (matches >= 3) threshold = threshold.subtract(Fixed.ofShifted(5, 8));
                            }
                            break;
                        }
                        case 6: threshold = this.round == 0 ? Fixed.ofShifted(32, 8) : Fixed.ofShifted(20, 8); if (HandEvaluator.maxSuitCount(this.workCards, this.workCount) >= 3) threshold = threshold.subtract(Fixed.ofShifted(5, 8)); break;
                        case 7: threshold = this.round == 0 ? Fixed.ofShifted(26, 8) : Fixed.ofShifted(15, 8); if (HandEvaluator.maxSuitCount(this.workCards, this.workCount) >= 3) threshold = threshold.subtract(Fixed.ofShifted(5, 8)); break;
                        case 8: threshold = this.round == 0 ? Fixed.ofShifted(65, 8) : Fixed.ofShifted(42, 8); if (HandEvaluator.hasDuplicates(this.workCards, this.workCount)) threshold = threshold.subtract(Fixed.ofShifted(5, 8)); break;
                        case 9: threshold = this.round == 0 ? Fixed.ofShifted(58, 8) : Fixed.ofShifted(36, 8); break;
                        case 10: threshold = this.round == 0 ? Fixed.ofShifted(56, 8) : Fixed.ofShifted(36, 8); break;
                        case 11: threshold = this.round == 0 ? Fixed.ofShifted(50, 8) : Fixed.ofShifted(31, 8); break;
                    }
                    // For example, case 6 on the turn with three cards of one suit on the board
                    // gives 20 - 5 = 15. This step makes it 10, and the division below gives 0.10.
                    if (diffScore >= 2) {
                        threshold = threshold.subtract(Fixed.ofShifted(5, 8));
                    }
                    if (diffScore != -1) {
                        threshold = threshold.divideInt(100);
                    }
                    p.thresholds[this.round] = threshold;
                } else {
                    // river: no threshold
                    Fixed noThresh = Fixed.ofShifted(-1, 8);
                    // The river gets the marker -1, and it is not divided.
                    p.thresholds[this.round] = noThresh;
                }
                // Marks that this player's win probability and threshold for this round have been
                // written.
                p.active[this.round] = true;
                this.advancePlayer();
                return;
            }
            case 2: {
                // PHASE: IDLE — do nothing
                return;
            }
        }
    }

    /** Start a round: rebuild the deck minus the visible board cards and restart the pair enumeration. */
    private void resetRound() {
        // Each round starts from a fresh deck and removes the round + 3 visible board cards.
        // workCards is rebuilt in the same loop.
        CardDeck deck = new CardDeck();
        this.knownCards.copyFrom(deck.cards);
        ByteUtils.fillBytes(this.workCards, 5);
        this.workCount = 0;
        for (int i = 0; i < this.round + 3; ++i) {
            byte card = this.sharedCards[i];
            this.knownCards.remove(card);
            this.workCards[this.workCount++] = card;
        }
        this.resumeIndex = 0;
        // Resetting the evaluator and loading only the visible board makes each pair rank in phase
        // 0 mean pair plus board.
        this.evaluator.reset();
        this.evaluator.addCards(this.workCards, this.workCount);
        this.phase = 0;
    }

    /** Load current player for vs-opponent evaluation. */
    private void loadCurrentPlayer() {
        // currentPlayer must be a valid index here. The function also runs for disabled players,
        // whose counts are simply never used.
        Controller p = this.players.getItem(this.currentPlayer);
        byte[] holeCards = p.holeCards;
        this.scratchCards.copyFrom(this.knownCards);
        this.scratchCards.remove(holeCards[0]);
        this.scratchCards.remove(holeCards[1]);
        // The evaluator is reset and reloaded with the board, so boardKey ranks only the hole
        // cards plus the visible board.
        this.evaluator.reset();
        this.evaluator.addCards(this.workCards, this.workCount);
        this.boardKey = this.evaluator.evaluate(p.holeCards);
        this.winCount = 0;
        this.tieCount = 0;
        this.loseCount = 0;
        this.resumeIndex = 0;
    }

    /** Advance to next player or next round or done. */
    private void advancePlayer() {
        // The index wraps around the player count. With 4 players and firstPlayer 2, the order is
        // 2, 3, 0, 1 and then back to 2, which ends the round.
        this.currentPlayer = (short)((this.currentPlayer + 1) % this.players.items.size());
        if (this.currentPlayer == this.firstPlayer) {
            // Before the river, the next round starts with currentPlayer still set to firstPlayer,
            // and the end of phase 0 loads that player. After the river the solver goes idle and
            // currentPlayer becomes -1.
            if (this.round < 2) {
                ++this.round;
                this.resetRound();
            } else {
                this.currentPlayer = -1;
                this.phase = 2;
            }
            return;
        }
        // Otherwise the next player is loaded for comparison right away. No new enumeration is
        // needed within a round.
        loadCurrentPlayer();
        this.phase = 1;
    }
}
