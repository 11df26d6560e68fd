package unnamed;

public class Controller extends Unit {
    private ReelState reel;
    
    public ca.lanredex.flight.al triple;
    
    public ca.lanredex.flight.h[] decays;
    
    private ca.lanredex.flight.h[] smoothed;
    
    public ca.lanredex.flight.h[] thresholds;
    
    public boolean[] active;
    
    public ca.lanredex.flight.h baseLevel;
    
    public ca.lanredex.flight.h ceiling;
    
    private ca.lanredex.flight.h slopeA;
    
    private ca.lanredex.flight.h slopeB;
    
    private ca.lanredex.flight.h bias;
    
    private ca.lanredex.flight.h gainA;
    
    private ca.lanredex.flight.h gainB;
    
    private ca.lanredex.flight.h shift;
    
    public ca.lanredex.flight.h peakLevel;
    
    public ca.lanredex.flight.h peakHigh;
    
    public ca.lanredex.flight.h minLimit;
    
    public ca.lanredex.flight.h maxLimit;
    
    private ca.lanredex.flight.h weightA;
    
    private ca.lanredex.flight.h weightB;
    
    private ca.lanredex.flight.h threshold1;
    
    private ca.lanredex.flight.h threshold2;
    
    private ca.lanredex.flight.h threshold3;
    
    private ca.lanredex.flight.h threshold4;
    
    private int phase;
    
    private boolean flagA;
    
    private boolean flagB;
    
    private boolean flagC;
    
    private boolean flagD;
    
    public boolean enabled;
    
    private boolean initialized;
    
    public Controller(ca.lanredex.flight.al triple, boolean deferLoad) {
        this.decays = ca.lanredex.flight.h.f(3);
        this.smoothed = ca.lanredex.flight.h.f(3);
        this.thresholds = ca.lanredex.flight.h.f(3);
        this.active = new boolean[3];
        this.triple = triple;
        this.enabled = true;
        this.baseLevel = new ca.lanredex.flight.h();
        this.ceiling = new ca.lanredex.flight.h();
        this.slopeA = new ca.lanredex.flight.h();
        this.slopeB = new ca.lanredex.flight.h();
        this.bias = new ca.lanredex.flight.h();
        this.gainA = new ca.lanredex.flight.h();
        this.gainB = new ca.lanredex.flight.h();
        this.shift = new ca.lanredex.flight.h();
        this.peakLevel = new ca.lanredex.flight.h();
        this.peakHigh = new ca.lanredex.flight.h();
        this.minLimit = new ca.lanredex.flight.h();
        this.maxLimit = new ca.lanredex.flight.h();
        this.weightA = new ca.lanredex.flight.h();
        this.weightB = new ca.lanredex.flight.h();
        this.threshold1 = new ca.lanredex.flight.h();
        this.threshold2 = new ca.lanredex.flight.h();
        this.threshold3 = new ca.lanredex.flight.h();
        this.threshold4 = new ca.lanredex.flight.h();
        for (int i = 0; i < 3; ++i) {
            this.decays[i] = ca.lanredex.flight.h.a(-1, 8);
            this.thresholds[i] = ca.lanredex.flight.h.a(-1, 8);
            this.smoothed[i] = ca.lanredex.flight.h.a(-1, 8);
            this.active[i] = false;
        }
        this.reel = this.current = new ReelState();
        if (!deferLoad) {
            this.loadParams();
        }
    }
    
    @Override
    public void reset() {
        this.reel = null;
        super.reset();
    }
    
    public final void loadParams() {
        if (this.getSourceIndex() == -1) {
            return;
        }
        final SpriteFrame frame = ResourceCache.acquire(9 + this.getSourceIndex());
        final ca.lanredex.flight.aw image = frame.image;
        this.baseLevel = ca.lanredex.flight.h.a(image.d(0), 0);
        this.ceiling = ca.lanredex.flight.h.a(image.d(1), 0);
        this.slopeA = ca.lanredex.flight.h.a(image.d(2), 0);
        this.slopeB = ca.lanredex.flight.h.a(image.d(3), 0);
        this.bias = ca.lanredex.flight.h.a(image.d(4), 0);
        this.gainA = ca.lanredex.flight.h.a(image.d(5), 0);
        this.gainB = ca.lanredex.flight.h.a(image.d(6), 0);
        this.shift = ca.lanredex.flight.h.a(image.d(7), 0);
        this.minLimit = ca.lanredex.flight.h.a(image.d(8), 0);
        this.maxLimit = ca.lanredex.flight.h.a(image.d(9), 0);
        this.weightB = ca.lanredex.flight.h.a(image.d(10), 0);
        this.weightA = ca.lanredex.flight.h.a(image.d(11), 0);
        this.peakLevel = ca.lanredex.flight.h.a(image.d(12), 0);
        this.peakHigh = ca.lanredex.flight.h.a(image.d(13), 0);
        this.threshold1 = ca.lanredex.flight.h.a(image.d(14), 0);
        this.threshold2 = ca.lanredex.flight.h.a(image.d(15), 0);
        this.threshold3 = ca.lanredex.flight.h.a(image.d(16), 0);
        this.threshold4 = ca.lanredex.flight.h.a(image.d(17), 0);
        this.phase = image.d(18);
        ResourceCache.release(frame);
    }
    
    public final boolean isBlocked() {
        return this.triple.b() >= 18;
    }
    
    private int getSourceIndex() {
        if (this.triple == null) {
            return -1;
        }
        return this.triple.a();
    }
    
    public final int getSize() {
        if (this.triple == null) {
            return -1;
        }
        return this.triple.b();
    }
    
    @Override
    public void save(final ca.lanredex.flight.av dataBlock) {
        super.save(dataBlock);
    }
    
    @Override
    public void load(final ca.lanredex.flight.av dataBlock) {
        super.load(dataBlock);
        this.loadParams();
    }
    
    public final void processEvent(final MatchState2 match) {
        switch (match.phase) {
            case 3: {
                // opening round: decide from the starting hand
                final ReelState reel = this.reel;
                new ca.lanredex.flight.h();
                final ca.lanredex.flight.h handStrength = PokerHandSolver.encodeHand(PokerHandSolver.classifyPreflop(this.stats));
                final int minBet = match.timer.getMinBet();
                short roll;
                ca.lanredex.flight.h strength;
                if ((roll = ca.lanredex.flight.ac.a((short) 0, (short) 2000)) < 1000) {
                    strength = handStrength.b(ca.lanredex.flight.h.a(roll, 8).b(10000));
                } else {
                    strength = handStrength.a(ca.lanredex.flight.h.a(roll - 1000, 8).b(10000));
                }
                if (strength.c(ca.lanredex.flight.h.e(8))) {
                    strength = ca.lanredex.flight.h.e(8);
                }
                new ca.lanredex.flight.h();
                ca.lanredex.flight.h adjusted = strength.a(ca.lanredex.flight.h.a(match.group.getUnit(UnitGroup.maxSlots()).meter, 8).b(10).a(ca.lanredex.flight.h.d(8)), 8);
                if (adjusted.d(ca.lanredex.flight.h.d(8))) {
                    adjusted = ca.lanredex.flight.h.d(8);
                }
                int raiseMin = 0;
                int raiseMax = 0;
                boolean canRaise = false;
                int callAmount = 0;
                boolean canCall = false;
                boolean canCheck = false;
                boolean decided = false;
                for (short s = 1; s < 4; s++) {
                    final ReelState option = this.slots[s];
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
                final boolean pair = (byte) (this.stats[0] & 0xF) == (byte) (this.stats[1] & 0xF);
                final boolean hasAce = (byte) (this.stats[0] & 0xF) == 12 || (byte) (this.stats[1] & 0xF) == 12;
                if (this.hp <= minBet * 5) {
                    // short stack
                    shortStack: {
                        if (PokerHandSolver.classifyPreflop(this.stats) > 2 && !pair && !hasAce) {
                            if (match.firstCard != this && match.secondCard != this) {
                                reel.type = 0;
                                break shortStack;
                            }
                            if (!match.hasBet() && !adjusted.d(this.ceiling)) {
                                if (match.firstCard == this) {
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
                    final int chanceA = this.threshold4.a(1000).c(8);
                    final boolean rollA = ca.lanredex.flight.ac.a((short) 0, (short) 1000) <= chanceA;
                    final int chanceB = this.threshold3.a(1000).c(8);
                    final boolean rollB = ca.lanredex.flight.ac.a((short) 0, (short) 1000) <= chanceB;
                    if ((!rollA && PokerHandSolver.classifyPreflop(this.stats) <= 2 || pair || hasAce) && isBelowThreshold(adjusted, this.threshold1)) {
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
                        if (adjusted.c(this.baseLevel)) {
                            if (match.secondCard == this && !match.hasBet()) {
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
                        } else if (adjusted.c(this.ceiling)) {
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
                            final int cap = minBet * 30;
                            new ca.lanredex.flight.h();
                            new ca.lanredex.flight.h();
                            new ca.lanredex.flight.h();
                            new ca.lanredex.flight.h();
                            final ca.lanredex.flight.h ratio = adjusted.b(this.ceiling).b(ca.lanredex.flight.h.a(1, 8).b(this.ceiling), 8);
                            ca.lanredex.flight.h curve = ratio;
                            for (short s = 0; s < 4; s++) {
                                curve = curve.a(ratio, 8);
                            }
                            ca.lanredex.flight.h target;
                            if ((target = curve.a(cap / 2).a(ratio.a(this.slopeA, 8).a(cap)).a(ca.lanredex.flight.h.a(minBet, 8))).d(ca.lanredex.flight.h.a(cap, 8))) {
                                target = ca.lanredex.flight.h.a(cap, 8);
                            }
                            new ca.lanredex.flight.h();
                            ca.lanredex.flight.h callLevel;
                            if (canCheck) {
                                callLevel = ca.lanredex.flight.h.a(minBet, 8);
                            } else {
                                callLevel = ca.lanredex.flight.h.a(callAmount, 8);
                            }
                            new ca.lanredex.flight.h();
                            ca.lanredex.flight.h raiseLevel;
                            if (canRaise) {
                                raiseLevel = ca.lanredex.flight.h.a(raiseMin - this.elapsed, 8);
                            } else {
                                raiseLevel = ca.lanredex.flight.h.a(-1, 8);
                            }
                            if (target.c(callLevel)) {
                                if (target.c(callLevel.b(2))) {
                                    reel.type = 0;
                                } else {
                                    reel.type = 2;
                                    reel.position = callAmount;
                                }
                            } else if (target.c(raiseLevel)) {
                                new ca.lanredex.flight.h();
                                if (target.c(raiseLevel.b(callLevel).b(2).a(callLevel))) {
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
                            } else if (raiseLevel.f(ca.lanredex.flight.h.a(-1, 8))) {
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
                                ca.lanredex.flight.h total;
                                if ((total = target.a(ca.lanredex.flight.h.a(this.elapsed, 8))).d(ca.lanredex.flight.h.a(raiseMax, 8))) {
                                    reel.position = raiseMax;
                                } else if (total.c(ca.lanredex.flight.h.a(raiseMin, 8))) {
                                    reel.position = raiseMin;
                                } else {
                                    // round the raise to a multiple of ten
                                    final ca.lanredex.flight.h tenth = total.b(10);
                                    ca.lanredex.flight.ai.a();
                                    ca.lanredex.flight.ai.a();
                                    final ca.lanredex.flight.h roundedUp = tenth.a(new ca.lanredex.flight.h(1 << (8 - 1), (byte) 0));
                                    ca.lanredex.flight.ai.a();
                                    final ca.lanredex.flight.h truncated = new ca.lanredex.flight.h(roundedUp);
                                    truncated.a = roundedUp.a >> 8 << 8;
                                    final ca.lanredex.flight.h rounded;
                                    if ((rounded = truncated.a(10)).d(ca.lanredex.flight.h.a(raiseMax, 8))) {
                                        reel.position = raiseMax;
                                    } else if (rounded.c(ca.lanredex.flight.h.a(raiseMin, 8))) {
                                        reel.position = raiseMin;
                                    } else {
                                        reel.position = rounded.c(8);
                                    }
                                }
                            }
                        }
                        if (reel.type == 0 && PokerHandSolver.classifyPreflop(this.stats) <= 2) {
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
                final int minBet = match.timer.getMinBet();
                if (!this.initialized) {
                    new ca.lanredex.flight.h();
                    final ca.lanredex.flight.h base = this.decays[street];
                    for (int n = 0; n < match.group.countActive() - 2; ++n) {
                        this.decays[street] = this.decays[street].a(base, 8);
                    }
                    this.initialized = true;
                }
                if (this.thresholds[street].e(ca.lanredex.flight.h.e(8))) {
                    this.smoothed[street] = this.decays[street].a(ca.lanredex.flight.h.a(1, 8).b(this.decays[street]).a(this.thresholds[street], 8));
                } else {
                    this.smoothed[street] = this.decays[street];
                }
                int raiseMin = 0;
                int raiseMax = 0;
                boolean canRaise = false;
                int callAmount = 0;
                for (int s = 1; s < 4; ++s) {
                    final ReelState option = this.slots[s];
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
                final ShuffleState table = (ShuffleState) match.group;
                boolean bluffing = false;
                boolean betMax = false;
                new ca.lanredex.flight.h();
                final ca.lanredex.flight.h savedLevel = this.smoothed[street];
                new ca.lanredex.flight.h();
                final byte[] cards = table.primary;
                final int cardCount = table.cursor;
                new ca.lanredex.flight.h(ca.lanredex.flight.h.e(8));
                // board texture: ranks, suits and groups of equal rank
                final ca.lanredex.flight.b[] ranks = ca.lanredex.flight.b.b(14);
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
                    ranks[rank + 1].b(card);
                    if (rank == 12) {
                        aceOnBoard = true;
                        ranks[0].b(card);
                    }
                }
                for (int n = 13; n >= 0; --n) {
                    final int count;
                    if ((count = ranks[n].b) > 0 && n > 0) {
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
                            final byte card = ranks[n].a[k];
                            suitCounts[(byte) ((card & 0x30) >> 4)]++;
                        }
                    }
                }
                int connected = 0;
                for (int start = 0; start < 9; ++start) {
                    int run = 0;
                    for (int n = start; n < start + 6; ++n) {
                        if (ranks[n].b > 0) {
                            ++run;
                        }
                    }
                    if (run > connected) {
                        connected = run;
                    }
                }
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
                ca.lanredex.flight.h danger = ca.lanredex.flight.h.a(26, 0);
                if (connected == 4) {
                    danger = danger.a(ca.lanredex.flight.h.a(128, 0));
                } else if (connected == 3) {
                    danger = danger.a(ca.lanredex.flight.h.a(26, 0));
                }
                if (maxSuit == 4) {
                    danger = danger.a(ca.lanredex.flight.h.a(154, 0));
                } else if (maxSuit == 3) {
                    danger = danger.a(ca.lanredex.flight.h.a(38, 0));
                }
                if (maxGroup == 3) {
                    danger = danger.a(ca.lanredex.flight.h.a(90, 0));
                } else if (maxGroup == 2) {
                    danger = danger.a(ca.lanredex.flight.h.a(51, 0));
                }
                if (aceOnBoard) {
                    danger = danger.a(ca.lanredex.flight.h.a(102, 0));
                }
                final ca.lanredex.flight.h boardDanger = danger;
                boolean bluffChance;
                if (match.group.countActive() - 1 <= this.phase && !this.smoothed[street].d(this.weightA)) {
                    final int chance = boardDanger.a(this.weightB, 8).a(1000).c(8);
                    bluffChance = ca.lanredex.flight.ac.a((short) 0, (short) 1000) <= chance;
                } else {
                    bluffChance = false;
                }
                if (bluffChance && !this.flagA && !shortStack) {
                    bluffing = true;
                    this.flagA = true;
                    this.smoothed[street] = ca.lanredex.flight.h.a(800, 8);
                    this.smoothed[street] = this.smoothed[street].b(1000);
                    final int chance = boardDanger.a(this.threshold2, 8).a(1000).c(8);
                    betMax = ca.lanredex.flight.ac.a((short) 0, (short) 1000) <= chance;
                } else if (!this.flagC && !this.flagB && !this.flagD) {
                    boolean slowPlay;
                    if (!this.smoothed[street].c(this.maxLimit) && street != 2) {
                        final int chance = this.smoothed[street].a(this.shift, 8).a(1000).c(8);
                        slowPlay = ca.lanredex.flight.ac.a((short) 0, (short) 1000) <= chance;
                    } else {
                        slowPlay = false;
                    }
                    if (slowPlay) {
                        if (!match.hasBet() && ca.lanredex.flight.ac.a((short) 0, (short) 1000) < 500) {
                            this.flagB = true;
                        } else {
                            this.flagD = true;
                        }
                    }
                }
                if (this.flagB) {
                    this.flagB = this.smoothed[street].e(this.maxLimit) && street < 2;
                }
                if (this.flagD) {
                    this.flagD = this.smoothed[street].e(this.maxLimit) && street < 2;
                }
                // pot this unit can win, each stake capped at its own
                int pot = 0;
                final byte seat = table.indexOf(this);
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
                        if (canRaise && !this.flagD) {
                            boolean raise;
                            if (this.flagB) {
                                raise = true;
                            } else if (!this.smoothed[street].c(this.peakHigh)) {
                                new ca.lanredex.flight.h();
                                final ca.lanredex.flight.h potOdds;
                                if (!(potOdds = ca.lanredex.flight.h.a(callAmount, 8).b(pot)).d(this.smoothed[street])) {
                                    final int odds = potOdds.b(this.smoothed[street], 8).a(1000).c(8);
                                    final short roll = ca.lanredex.flight.ac.a((short) 0, (short) 1000);
                                    new ca.lanredex.flight.h();
                                    final int scaled = ca.lanredex.flight.h.a(roll, 8).a(this.gainB, 8).c(8);
                                    raise = scaled > odds;
                                } else {
                                    raise = false;
                                }
                            } else {
                                raise = false;
                            }
                            raiseDecision: {
                                if ((raise || bluffing) && this.elapsed == 0) {
                                    if (this.flagB) {
                                        this.flagB = false;
                                        this.flagC = true;
                                    }
                                    reel.type = 4;
                                    if (!betMax && !shortStack && !isBelowThreshold(this.smoothed[street], this.threshold2)) {
                                        new ca.lanredex.flight.h();
                                        final ca.lanredex.flight.h factor = this.slopeB.a(2);
                                        final int amount = ca.lanredex.flight.h.a(pot, 8).a(this.smoothed[street], 8).a(factor, 8).c(8);
                                        final int total;
                                        int position;
                                        if ((total = amount + this.elapsed) < raiseMin) {
                                            position = raiseMin;
                                        } else if (total > raiseMax) {
                                            position = raiseMax;
                                        } else {
                                            position = quantize(total, raiseMin, raiseMax, match.timer.getBetStep());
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
                            this.flagB = false;
                        } else {
                            callDecision: {
                                if (shortStack || !this.isInRange(callAmount, pot, street)) {
                                    if (shortStack && this.isInRange(callAmount, pot, street) && callAmount == this.hp) {
                                        break callDecision;
                                    }
                                    if (!this.flagD) {
                                        reel.type = 0;
                                        break decision;
                                    }
                                }
                            }
                            reel.type = 2;
                            reel.position = callAmount;
                        }
                    } else if (!this.flagB) {
                        if (this.flagD) {
                            reel.type = 3;
                            new ca.lanredex.flight.h();
                            final ca.lanredex.flight.h betFraction = ca.lanredex.flight.h.a(15, 8).b(100);
                            final int amount;
                            int position;
                            if ((amount = ca.lanredex.flight.h.a(pot, 8).a(betFraction, 8).c(8)) < raiseMin) {
                                position = raiseMin;
                            } else if (amount > raiseMax) {
                                position = raiseMax;
                            } else {
                                position = quantize(amount, raiseMin, raiseMax, match.timer.getBetStep());
                            }
                            reel.position = position;
                        } else {
                            boolean bet;
                            if (!this.smoothed[street].c(this.peakLevel)) {
                                final int chance = this.smoothed[street].a(this.gainA, 8).a(1000).c(8);
                                bet = ca.lanredex.flight.ac.a((short) 0, (short) 1000) <= chance;
                            } else {
                                bet = false;
                            }
                            if (bet || bluffing) {
                                reel.type = 3;
                                if (!betMax && !isBelowThreshold(this.smoothed[street], this.threshold2) && !shortStack) {
                                    final int amount;
                                    int position;
                                    if ((amount = ca.lanredex.flight.h.a(pot, 8).a(this.smoothed[street], 8).a(this.slopeB, 8).c(8)) < raiseMin) {
                                        position = raiseMin;
                                    } else if (amount > raiseMax) {
                                        position = raiseMax;
                                    } else {
                                        position = quantize(amount, raiseMin, raiseMax, match.timer.getBetStep());
                                    }
                                    reel.position = position;
                                } else {
                                    reel.position = raiseMax;
                                }
                            } else {
                                final short roll = ca.lanredex.flight.ac.a((short) 0, (short) 1000);
                                if (match.dealer == this && roll < 400) {
                                    final int amount = pot * 200 / 1000;
                                    reel.position = quantize(amount, raiseMin, raiseMax, match.timer.getBetStep());
                                    reel.type = 3;
                                } else {
                                    reel.type = 1;
                                }
                            }
                        }
                    } else {
                        reel.type = 1;
                    }
                }
                this.smoothed[street] = savedLevel;
                this.updateState();
                break;
            }
            default: {
                break;
            }
        }
    }
    
    private boolean isInRange(final int amount, final int pot, final byte street) {
        if (this.smoothed[street].c(this.minLimit)) {
            return false;
        }
        new ca.lanredex.flight.h();
        final ca.lanredex.flight.h potOdds;
        if ((potOdds = ca.lanredex.flight.h.a(amount, 8).b(pot)).c(this.smoothed[street])) {
            return true;
        }
        final int odds = this.smoothed[street].b(potOdds, 8).a(1000).c(8);
        final short roll = ca.lanredex.flight.ac.a((short) 0, (short) 1000);
        new ca.lanredex.flight.h();
        final int scaled = ca.lanredex.flight.h.a(roll, 8).a(this.bias, 8).c(8);
        return scaled > odds;
    }
    
    private static boolean isBelowThreshold(final ca.lanredex.flight.h value, final ca.lanredex.flight.h weight) {
        final int chance = value.a(weight, 8).a(1000).c(8);
        return ca.lanredex.flight.ac.a((short) 0, (short) 1000) <= chance;
    }
    
    @Override
    public final void setState(final byte state) {
        if (state == -1) {
            this.triple.a(-1);
        }
        super.setState(state);
    }
    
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
        super.restart();
        this.flagA = false;
        this.initialized = false;
        this.flagB = false;
        this.flagC = false;
        this.flagD = false;
    }
    
    @Override
    public void clearCurrent() {
        super.clearCurrent();
        this.flagA = false;
        this.initialized = false;
    }
    
    // a call, bet or raise that uses up the whole stack becomes type 5
    private void updateState() {
        final byte type;
        if ((type = this.reel.type) == 2 || type == 3 || type == 4) {
            final int offset = type == 4 ? this.elapsed : 0;
            final int remaining;
            if ((remaining = this.hp - (this.reel.position - offset)) + this.elapsed == 0 || remaining == 0) {
                this.reel.type = 5;
            }
        }
    }
    
    public Controller(final ca.lanredex.flight.al triple) {
        this(triple, false);
    }
}
