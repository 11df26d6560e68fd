/*
 * Tracks score, best score and a chosen level for a player. addScore raises the score up to
 * 99999999 and the best score with it; refreshTarget lifts a low score to a floor set by the best
 * score; rollLevel picks level 0 to 4 at random, weighted by a resource table per score bracket,
 * and sets bonusActive.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.MathUtil;

public final class PlayerStats {
  public int score;
  public int bestScore;
  public int previousScore;
  public int lastGain;
  public boolean[] unlocked;
  public int pendingLevel;
  public int startLevel;
  public int currentLevel;
  public int state;
  public int lastTier;
  public int bonusChance;
  public boolean bonusActive;
  public boolean levelUpPending;

  public PlayerStats() {
    score = 500;
    bestScore = 500;
    previousScore = -1;
    pendingLevel = -1;
    startLevel = 6;
    // 6 lies outside levels 0 to 4 and means no level is chosen.
    currentLevel = 6;
    state = 0;
    lastTier = -1;
    bonusChance = 25;
    unlocked = new boolean[5];
    for (int i = 0; i < 5; i++) {
      unlocked[i] = (i == 0);
    }
  }

  public final void addScore(int delta) {
    previousScore = score;
    lastGain = delta;
    score += delta;
    if (score > 99999999) {
      score = 99999999;
    }

    if (score > bestScore) {
      // Set only when this gain first crosses 750, e.g. best 700 to score 800; rollLevel then
      // picks level 0 directly.
      levelUpPending = score >= 750 && bestScore < 750;
      bestScore = score;
    }
  }

  public final void spend(int amount) {
    score -= amount;
    // Unlike addScore, previousScore here holds the score after the change.
    previousScore = score;
    lastGain = 0;
  }

  public final boolean isCurrentLevel(int level) {
    return level == currentLevel;
  }

  public final boolean canAfford(int cost) {
    return score >= MatchState.calcScore(cost, 1);
  }

  private boolean isState(int value) {
    return this.state == value;
  }

  public final void refreshTarget() {
    // Example: best 20000 gives floor 5000, so a score of 300 becomes 5000 with lastGain 5000.
    if (score < targetFor()) {
      score = targetFor();
      lastGain = score;
      if (isState(3)) {
        state = 6;
      } else if (isState(4)) {
        state = 7;
      } else {
        state = 5;
      }
    }
  }

  public static void awardInitial() {
    TurnState3 progress = (GameApp.getInstance()).state.progress;
    if (!progress.flags[5]) {
      progress.markDone((byte) 5);
    }
  }

  public final void rollLevel() {
    // A chosen level falls back to 6 once the score drops below its threshold.
    if (currentLevel != 6 && score < MatchState.calcScore(currentLevel, 2)) {
      currentLevel = 6;
    }

    if (currentLevel == 6 && score >= MatchState.calcScore(0, 2)) {
      if (levelUpPending) {
        currentLevel = 0;
        levelUpPending = false;
      } else {
        short roll = MathUtil.randomShort((short) 1, (short) 100);
        int base = 1;
        int i = 0;

        // Chances form back-to-back ranges: with 10 and 20, rolls 1-10 pick level 0 and 11-30
        // level 1; a roll past every range leaves 6.
        while (i < 5 && currentLevel == 6) {
          int limit = base;
          base += tierChance(i);
          if (roll >= limit && roll < base) {
            currentLevel = i;
          }

          i++;
        }
      }
    }

    if (canAfford(4)) {
      bonusActive = MathUtil.randomInt(0, 99) < bonusChance;
    } else {
      bonusActive = false;
    }
  }

  // chance of the given level for the current score bracket, read from the resource table
  private int tierChance(int index) {
    int tier = -1;
    if (score >= 750 && score < 5000) {
      tier = 0;
    } else if (score >= 5000 && score < 25000) {
      tier = 1;
    } else if (score >= 25000 && score < 100000) {
      tier = 2;
    } else if (score >= 100000 && score < 350000) {
      tier = 3;
    } else if (score >= 350000) {
      tier = 4;
    }

    int chance = 0;
    if (tier != -1) {
      SpriteFrame table = ResourceLoader.getFrame(917532);
      // Five entries per level, one per bracket, from offset 55; scores under 750 have no bracket
      // and chance 0.
      chance = table.image.getInt(55 + index * 5 + tier);
      ResourceLoader.release(table);
    }

    return chance;
  }

  private int targetFor() {
    int target = 500;
    if (this.bestScore >= 1000000) {
      target = 500000;
    } else if (bestScore >= 100000) {
      target = 50000;
    } else if (bestScore >= 10000) {
      target = 5000;
    } else if (bestScore >= 1000) {
      target = 500;
    }

    return target;
  }
}
