/*
 * Runs a short step sequence on top of ActionState. requestLock starts it at step 0 if it has not
 * started, and each flushPending call runs at most one step before handing on to the superclass.
 * Step 0 checks whether the unit at UnitGroup.maxSlots() still has hp and, unless the match is
 * fast, updates player stats and progress. Step 1 sends command 18 when that unit survived. Step 2
 * awards, clears the save, resets scores and checks a key chosen by the fast flag. readState and
 * writeState carry state and hasTarget in the same order.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;

public final class MoveState extends ActionState {
  /**
   * -1 means the sequence has not started, and requestLock only starts it from there. After step 2
   * it stays at 3, which no case handles, so later flushPending calls only reach the superclass.
   */
  private byte state = -1;
  private boolean hasTarget;

  public MoveState(GameContext ctx) {
    super(ctx);
  }

  public final byte getKind() {
    return 10;
  }

  public final void requestLock() {
    actor.updateSoftKeys();

    this.actor.hud.node.setFrame(0);

    this.actor.setSoftKeyLabel(0, 14);

    if (this.state == -1) {
      setState((byte) 0, -1);
    }
  }

  public final void finish() {
    resetTimer();
    super.finish();
  }

  public final void flushPending(int time, int delta) {
    final MatchState currentMatch = GameApp.getInstance().state.settings;

    switch (state) {
      case 0 :
        final ShuffleState trackSet = owner.trackSet;
        final Unit activeUnit = trackSet.getUnit(UnitGroup.maxSlots());
        // Decided once here and reused by step 1. It is also persisted, so a restored state takes
        // the same branch.
        hasTarget = activeUnit.hp > 0;

        if (!currentMatch.fast) {
          if (hasTarget) {
            final int lead = owner.trackSet.lead;
            final PlayerStats stats = GameApp.getInstance().state.playerStats;

            if (GameApp.getInstance().state.settings.isDone()) {
              stats.addScore(1000000);
              stats.bonusChance = 5;
            } else if (currentMatch.isPaused()) {
              // Paused matches score a bonus computed from getValue() with startLevel 0, and mark
              // stats.state 1.
              stats.startLevel = 0;
              stats.addScore(MatchState.calcBonus(currentMatch.getValue(), 0));
              stats.state = 1;
            } else {
              stats.addScore(stats.pendingLevel);
            }

            if (!currentMatch.isIdle() && !currentMatch.isDone() && !currentMatch.fast) {
              stats.lastTier = lead;
            }
            stats.rollLevel();
          } else {
            final PlayerStats stats = GameApp.getInstance().state.playerStats;

            if (GameApp.getInstance().state.settings.isPaused()) {
              if (GameApp.getInstance().state.settings.tableNumber == 3) {
                // On table 3 the bonus is computed from the number of alive tracks, which is
                // stored in startLevel first.
                stats.startLevel = GameApp.getInstance().state.session.getGameModel().trackSet.countAlive();
                stats.addScore(MatchState.calcBonus(currentMatch.getValue(), stats.startLevel));
                stats.state = 2;
              } else {
                stats.state = 3;
              }
            }

            // Resetting pendingLevel before refreshTarget and rollLevel separates the no-target
            // path from the scoring path above.
            stats.pendingLevel = -1;
            stats.refreshTarget();
            stats.rollLevel();
          }

          GameApp.getInstance().state.progress.updateState();
        }

        setState((byte) 1, -1);
        break;

      case 1 :
        int timeout = 2000;

        if (hasTarget) {
          sendCommand((byte) 18);
          // Setting a surviving target's timeout to -1 replaces the 2000 that a lost target passes
          // to setPhase.
          timeout = -1;
        }

        setState((byte) 2, timeout);
        break;

      case 2 :
        PlayerStats.awardInitial();

        GameApp.getInstance().state.session.clearSave();
        GameApp.getInstance().state.progress.resetScores();

        if (currentMatch.fast) {
          // The fast flag selects which key code is checked: -86 when fast, -88 otherwise.
          actor.hasKey(-86);
        } else {
          actor.hasKey(-88);
        }

        setState((byte) 3, -1);
        break;
    }

    super.flushPending(time, delta);
  }

  public final void readState(DataBlock stream) {
    state = stream.readByte();
    hasTarget = stream.readBool();
  }

  /**
   * The write order (byte, then boolean) must match readState exactly.
   */
  public final void writeState(DataBlock stream) {
    stream.writeByte(state);
    stream.writeBool(hasTarget);
  }

  private void setState(byte s, int phase) {
    state = s;
    this.setPhase(phase);
  }
}
