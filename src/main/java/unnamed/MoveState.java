package unnamed;

import ca.lanredex.flight.DataBlock;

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
    actor.showMessage();

    final UIGroup uiGroup = this.actor.overlay;
    uiGroup.setFrame(0);

    final LevelScreen levelScreen = this.actor;
    levelScreen.drawIcon(0, 14);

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
    final MatchState currentMatch = gameApp.state.layer5;

    switch (state) {
      case 0 :
        final ShuffleState trackSet = actionState.owner.trackSet;
        final Unit activeUnit = trackSet.getUnit(UnitGroup.maxSlots());
        actionState.hasTarget = activeUnit.hp > 0;

        if (!currentMatch.fast) {
          if (actionState.hasTarget) {
            final int lead = actionState.owner.trackSet.lead;
            final PlayerStats stats = GameApp.getInstance().state.layer1;

            if (GameApp.getInstance().state.layer5.isDone()) {
              stats.addScore(1000000);
              stats.bonusChance = 5;
            } else if (currentMatch.isPaused()) {
              stats.startLevel = 0;
              stats.addScore(MatchState.calcBonus(currentMatch.getValue(), 0));
              stats.outcome = 1;
            } else {
              stats.addScore(stats.pendingLevel);
            }

            if (!currentMatch.isIdle() && !currentMatch.isDone() && !currentMatch.fast) {
              stats.lead = lead;
            }
            stats.rollLevel();
          } else {
            final PlayerStats stats = GameApp.getInstance().state.layer1;

            if (GameApp.getInstance().state.layer5.isPaused()) {
              if (GameApp.getInstance().state.layer5.flagI == 3) {
                stats.startLevel = GameApp.getInstance().state.layer3.currentSlot().trackSet.countAlive();
                stats.addScore(MatchState.calcBonus(currentMatch.getValue(), stats.startLevel));
                stats.outcome = 2;
              } else {
                stats.outcome = 3;
              }
            }

            stats.pendingLevel = -1;
            stats.refreshTarget();
            stats.rollLevel();
          }

          GameApp.getInstance().state.layer2.updateState();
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

        GameApp.getInstance().state.layer3.nextInCycle();
        GameApp.getInstance().state.layer2.resetScores();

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

  public final void save(DataBlock dataBlock0) {
    state = dataBlock0.readByte();
    hasTarget = dataBlock0.readBoolean();
  }

  public final void load(DataBlock dataBlock0) {
    dataBlock0.writeByte(state);
    dataBlock0.writeBoolean(hasTarget);
  }

  private void setState(byte s, int phase) {
    state = s;
    this.setPhase(phase);
  }
}
