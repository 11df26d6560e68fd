/*
 * Runs a five-step reset sequence. requestLock resets the tracks, board panels and HUD and clears
 * the timeline. If the sequence has not started it starts at step 0; otherwise it flags
 * interrupted. advanceSequence runs one step per call: 0 sends 13 with a sound, 1 and 2 queue 18
 * and 19, 3 may send 15, and 4 sets pending 1. After an interruption, flushPending replays from
 * step 0 back to the current step, and interrupted suppresses the sound and command 15.
 */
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
    actor.seatPanels.resetTracks((byte) 4);
    actor.boardPanels.setStage((byte) 0);
    actor.hud.onSelect();
    actor.boardPanels.setEnabled(false);
    final MenuScreen currentTrack = actor.seatPanels.getCurrentTrack();
    currentTrack.updateRoot(false);
    
    owner.clearTimeline();
    if (state == -1) {
      setState((byte) 0);
      return;
    }
    interrupted = true;
  }
  
  public final void flushPending(int time, int delta) {
    if (interrupted) {
      // s must be 0 to 4. Nothing in the loop sets state back to -1, so a saved -1 would never be
      // matched.
      byte s = state;
      setState((byte) 0);
      // Example: with s at 3, steps 0, 1 and 2 run, each followed by super.finish, and the loop
      // stops at 3.
      while (true) {
        if (s == state) break;
        advanceSequence();
        super.finish();
      }
      interrupted = false;
    }
    advanceSequence();
    super.flushPending(time, delta);
  }
  
  public final void finish() {
    resetTimer();
    advanceSequence();
    // A paused owner makes the next flushPending replay the steps without the sound and command
    // 15.
    if (owner.paused) interrupted = true;
    super.finish();
  }

  public final void readState(DataBlock stream) {
    state = stream.readByte();
  }
  
  public final void writeState(DataBlock stream) {
    stream.writeByte(state);
  }
  
  public final void onUpdate() {
    state = -1;
  }

  private void advanceSequence() {
    switch (state) {
      case 0 :
        if (!interrupted) {
          sendCommand((byte) 13);
          // The sound index is the settings value plus 18.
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
    // Commands 18 and 19 add their widget before the base class handles the command.
    switch (cmd) {
      case 18 :
        effects.addWidgetAt((byte) 18, (byte) 1);
        break;
      case 19 :
        effects.addWidgetAt((byte) 19, (byte) 1);
        break;
    }

    super.queueCommand(cmd);
  }

  private void setState(byte s) {
    state = s;
    this.setPhase(-1);
  }
}
