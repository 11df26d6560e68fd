package unnamed;

import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.AnimatedSprite;

public final class MoveState extends ActionState {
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

    final AnimatedSprite uiGroup = this.actor.hud.node;
    uiGroup.setFrame(0);

    final LevelScreen levelScreen = this.actor;
    levelScreen.setSoftKeyLabel(0, 14);

    if (this.state == -1) {
      setState((byte) 0, -1);
    }
  }

  public final void finish() {
    resetTimer();
    super.finish();
  }

  public final void flushPending(int param0, int param1) {
    final MoveState actionState = this;
    final GameApp gameApp = GameApp.getInstance();
    final MatchState currentMatch = gameApp.state.settings;

    switch (state) {
      case 0 :
        final ShuffleState trackSet = actionState.owner.trackSet;
        final Unit activeUnit = trackSet.getUnit(UnitGroup.maxSlots());
        actionState.hasTarget = activeUnit.hp > 0;

        if (!currentMatch.fast) {
          if (actionState.hasTarget) {
            final int lead = actionState.owner.trackSet.lead;
            final PlayerStats stats = GameApp.getInstance().state.playerStats;

            if (GameApp.getInstance().state.settings.isDone()) {
              stats.addScore(1000000);
              stats.bonusChance = 5;
            } else if (currentMatch.isPaused()) {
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
              if (GameApp.getInstance().state.settings.flagI == 3) {
                stats.startLevel = GameApp.getInstance().state.session.getGameModel().trackSet.countAlive();
                stats.addScore(MatchState.calcBonus(currentMatch.getValue(), stats.startLevel));
                stats.state = 2;
              } else {
                stats.state = 3;
              }
            }

            stats.pendingLevel = -1;
            stats.refreshTarget();
            stats.rollLevel();
          }

          GameApp.getInstance().state.progress.updateState();
        }

        setState((byte) 1, -1);
        break;

      case 1 :
        int delay = -1;
        int timeout = 2000;

        if (actionState.hasTarget) {
          actionState.sendCommand((byte) 18);
          timeout = delay;
        }

        setState((byte) 2, timeout);
        break;

      case 2 :
        PlayerStats.awardInitial();

        GameApp.getInstance().state.session.clearSave();
        GameApp.getInstance().state.progress.resetScores();

        if (currentMatch.fast) {
          actionState.actor.hasKey(-86);
        } else {
          actionState.actor.hasKey(-88);
        }

        setState((byte) 3, -1);
        break;
    }

    super.flushPending(param0, param1);
  }

  public final void readState(DataBlock dataBlock0) {
    state = dataBlock0.readByte();
    hasTarget = dataBlock0.readBool();
  }

  public final void writeState(DataBlock dataBlock0) {
    dataBlock0.writeByte(state);
    dataBlock0.writeBool(hasTarget);
  }

  private void setState(byte s, int phase) {
    state = s;
    this.setPhase(phase);
  }
}
