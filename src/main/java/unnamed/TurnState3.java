/*
 * Keeps per-player progress: 16 flags and 16 done markers, 24 counters, and two 9-entry score
 * tables. isFrozen, read from the app's match settings, routes every write. When frozen, counters
 * and done markers are left untouched, and score increments go to altScores instead of scores.
 * updateState reads the current match and player stats once per result, records counts and done
 * markers, then marks tiers done from bestScore. getPercent and getAltPercent turn stored entries
 * into whole-number percentages of a denominator entry.
 */
package unnamed;

public final class TurnState3 {
    public boolean[] flags;
    public boolean[] done;
    public int[] counts;
    public int[] scores;
    public int streak;
    private int[] altScores;

    /**
     * Every array is allocated and zeroed in turn, so no field stays null after construction.
     */
    public TurnState3() {
        this.flags = null;
        this.done = null;
        this.counts = null;
        this.scores = null;
        this.altScores = null;
        initLocked();
        initDone();
        initCounts();
        initScores();
        initAltScores();
    }

    /**
     * Clears only the score table currently in use, leaving the other one intact.
     */
    public final void resetScores() {
        if (isFrozen()) {
            initAltScores();
        } else {
            initScores();
        }
    }

    /**
     * Ids outside isValidId's value set return the raw counter. Ids 1-4 are divided by counts[0],
     * 5 by counts[20], 17 by counts[22] and 19 by counts[21], with integer division. Example:
     * counts[0]=8 and counts[3]=2 give 200/8 = 25. A zero denominator returns 0.
     */
    public final int getPercent(byte metric) {
        if (!isValidId(metric, true)) {
            return this.counts[metric];
        }
        switch (metric) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (this.counts[0] != 0) {
                    return (100 * this.counts[metric]) / this.counts[0];
                }
                return 0;
            case 5:
                if (this.counts[20] != 0) {
                    return (100 * this.counts[metric]) / this.counts[20];
                }
                return 0;
            case 17:
                if (this.counts[22] != 0) {
                    return (100 * this.counts[metric]) / this.counts[22];
                }
                return 0;
            case 19:
                if (this.counts[21] != 0) {
                    return (100 * this.counts[metric]) / this.counts[21];
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Indices 1-8 are percentages of entry 0 of the active table; any other index, including 0,
     * returns the raw entry.
     */
    public final int getAltPercent(byte index) {
        if (isValidId(index, false)) {
            if (isFrozen()) {
                if (this.altScores[0] != 0) {
                    return (100 * this.altScores[index]) / this.altScores[0];
                }
                return 0;
            } else if (this.scores[0] != 0) {
                return (100 * this.scores[index]) / this.scores[0];
            } else {
                return 0;
            }
        } else if (isFrozen()) {
            return this.altScores[index];
        } else {
            return this.scores[index];
        }
    }

    /**
     * Maps 0-4 to 0, 5-6 to 1, 7-12 to 2, and every other value, including negatives, to 3.
     */
    public static byte categoryOf(byte slot) {
        return (slot < 0 || slot > 4) ? (slot < 5 || slot > 6) ? (slot < 7 || slot > 12) ? (byte) 3 : (byte) 2 : (byte) 1 : (byte) 0;
    }

    /**
     * The id is narrowed to a byte before comparing, so 257 is treated like 1 and accepted.
     */
    public static boolean isValidId(int metric, boolean isValueBased) {
        if (isValueBased) {
            if (((byte) metric) == 1 || ((byte) metric) == 2 || ((byte) metric) == 3 || ((byte) metric) == 4 || ((byte) metric) == 5 || ((byte) metric) == 17 || ((byte) metric) == 19) {
                return true;
            }
            return false;
        } else if (((byte) metric) == 1 || ((byte) metric) == 2 || ((byte) metric) == 3 || ((byte) metric) == 4 || ((byte) metric) == 5 || ((byte) metric) == 6 || ((byte) metric) == 7 || ((byte) metric) == 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing while frozen. Otherwise match.state picks which result is recorded; levelResult
     * stays 0 unless a case sets it.
     */
    public final void updateState() {
        if (isFrozen()) {
            return;
        }
        GameApp app = GameApp.getInstance();
        MatchState match = app.state.settings;
        PlayerStats stats = app.state.playerStats;
        int levelResult = 0;
        int newLevel = stats.pendingLevel;
        switch (match.state) {
            case 0:
                if (newLevel > 0) {
                    levelResult = newLevel;
                    markDone((byte) 5);
                    break;
                }
                break;
            // streak counts consecutive calls with a positive pending level. The third one marks
            // slot 11 and restarts the count, and any non-positive level resets it.
            case 1:
                if (newLevel > 0) {
                    levelResult = newLevel;
                    this.streak++;
                    if (this.streak >= 3) {
                        markDone((byte) 11);
                        this.streak = 0;
                        break;
                    }
                } else {
                    this.streak = 0;
                    break;
                }
                break;
            // A start level below 5 counts toward entry 19 and sets levelResult from calcBonus
            // minus computeValue. A start level of 0 also marks slot 7, adds to entry 18, and
            // marks slot 8 when getValue is 4.
            case 2:
                GameApp game = GameApp.getInstance();
                MatchState settings = game.state.settings;
                PlayerStats playerStats = GameApp.getInstance().state.playerStats;
                if (playerStats.startLevel < 5) {
                    addCount((byte) 19, 1);
                    levelResult = MatchState.calcBonus(settings.getValue(), playerStats.startLevel) - settings.computeValue();
                }
                if (playerStats.startLevel == 0) {
                    markDone((byte) 7);
                    addCount((byte) 18, 1);
                    if (settings.getValue() == 4) {
                        markDone((byte) 8);
                        break;
                    }
                }
                break;
            case 3:
                if (newLevel > 0) {
                    levelResult = 1000000;
                    markDone((byte) 6);
                    break;
                }
                break;
        }
        // computeValue is subtracted again here, so a case 3 result adds 1000000 minus the match's
        // computed value to entry 16.
        if (levelResult > 0) {
            addCount((byte) 16, levelResult - match.computeValue());
        }
        // Resetting pendingLevel to -1 keeps the same level from being recorded on the next call.
        stats.pendingLevel = -1;
        // Id 16 is not a valid percentage id, so getPercent returns the raw counts[16], and entry
        // 17 becomes a copy of it.
        setCount((byte) 17, getPercent((byte) 16));
        // Score thresholds unlock all slots up to the reached tier
        int bestScore = stats.bestScore;
        // Example: a bestScore of 250000 fails the first two tests and marks slots 0, 1 and 2;
        // below 1000 nothing is marked.
        if (bestScore >= 10000000) {
            markDoneUpTo((byte) 0, (byte) 4);
            return;
        } else if (bestScore >= 1000000) {
            markDoneUpTo((byte) 0, (byte) 3);
            return;
        } else if (bestScore >= 100000) {
            markDoneUpTo((byte) 0, (byte) 2);
            return;
        } else if (bestScore >= 10000) {
            markDoneUpTo((byte) 0, (byte) 1);
            return;
        } else if (bestScore >= 1000) {
            markDoneUpTo((byte) 0, (byte) 0);
            return;
        } else {
            return;
        }
    }

    private void initDone() {
        this.done = null;
        this.done = new boolean[16];
        for (int slot = 0; slot < 16; slot++) {
            this.done[slot] = false;
        }
    }

    private void initLocked() {
        this.flags = null;
        this.flags = new boolean[16];
        for (int slot = 0; slot < 16; slot++) {
            this.flags[slot] = false;
        }
    }

    private void initScores() {
        this.scores = null;
        this.scores = new int[9];
        for (int slot = 0; slot < 9; slot++) {
            this.scores[slot] = 0;
        }
    }

    private void initAltScores() {
        this.altScores = null;
        this.altScores = new int[9];
        for (int slot = 0; slot < 9; slot++) {
            this.altScores[slot] = 0;
        }
    }

    private void initCounts() {
        this.counts = null;
        this.counts = new int[24];
        for (int slot = 0; slot < 24; slot++) {
            this.counts[slot] = 0;
        }
    }

    public static boolean isFrozen() {
        return GameApp.getInstance().state.settings.fast;
    }

    public static boolean isEnabled() {
        return ShuffleState.getInstance().getUnit(UnitGroup.maxSlots()).isActive();
    }

    /**
     * A true flags entry for the slot stops it from being marked done.
     */
    public final void markDone(byte slot) {
        if (!this.flags[slot] && !isFrozen()) {
            this.done[slot] = true;
        }
    }

    /**
     * The first parameter is not read; marking always starts at slot 0 and includes endIndex.
     */
    private void markDoneUpTo(byte ignored, byte endIndex) {
        if (!isFrozen()) {
            for (int idx = 0; idx <= endIndex; idx++) {
                if (!this.flags[(byte) idx]) {
                    this.done[idx] = true;
                }
            }
        }
    }

    /**
     * Counter writes pass through ArrayUtils.clampInt and are dropped while frozen.
     */
    public final void setCount(byte index, int value) {
        if (!isFrozen()) {
            this.counts[index] = ArrayUtils.clampInt(value);
        }
    }

    public final void addCount(byte index, int amount) {
        if (!isFrozen()) {
            this.counts[index] = ArrayUtils.clampInt(this.counts[index] + amount);
        }
    }

    /**
     * Unlike counters, score increments are never dropped; freezing only redirects them to
     * altScores.
     */
    public final void incrementScore(byte key) {
        if (isFrozen()) {
            this.altScores[key] = ArrayUtils.clampInt(this.altScores[key] + 1);
        } else {
            this.scores[key] = ArrayUtils.clampInt(this.scores[key] + 1);
        }
    }
}
