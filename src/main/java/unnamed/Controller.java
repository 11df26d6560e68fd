/*
 * Chooses a betting action for a computer-controlled poker seat and writes it into a ReelState
 * slot that the base Unit also holds as currentSlot. loadParams reads tuning values from a
 * resource frame chosen by the Triple's X value. processEvent handles the opening round from the
 * hole-card class, a noisy strength and the options in statefulSlots. Later rounds combine a
 * per-round smoothed level, board texture and pot odds, with bluff, slow-play and check-raise
 * flags kept across calls until restart or clearCurrent clears them. Both handled phases end in
 * updateState, which turns a stack-emptying action into type 5.
 */
package unnamed;

import ca.lanredex.flight.Counter;
import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.Fixed;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.MathUtil;
import ca.lanredex.flight.Tableau;
import ca.lanredex.flight.Triple;

public class Controller extends Unit {
    /**
     * Same object as the inherited currentSlot, so every type and position written here is the
     * action the base Unit sees.
     */
    private ReelState reel;
    
    /**
     * Supplies the parameter source index (X) and the size value (Y), and receives Z = -1 from
     * setState.
     */
    public Triple triple;
    
    /**
     * One entry per later round, indexed by MatchState2.mapCode; the first visit to a round raises
     * the entry to a power based on the active seat count.
     */
    public Fixed[] decays;
    
    /**
     * Per-round working level blended from decays and thresholds. A bluff overwrites it only for
     * the length of one processEvent call.
     */
    private Fixed[] smoothed;
    
    /**
     * A negative entry (the constructor default of -1) makes smoothed equal decays alone.
     */
    public Fixed[] thresholds;
    
    public boolean[] active;
    
    public Fixed baseLevel;
    
    public Fixed ceiling;
    
    /**
     * Every field from baseLevel to threshold4 is replaced by loadParams from raw ints with shift
     * 0. Until then each holds a default Fixed.
     */
    private Fixed slopeA;
    
    private Fixed slopeB;
    
    private Fixed bias;
    
    private Fixed gainA;
    
    private Fixed gainB;
    
    private Fixed shift;
    
    public Fixed peakLevel;
    
    public Fixed peakHigh;
    
    public Fixed minLimit;
    
    public Fixed maxLimit;
    
    private Fixed weightA;
    
    private Fixed weightB;
    
    private Fixed threshold1;
    
    private Fixed threshold2;
    
    private Fixed threshold3;
    
    private Fixed threshold4;
    
    /**
     * Bluff rolls are allowed only when the number of other active seats (countActive - 1) is at
     * most this value.
     */
    private int maxBluffOpponents;
    
    /**
     * Limits bluffing to once until restart or clearCurrent resets it.
     */
    private boolean bluffed;
    
    /**
     * checkRaising, checkRaised and slowPlaying persist between calls. While any of them is set,
     * no new slow play is rolled.
     */
    private boolean checkRaising;
    
    private boolean checkRaised;
    
    private boolean slowPlaying;
    
    public boolean enabled;
    
    /**
     * Guards the one-time power adjustment of decays. Because the flag is not per round, only the
     * first round visited after a reset is adjusted.
     */
    private boolean initialized;
    
    /**
     * Every per-round entry starts at -1 and inactive. Passing deferLoad = true leaves the
     * parameters at their defaults until loadParams or load runs.
     */
    public Controller(Triple triple, boolean deferLoad) {
        this.decays = Fixed.createArray(3);
        this.smoothed = Fixed.createArray(3);
        this.thresholds = Fixed.createArray(3);
        this.active = new boolean[3];
        this.triple = triple;
        this.enabled = true;
        this.baseLevel = new Fixed();
        this.ceiling = new Fixed();
        this.slopeA = new Fixed();
        this.slopeB = new Fixed();
        this.bias = new Fixed();
        this.gainA = new Fixed();
        this.gainB = new Fixed();
        this.shift = new Fixed();
        this.peakLevel = new Fixed();
        this.peakHigh = new Fixed();
        this.minLimit = new Fixed();
        this.maxLimit = new Fixed();
        this.weightA = new Fixed();
        this.weightB = new Fixed();
        this.threshold1 = new Fixed();
        this.threshold2 = new Fixed();
        this.threshold3 = new Fixed();
        this.threshold4 = new Fixed();
        for (int i = 0; i < 3; ++i) {
            this.decays[i] = Fixed.ofShifted(-1, 8);
            this.thresholds[i] = Fixed.ofShifted(-1, 8);
            this.smoothed[i] = Fixed.ofShifted(-1, 8);
            this.active[i] = false;
        }
        // Shares one ReelState between this class and the base Unit's currentSlot instead of
        // keeping a separate copy.
        this.reel = this.currentSlot = new ReelState();
        if (!deferLoad) {
            this.loadParams();
        }
    }
    
    @Override
    public void reset() {
        // Drops the local reference to the shared slot before the base reset. processEvent
        // dereferences reel, so this class relies on it being reassigned before the next decision.
        this.reel = null;
        super.reset();
    }
    
    /**
     * Reads 19 ints from the frame's image. Indexes 0 to 17 become Fixed values with shift 0, so
     * each int is stored as raw fixed-point bits, and index 18 is kept as a plain int. Index 10
     * feeds weightB and 11 feeds weightA.
     */
    public final void loadParams() {
        // Without a Triple there is no source index, and the current parameters are kept.
        if (this.getSourceIndex() == -1) {
            return;
        }
        final SpriteFrame frame = ResourceLoader.getFrame((9 + this.getSourceIndex()) * 32769);
        final GameStateScreen image = frame.image;
        this.baseLevel = Fixed.ofShifted(image.getInt(0), 0);
        this.ceiling = Fixed.ofShifted(image.getInt(1), 0);
        this.slopeA = Fixed.ofShifted(image.getInt(2), 0);
        this.slopeB = Fixed.ofShifted(image.getInt(3), 0);
        this.bias = Fixed.ofShifted(image.getInt(4), 0);
        this.gainA = Fixed.ofShifted(image.getInt(5), 0);
        this.gainB = Fixed.ofShifted(image.getInt(6), 0);
        this.shift = Fixed.ofShifted(image.getInt(7), 0);
        this.minLimit = Fixed.ofShifted(image.getInt(8), 0);
        this.maxLimit = Fixed.ofShifted(image.getInt(9), 0);
        this.weightB = Fixed.ofShifted(image.getInt(10), 0);
        this.weightA = Fixed.ofShifted(image.getInt(11), 0);
        this.peakLevel = Fixed.ofShifted(image.getInt(12), 0);
        this.peakHigh = Fixed.ofShifted(image.getInt(13), 0);
        this.threshold1 = Fixed.ofShifted(image.getInt(14), 0);
        this.threshold2 = Fixed.ofShifted(image.getInt(15), 0);
        this.threshold3 = Fixed.ofShifted(image.getInt(16), 0);
        this.threshold4 = Fixed.ofShifted(image.getInt(17), 0);
        this.maxBluffOpponents = image.getInt(18);
        // The frame is released only after every value has been copied out of its image.
        ResourceLoader.release(frame);
    }
    
    public final boolean isBlocked() {
        // Compares the Triple's Y, the value getSize returns, against 18. A null Triple here would
        // throw, unlike getSize.
        return this.triple.getY() >= 18;
    }
    
    private int getSourceIndex() {
        if (this.triple == null) {
            return -1;
        }
        return this.triple.getX();
    }
    
    /**
     * Returns -1 as a sentinel when no Triple is attached.
     */
    public final int getSize() {
        if (this.triple == null) {
            return -1;
        }
        return this.triple.getY();
    }
    
    @Override
    public void save(final DataBlock dataBlock) {
        // Only the base state is written. The tuning values are not saved because load rebuilds
        // them from the resource frame.
        super.save(dataBlock);
    }
    
    @Override
    public void load(final DataBlock dataBlock) {
        super.load(dataBlock);
        // Reloads parameters after the base state is restored, so the Triple's X picks the frame.
        this.loadParams();
    }
    
    /**
     * Phase 3 is the opening round. Phases 5, 7 and 9 share the later-round logic, and any other
     * phase leaves the slot untouched.
     */
    public final void processEvent(final MatchState2 match) {
        switch (match.phase) {
            case 3: {
                // opening round: decide from the starting hand
                final ReelState reel = this.reel;
                new Fixed();
                final Fixed handStrength = PokerHandSolver.encodeHand(PokerHandSolver.classifyPreflop(this.holeCards));
                final int minBet = match.timer.computeBigBlind();
                short roll;
                Fixed strength;
                // Adds noise of up to 1000/10000 either way. For example, a roll of 300 subtracts
                // 300/10000, while a roll of 1500 adds 500/10000.
                if ((roll = MathUtil.randomShort((short) 0, (short) 2000)) < 1000) {
                    strength = handStrength.subtract(Fixed.ofShifted(roll, 8).divideInt(10000));
                } else {
                    strength = handStrength.add(Fixed.ofShifted(roll - 1000, 8).divideInt(10000));
                }
                // Strength is clamped at zero so that a weak hand plus negative noise cannot go
                // below it.
                if (strength.isLessThan(Fixed.zero(8))) {
                    strength = Fixed.zero(8);
                }
                new Fixed();
                // Scales strength by 1 + buddyGauge/10 of the unit at the maxSlots() index. For
                // example, a gauge of 5 gives a factor of 1.5. The product is then capped at
                // Fixed.powerOfTwo(8).
                Fixed adjusted = strength.mulShifted(Fixed.ofShifted(match.table.getUnit(UnitGroup.maxSlots()).buddyGauge, 8).divideInt(10).add(Fixed.powerOfTwo(8)), 8);
                if (adjusted.isGreaterThan(Fixed.powerOfTwo(8))) {
                    adjusted = Fixed.powerOfTwo(8);
                }
                int raiseMin = 0;
                int raiseMax = 0;
                boolean canRaise = false;
                int callAmount = 0;
                boolean canCall = false;
                boolean canCheck = false;
                boolean decided = false;
                // Scans option slots 1 to 3. The first type-4 slot sets raiseMin and a later one
                // sets raiseMax; with only one type-4 slot, raiseMax stays 0.
                for (short s = 1; s < 4; s++) {
                    final ReelState option = this.statefulSlots[s];
                    byte type;
                    if ((type = option.type) == 2) {
                        canCall = true;
                        callAmount = option.position;
                    } else if (type == 4) {
                        final int amount = option.position;
                        if (canRaise) {
                            raiseMax = amount;
                        } else {
                            raiseMin = amount;
                        }
                        canRaise = true;
                    } else if (type == 1) {
                        canCheck = true;
                    }
                }
                // The low four bits of each hole card are compared as the rank. Rank 12 is treated
                // as the ace here and in the board scan.
                final boolean pair = (byte) (this.holeCards[0] & 0xF) == (byte) (this.holeCards[1] & 0xF);
                final boolean hasAce = (byte) (this.holeCards[0] & 0xF) == 12 || (byte) (this.holeCards[1] & 0xF) == 12;
                // A stack of at most five big blinds takes a fixed push-or-fold path and skips
                // every random roll below.
                if (this.hp <= minBet * 5) {
                    // short stack
                    shortStack: {
                        // A weak unpaired hand without rank 12 (class above 2) is given up outside
                        // the blinds. In the blinds it is played only cheaply unless there is a
                        // bet or the strength exceeds ceiling.
                        if (PokerHandSolver.classifyPreflop(this.holeCards) > 2 && !pair && !hasAce) {
                            if (match.smallBlind != this && match.bigBlind != this) {
                                reel.type = 0;
                                break shortStack;
                            }
                            if (!match.hasBet() && !adjusted.isGreaterThan(this.ceiling)) {
                                if (match.smallBlind == this) {
                                    reel.type = 2;
                                    reel.position = callAmount;
                                } else {
                                    reel.type = 1;
                                }
                            } else if (canRaise) {
                                reel.type = 4;
                                reel.position = raiseMax;
                            } else {
                                reel.type = 2;
                                reel.position = callAmount;
                            }
                        } else if (canRaise) {
                            reel.type = 4;
                            reel.position = raiseMax;
                        } else {
                            reel.type = 2;
                            reel.position = callAmount;
                        }
                    }
                    decided = true;
                }
                if (!decided) {
                    // Turns threshold4 and threshold3 into per-mille chances. For example, 0.25 in
                    // 8-bit fixed point gives 250, and the roll passes at or below it.
                    final int chanceA = this.threshold4.multiplyInt(1000).shiftRight(8);
                    final boolean rollA = MathUtil.randomShort((short) 0, (short) 1000) <= chanceA;
                    final int chanceB = this.threshold3.multiplyInt(1000).shiftRight(8);
                    final boolean rollB = MathUtil.randomShort((short) 0, (short) 1000) <= chanceB;
                    // A strong class, pair or rank-12 hand, gated by a strength-times-threshold1
                    // roll, takes the largest raise or calls. rollA can veto only the strong-class
                    // clause.
                    if ((!rollA && PokerHandSolver.classifyPreflop(this.holeCards) <= 2 || pair || hasAce) && isBelowThreshold(adjusted, this.threshold1)) {
                        if (canRaise) {
                            reel.type = 4;
                            reel.position = raiseMax;
                        } else {
                            reel.type = 2;
                            reel.position = callAmount;
                        }
                        decided = true;
                    }
                    if (!decided) {
                        // Below baseLevel the hand folds, except for a free check in the unbet big
                        // blind, or a rollB-allowed call of up to five big blinds.
                        if (adjusted.isLessThan(this.baseLevel)) {
                            if (match.bigBlind == this && !match.hasBet()) {
                                reel.type = 1;
                            } else if (rollB) {
                                if (callAmount <= minBet * 5) {
                                    reel.type = 2;
                                    reel.position = callAmount;
                                } else {
                                    reel.type = 0;
                                }
                            } else {
                                reel.type = 0;
                            }
                        } else if (adjusted.isLessThan(this.ceiling)) {
                            if (canCheck) {
                                reel.type = 1;
                            } else if (!rollB) {
                                if (match.hasBet()) {
                                    reel.type = 0;
                                } else {
                                    reel.type = 2;
                                    reel.position = callAmount;
                                }
                            } else if (callAmount <= minBet * 5) {
                                reel.type = 2;
                                reel.position = callAmount;
                            } else {
                                reel.type = 0;
                            }
                        } else {
                            // Strong hands map to a target spend capped at 30 big blinds.
                            final int cap = minBet * 30;
                            new Fixed();
                            new Fixed();
                            new Fixed();
                            new Fixed();
                            // ratio is how far strength sits above ceiling, scaled to the span up
                            // to 1. It is then raised to the fifth power (ratio times itself four
                            // more times).
                            final Fixed ratio = adjusted.subtract(this.ceiling).divFixed(Fixed.ofShifted(1, 8).subtract(this.ceiling), 8);
                            Fixed curve = ratio;
                            for (short s = 0; s < 4; s++) {
                                curve = curve.mulShifted(ratio, 8);
                            }
                            Fixed target;
                            // target = ratio⁵·cap/2 + ratio·slopeA·cap + minBet. For example, with
                            // minBet 20, cap 600, ratio 0.5 and slopeA 0.5: 0.03125·300 + 0.25·600
                            // + 20 = 179.375.
                            if ((target = curve.multiplyInt(cap / 2).add(ratio.mulShifted(this.slopeA, 8).multiplyInt(cap)).add(Fixed.ofShifted(minBet, 8))).isGreaterThan(Fixed.ofShifted(cap, 8))) {
                                target = Fixed.ofShifted(cap, 8);
                            }
                            new Fixed();
                            Fixed callLevel;
                            if (canCheck) {
                                callLevel = Fixed.ofShifted(minBet, 8);
                            } else {
                                callLevel = Fixed.ofShifted(callAmount, 8);
                            }
                            new Fixed();
                            Fixed raiseLevel;
                            if (canRaise) {
                                // Measures the minimum raise net of totalDamage. -1 marks that no
                                // raise is offered, and that case is tested further down.
                                raiseLevel = Fixed.ofShifted(raiseMin - this.totalDamage, 8);
                            } else {
                                raiseLevel = Fixed.ofShifted(-1, 8);
                            }
                            // A target under half the call level folds. Below the full call level
                            // it calls.
                            if (target.isLessThan(callLevel)) {
                                if (target.isLessThan(callLevel.divideInt(2))) {
                                    reel.type = 0;
                                } else {
                                    reel.type = 2;
                                    reel.position = callAmount;
                                }
                            } else if (target.isLessThan(raiseLevel)) {
                                new Fixed();
                                // Below the midpoint between the call and raise levels the hand
                                // checks or calls. Above it, rollA picks a call over a minimum
                                // raise.
                                if (target.isLessThan(raiseLevel.subtract(callLevel).divideInt(2).add(callLevel))) {
                                    if (canCheck) {
                                        reel.type = 1;
                                    } else {
                                        reel.type = 2;
                                        reel.position = callAmount;
                                    }
                                } else if (rollA) {
                                    reel.type = 2;
                                    reel.position = callAmount;
                                } else {
                                    reel.type = 4;
                                    reel.position = raiseMin;
                                }
                            } else if (raiseLevel.isEqual(Fixed.ofShifted(-1, 8))) {
                                reel.type = 2;
                                reel.position = callAmount;
                            } else if (rollA) {
                                if (canCheck) {
                                    reel.type = 1;
                                } else {
                                    reel.type = 2;
                                    reel.position = callAmount;
                                }
                            } else {
                                reel.type = 4;
                                Fixed total;
                                // The raise total adds back totalDamage, because positions for
                                // type 4 include what has already gone in. The total is then
                                // clamped to the raise range.
                                if ((total = target.add(Fixed.ofShifted(this.totalDamage, 8))).isGreaterThan(Fixed.ofShifted(raiseMax, 8))) {
                                    reel.position = raiseMax;
                                } else if (total.isLessThan(Fixed.ofShifted(raiseMin, 8))) {
                                    reel.position = raiseMin;
                                } else {
                                    // round the raise to a multiple of ten
                                    final Fixed tenth = total.divideInt(10);
                                    Counter.increment();
                                    Counter.increment();
                                    // Adding half a unit (1 << 7 under 8 fraction bits) and
                                    // clearing the low 8 bits rounds total/10 to the nearest
                                    // whole. For example, 173.4 becomes 17.34, then 17.84, then
                                    // 17, so the raise is 170.
                                    final Fixed roundedUp = tenth.add(new Fixed(1 << (8 - 1), (byte) 0));
                                    Counter.increment();
                                    final Fixed truncated = new Fixed(roundedUp);
                                    truncated.value = roundedUp.value >> 8 << 8;
                                    final Fixed rounded;
                                    if ((rounded = truncated.multiplyInt(10)).isGreaterThan(Fixed.ofShifted(raiseMax, 8))) {
                                        reel.position = raiseMax;
                                    } else if (rounded.isLessThan(Fixed.ofShifted(raiseMin, 8))) {
                                        reel.position = raiseMin;
                                    } else {
                                        reel.position = rounded.shiftRight(8);
                                    }
                                }
                            }
                        }
                        // A fold is never kept for a class 0 to 2 hand. It becomes a call when
                        // possible, else a check.
                        if (reel.type == 0 && PokerHandSolver.classifyPreflop(this.holeCards) <= 2) {
                            if (canCall) {
                                reel.type = 2;
                                reel.position = callAmount;
                            } else if (canCheck) {
                                reel.type = 1;
                            }
                        }
                    }
                }
                this.updateState();
                return;
            }
            case 5:
            case 7:
            case 9: {
                // later rounds: decide from the board and the pot
                final byte street = MatchState2.mapCode(match.phase);
                final ReelState reel = this.reel;
                final int minBet = match.timer.computeBigBlind();
                // On the first visit, decays for this round become base^(active seats - 1). For
                // example, 0.9 with 4 active seats gives 0.9³ = 0.729.
                if (!this.initialized) {
                    new Fixed();
                    final Fixed base = this.decays[street];
                    for (int n = 0; n < match.table.countActive() - 2; ++n) {
                        this.decays[street] = this.decays[street].mulShifted(base, 8);
                    }
                    this.initialized = true;
                }
                if (this.thresholds[street].isGreaterOrEqual(Fixed.zero(8))) {
                    // Blends toward 1 by the threshold. For example, a decay of 0.6 with a
                    // threshold of 0.5 gives 0.6 + 0.4·0.5 = 0.8.
                    this.smoothed[street] = this.decays[street].add(Fixed.ofShifted(1, 8).subtract(this.decays[street]).mulShifted(this.thresholds[street], 8));
                } else {
                    this.smoothed[street] = this.decays[street];
                }
                int raiseMin = 0;
                int raiseMax = 0;
                boolean canRaise = false;
                int callAmount = 0;
                // Unlike the opening round, both type 3 and type 4 slots count as raise options
                // here, with the first giving raiseMin and any later one raiseMax.
                for (int s = 1; s < 4; ++s) {
                    final ReelState option = this.statefulSlots[s];
                    byte type;
                    if ((type = option.type) == 2) {
                        callAmount = option.position;
                    } else if (type == 3 || type == 4) {
                        final int amount = option.position;
                        if (canRaise) {
                            raiseMax = amount;
                        } else {
                            raiseMin = amount;
                        }
                        canRaise = true;
                    }
                }
                final boolean shortStack = this.hp <= minBet * 5;
                final ShuffleState table = (ShuffleState) match.table;
                boolean bluffing = false;
                boolean betMax = false;
                new Fixed();
                // Remembers the level before any bluff override, so that it can be restored at the
                // end.
                final Fixed savedLevel = this.smoothed[street];
                new Fixed();
                final byte[] cards = table.board;
                final int cardCount = table.boardCount;
                new Fixed(Fixed.zero(8));
                // board texture: ranks, suits and groups of equal rank
                final Tableau[] ranks = Tableau.createArray(14);
                final int[] suitCounts = new int[4];
                final int[] groupCounts = new int[4];
                boolean aceOnBoard = false;
                for (int n = 0; n < 4; ++n) {
                    suitCounts[n] = 0;
                    groupCounts[n] = 0;
                }
                for (int n = 0; n < cardCount; ++n) {
                    final byte card = cards[n];
                    final byte rank = (byte) (card & 0xF);
                    // Rank r goes into bucket r+1. Rank 12 is also put in bucket 0 so that it can
                    // sit at the low end of a run.
                    ranks[rank + 1].append(card);
                    if (rank == 12) {
                        aceOnBoard = true;
                        ranks[0].append(card);
                    }
                }
                // Bucket 0 is skipped (n > 0), so a rank-12 card is counted once in the suit and
                // group totals.
                for (int n = 13; n >= 0; --n) {
                    final int count;
                    if ((count = ranks[n].count) > 0 && n > 0) {
                        if (count == 4) {
                            groupCounts[3]++;
                        } else if (count == 3) {
                            groupCounts[2]++;
                        } else if (count == 2) {
                            groupCounts[1]++;
                        } else if (count == 1) {
                            groupCounts[0]++;
                        }
                        for (int k = 0; k < count; ++k) {
                            final byte card = ranks[n].data[k];
                            // Bits 4 and 5 of the card select one of the four suit counters.
                            suitCounts[(byte) ((card & 0x30) >> 4)]++;
                        }
                    }
                }
                int connected = 0;
                // connected is the most occupied ranks found in any window of six consecutive
                // buckets. The starts run 0 to 8, so the last window ends at bucket 13.
                for (int start = 0; start < 9; ++start) {
                    int run = 0;
                    for (int n = start; n < start + 6; ++n) {
                        if (ranks[n].count > 0) {
                            ++run;
                        }
                    }
                    if (run > connected) {
                        connected = run;
                    }
                }
                // maxSuit starts at 1 and maxGroup becomes the largest group size seen. An empty
                // board therefore scores as 1 for both.
                int maxSuit = 1;
                int maxGroup = 1;
                for (int n = 0; n < 4; ++n) {
                    if (suitCounts[n] > maxSuit) {
                        maxSuit = suitCounts[n];
                    }
                    if (groupCounts[n] > 0) {
                        maxGroup = n + 1;
                    }
                }
                // Danger is a sum of raw fixed-point amounts. For example, three connected ranks,
                // three of a suit and one pair, with no rank 12, give 26 + 26 + 38 + 51 = 141.
                Fixed danger = Fixed.ofShifted(26, 0);
                if (connected == 4) {
                    danger = danger.add(Fixed.ofShifted(128, 0));
                } else if (connected == 3) {
                    danger = danger.add(Fixed.ofShifted(26, 0));
                }
                if (maxSuit == 4) {
                    danger = danger.add(Fixed.ofShifted(154, 0));
                } else if (maxSuit == 3) {
                    danger = danger.add(Fixed.ofShifted(38, 0));
                }
                if (maxGroup == 3) {
                    danger = danger.add(Fixed.ofShifted(90, 0));
                } else if (maxGroup == 2) {
                    danger = danger.add(Fixed.ofShifted(51, 0));
                }
                if (aceOnBoard) {
                    danger = danger.add(Fixed.ofShifted(102, 0));
                }
                final Fixed boardDanger = danger;
                boolean bluffChance;
                // Bluffs are rolled only against few enough opponents and with a level no higher
                // than weightA. The chance is danger times weightB, in per mille.
                if (match.table.countActive() - 1 <= this.maxBluffOpponents && !this.smoothed[street].isGreaterThan(this.weightA)) {
                    final int chance = boardDanger.mulShifted(this.weightB, 8).multiplyInt(1000).shiftRight(8);
                    bluffChance = MathUtil.randomShort((short) 0, (short) 1000) <= chance;
                } else {
                    bluffChance = false;
                }
                if (bluffChance && !this.bluffed && !shortStack) {
                    bluffing = true;
                    this.bluffed = true;
                    // For this call only, the level is raised to 800/1000, and betMax is rolled
                    // from danger times threshold2.
                    this.smoothed[street] = Fixed.ofShifted(800, 8);
                    this.smoothed[street] = this.smoothed[street].divideInt(1000);
                    final int chance = boardDanger.mulShifted(this.threshold2, 8).multiplyInt(1000).shiftRight(8);
                    betMax = MathUtil.randomShort((short) 0, (short) 1000) <= chance;
                } else if (!this.checkRaised && !this.checkRaising && !this.slowPlaying) {
                    boolean slowPlay;
                    // Slow play needs a level of at least maxLimit, is never started in round
                    // index 2, and is rolled from level times shift. Without a bet, a coin flip
                    // makes it a check-raise instead.
                    if (!this.smoothed[street].isLessThan(this.maxLimit) && street != 2) {
                        final int chance = this.smoothed[street].mulShifted(this.shift, 8).multiplyInt(1000).shiftRight(8);
                        slowPlay = MathUtil.randomShort((short) 0, (short) 1000) <= chance;
                    } else {
                        slowPlay = false;
                    }
                    if (slowPlay) {
                        if (!match.hasBet() && MathUtil.randomShort((short) 0, (short) 1000) < 500) {
                            this.checkRaising = true;
                        } else {
                            this.slowPlaying = true;
                        }
                    }
                }
                if (this.checkRaising) {
                    // Both flags are dropped as soon as the level falls below maxLimit or the
                    // round index reaches 2.
                    this.checkRaising = this.smoothed[street].isGreaterOrEqual(this.maxLimit) && street < 2;
                }
                if (this.slowPlaying) {
                    this.slowPlaying = this.smoothed[street].isGreaterOrEqual(this.maxLimit) && street < 2;
                }
                // pot this unit can win, each stake capped at its own
                int pot = 0;
                final byte seat = table.indexOf(this);
                // Each seat's stake counts up to this seat's own total at risk. For example, with
                // its count at 100 and hp 200 the cap is 300, so counts of 100, 500 and 250 give a
                // pot of 650.
                final int stakeCap = table.counts[seat] + this.hp;
                for (int n = 0; n < table.size; ++n) {
                    if (table.counts[n] > stakeCap) {
                        pot += stakeCap;
                    } else {
                        pot += table.counts[n];
                    }
                }
                decision: {
                    if (match.hasBet()) {
                        if (canRaise && !this.slowPlaying) {
                            boolean raise;
                            if (this.checkRaising) {
                                raise = true;
                            } else if (!this.smoothed[street].isLessThan(this.peakHigh)) {
                                new Fixed();
                                final Fixed potOdds;
                                // Raises only if the pot odds (call divided by pot) are no more
                                // than the level. The roll times gainB must then beat the
                                // odds-to-level ratio in per mille.
                                if (!(potOdds = Fixed.ofShifted(callAmount, 8).divideInt(pot)).isGreaterThan(this.smoothed[street])) {
                                    final int odds = potOdds.divFixed(this.smoothed[street], 8).multiplyInt(1000).shiftRight(8);
                                    final short roll = MathUtil.randomShort((short) 0, (short) 1000);
                                    new Fixed();
                                    final int scaled = Fixed.ofShifted(roll, 8).mulShifted(this.gainB, 8).shiftRight(8);
                                    raise = scaled > odds;
                                } else {
                                    raise = false;
                                }
                            } else {
                                raise = false;
                            }
                            raiseDecision: {
                                // A raise or bluff is made only while totalDamage is 0. A pending
                                // check-raise is marked as done here.
                                if ((raise || bluffing) && this.totalDamage == 0) {
                                    if (this.checkRaising) {
                                        this.checkRaising = false;
                                        this.checkRaised = true;
                                    }
                                    reel.type = 4;
                                    if (!betMax && !shortStack && !isBelowThreshold(this.smoothed[street], this.threshold2)) {
                                        new Fixed();
                                        final Fixed factor = this.slopeB.multiplyInt(2);
                                        // Sizes the raise at pot × level × 2·slopeB, adds
                                        // totalDamage, then clamps and steps it by the small
                                        // blind. A betMax, short-stack or failed threshold2 roll
                                        // goes straight to raiseMax.
                                        final int amount = Fixed.ofShifted(pot, 8).mulShifted(this.smoothed[street], 8).mulShifted(factor, 8).shiftRight(8);
                                        final int total;
                                        int position;
                                        if ((total = amount + this.totalDamage) < raiseMin) {
                                            position = raiseMin;
                                        } else if (total > raiseMax) {
                                            position = raiseMax;
                                        } else {
                                            position = quantize(total, raiseMin, raiseMax, match.timer.computeSmallBlind());
                                        }
                                        reel.position = position;
                                        break raiseDecision;
                                    }
                                    reel.position = raiseMax;
                                    break raiseDecision;
                                }
                                if (this.isInRange(callAmount, pot, street) && !shortStack) {
                                    reel.type = 2;
                                    reel.position = callAmount;
                                } else {
                                    reel.type = 0;
                                }
                            }
                            // Any check-raise plan ends once a bet has been faced, whether or not
                            // it turned into a raise.
                            this.checkRaising = false;
                        } else {
                            callDecision: {
                                // A short stack still calls when the price equals its whole hp and
                                // the odds pass. A slow player calls even when isInRange fails.
                                if (shortStack || !this.isInRange(callAmount, pot, street)) {
                                    if (shortStack && this.isInRange(callAmount, pot, street) && callAmount == this.hp) {
                                        break callDecision;
                                    }
                                    if (!this.slowPlaying) {
                                        reel.type = 0;
                                        break decision;
                                    }
                                }
                            }
                            reel.type = 2;
                            reel.position = callAmount;
                        }
                    } else if (!this.checkRaising) {
                        if (this.slowPlaying) {
                            reel.type = 3;
                            new Fixed();
                            // A slow player makes a small bet of 15/100 of the pot. For example, a
                            // pot of 400 gives 60 before the clamp and the small-blind step.
                            final Fixed betFraction = Fixed.ofShifted(15, 8).divideInt(100);
                            final int amount;
                            int position;
                            if ((amount = Fixed.ofShifted(pot, 8).mulShifted(betFraction, 8).shiftRight(8)) < raiseMin) {
                                position = raiseMin;
                            } else if (amount > raiseMax) {
                                position = raiseMax;
                            } else {
                                position = quantize(amount, raiseMin, raiseMax, match.timer.computeSmallBlind());
                            }
                            reel.position = position;
                        } else {
                            boolean bet;
                            if (!this.smoothed[street].isLessThan(this.peakLevel)) {
                                // Bets are rolled only at or above peakLevel, with the chance
                                // equal to level times gainA.
                                final int chance = this.smoothed[street].mulShifted(this.gainA, 8).multiplyInt(1000).shiftRight(8);
                                bet = MathUtil.randomShort((short) 0, (short) 1000) <= chance;
                            } else {
                                bet = false;
                            }
                            if (bet || bluffing) {
                                reel.type = 3;
                                if (!betMax && !isBelowThreshold(this.smoothed[street], this.threshold2) && !shortStack) {
                                    final int amount;
                                    int position;
                                    // Sizes the bet at pot × level × slopeB, half the raise factor
                                    // used when facing a bet.
                                    if ((amount = Fixed.ofShifted(pot, 8).mulShifted(this.smoothed[street], 8).mulShifted(this.slopeB, 8).shiftRight(8)) < raiseMin) {
                                        position = raiseMin;
                                    } else if (amount > raiseMax) {
                                        position = raiseMax;
                                    } else {
                                        position = quantize(amount, raiseMin, raiseMax, match.timer.computeSmallBlind());
                                    }
                                    reel.position = position;
                                } else {
                                    reel.position = raiseMax;
                                }
                            } else {
                                final short roll = MathUtil.randomShort((short) 0, (short) 1000);
                                // When match.link is this seat, 400 of the 1000 rolls make a bet
                                // of a fifth of the pot. Otherwise it checks.
                                if (match.link == this && roll < 400) {
                                    final int amount = pot * 200 / 1000;
                                    reel.position = quantize(amount, raiseMin, raiseMax, match.timer.computeSmallBlind());
                                    reel.type = 3;
                                } else {
                                    reel.type = 1;
                                }
                            }
                        }
                    } else {
                        // A planned check-raise checks now, to raise on a later bet.
                        reel.type = 1;
                    }
                }
                // Undoes the bluff's temporary level so that later calls in this round start from
                // the blended value.
                this.smoothed[street] = savedLevel;
                this.updateState();
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Returns whether a call of amount is acceptable. It refuses below minLimit, accepts when
     * amount/pot is under the level, and otherwise needs roll·bias above level/(amount/pot) in per
     * mille. For example, level 0.3, amount 100 and pot 200 give odds 600.
     */
    private boolean isInRange(final int amount, final int pot, final byte street) {
        if (this.smoothed[street].isLessThan(this.minLimit)) {
            return false;
        }
        new Fixed();
        final Fixed potOdds;
        if ((potOdds = Fixed.ofShifted(amount, 8).divideInt(pot)).isLessThan(this.smoothed[street])) {
            return true;
        }
        final int odds = this.smoothed[street].divFixed(potOdds, 8).multiplyInt(1000).shiftRight(8);
        final short roll = MathUtil.randomShort((short) 0, (short) 1000);
        new Fixed();
        final int scaled = Fixed.ofShifted(roll, 8).mulShifted(this.bias, 8).shiftRight(8);
        return scaled > odds;
    }
    
    /**
     * Despite its name, makes a random pass with a chance of value × weight in per mille. For
     * example, 0.5 and 0.5 give 250, passing when the roll is at most 250.
     */
    private static boolean isBelowThreshold(final Fixed value, final Fixed weight) {
        final int chance = value.mulShifted(weight, 8).multiplyInt(1000).shiftRight(8);
        return MathUtil.randomShort((short) 0, (short) 1000) <= chance;
    }
    
    @Override
    public final void setState(final byte state) {
        if (state == -1) {
            // State -1 also writes -1 into the Triple's Z before the base handling runs.
            this.triple.setZ(-1);
        }
        super.setState(state);
    }
    
    /**
     * Rounds down to a multiple of step, then clamps to [min, max]. For example, value 137, step
     * 10 and range 20 to 500 give 130. A step of 0 would throw on the division.
     */
    private static int quantize(final int value, final int min, final int max, final int step) {
        int result = value / step * step;
        if (result > max) {
            result = max;
        }
        if (result < min) {
            result = min;
        }
        return result;
    }
    
    @Override
    public final void restart() {
        // Clears all the per-hand flags, including the check-raise and slow-play plans that
        // clearCurrent keeps.
        super.restart();
        this.bluffed = false;
        this.initialized = false;
        this.checkRaising = false;
        this.checkRaised = false;
        this.slowPlaying = false;
    }
    
    @Override
    public void clearCurrent() {
        // Resets only the bluff limit and the one-time decay adjustment. The slow-play and
        // check-raise flags survive.
        super.clearCurrent();
        this.bluffed = false;
        this.initialized = false;
    }
    
    // a call, bet or raise that uses up the whole stack becomes type 5
    private void updateState() {
        final byte type;
        if ((type = this.reel.type) == 2 || type == 3 || type == 4) {
            // Raise positions include totalDamage, so it is subtracted to get the new chips. For
            // example, with hp 300 and totalDamage 50, a raise to 350 leaves 0, so the action
            // becomes type 5.
            final int offset = type == 4 ? this.totalDamage : 0;
            final int remaining;
            if ((remaining = this.hp - (this.reel.position - offset)) + this.totalDamage == 0 || remaining == 0) {
                this.reel.type = 5;
            }
        }
    }
    
    /**
     * Loads the parameters at once, the same as passing deferLoad = false.
     */
    public Controller(final Triple triple) {
        this(triple, false);
    }
}
