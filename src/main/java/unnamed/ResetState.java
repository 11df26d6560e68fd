package unnamed;

import ca.lanredex.flight.DataBlock;

public final class ResetState extends ActionState {
  private byte state = -1;
  private boolean interrupted;

  public ResetState(GameContext ctx) {
    super(ctx);
  }
  
  public final byte getKind() {
    return 0;
  }
  
  public final void requestLock() {
    final LevelScreen levelScreen = actor;
    levelScreen.pieceSet.resetTracks((byte) 4);
    final LevelScreen levelScreen1 = actor;
    levelScreen1.tileGrid.setStage((byte) 0);
    final LevelScreen levelScreen2 = actor;
    levelScreen2.hud.onSelect();
    final LevelScreen levelScreen3 = actor;
    levelScreen3.tileGrid.setEnabled(false);
    final LevelScreen levelScreen4 = actor;
    final MenuScreen currentTrack = levelScreen4.pieceSet.getCurrentTrack();
    currentTrack.updateRoot(false);
    
    owner.clearTimeline();
    if (state == -1) {
      setState((byte) 0);
      return;
    }
    interrupted = true;
  }
  
  public final void flushPending(int param0, int param1) {
    final ResetState actionState = this;
    if (actionState.interrupted) {
      byte s = actionState.state;
      actionState.setState((byte) 0);
      while (true) {
        if (s == actionState.state) break;
        advanceSequence();
        super.finish();
      }
      actionState.interrupted = false;
    }
    advanceSequence();
    super.flushPending(param0, param1);
  }
  
  public final void finish() {
    resetTimer();
    advanceSequence();
    final GameContext gameContext = owner;
    if (gameContext.paused) interrupted = true;
    super.finish();
  }

  public final void readState(DataBlock dataBlock0) {
    state = dataBlock0.readByte();
  }
  
  public final void writeState(DataBlock dataBlock0) {
    dataBlock0.writeByte(state);
  }
  
  public final void onUpdate() {
    state = -1;
  }

  private void advanceSequence() {
    switch (state) {
      case 0 :
        if (!interrupted) {
          sendCommand((byte) 13);
          GameApp.getInstance().state.audio.playSound(
            GameApp.getInstance().state.settings.getValue() + 18
          );
        }
        setState((byte) 1);
        break;
      case 1 :
        queueCommand((byte) 18);
        setState((byte) 2);
        break;
      case 2 :
        queueCommand((byte) 19);
        setState((byte) 3);
        break;
      case 3 :
        if (GameApp.getInstance().state.settings.state == 2 && !interrupted) {
          sendCommand((byte) 15);
        }
        setState((byte) 4);
        break;
      case 4 :
        setPending((byte) 1);
        break;
    }
  }

  public final void queueCommand(byte cmd) {
    switch (cmd) {
      case 18 :
        menu.addWidgetAt((byte) 18, (byte) 1);
        break;
      case 19 :
        menu.addWidgetAt((byte) 19, (byte) 1);
        break;
    }

    super.queueCommand(cmd);
  }

  private void setState(byte s) {
    state = s;
    this.setPhase(-1);
  }
}
