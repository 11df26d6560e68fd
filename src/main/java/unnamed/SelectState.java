package unnamed;

import ca.lanredex.flight.DataBlock;

public final class SelectState extends ActionState {
  private byte state = -1;
  private boolean isDelayed;
  private Unit target;

  public SelectState(GameContext ctx) {
    super(ctx);
  }

  public final byte getKind() {
    return 6;
  }

  public final void requestLock() {
    owner.finished = false;
    final UnitGroup trackSet = owner.trackSet;
    final TrackManager pieceSet = actor.pieceSet;
    final int idBase = 0;

    if (state == -1) {
      final ItemList list = new ItemList();
      trackSet.splitGroups(list, idBase);
      target = list.getItem(0);

      final byte index = trackSet.indexOf(target);
      if (index != UnitGroup.maxSlots()) {
        pieceSet.playTrack(index, true, target.hp, true);
        isDelayed = true;
      }

      final ShuffleState shuffleState = (ShuffleState) trackSet;
      shuffleState.distributeHp(list, shuffleState.selected - 1);
      list.items.removeAllElements();

      setState((byte) 0, isDelayed ? 250 : 0);
    }
  }

  public final void onUpdate() {
    actor.pieceSet.stopActiveTracks();
    setState((byte) -1, -1);
  }

  public final void finish() {
    final SelectState actionState = this;
    while (actionState.state != 1) {
      actionState.advanceSequence();
    }
    super.finish();
  }

  public final void flushPending(int param0, int param1) {
    final SelectState actionState = this;
    actionState.advanceSequence();
    super.flushPending(param0, param1);
  }

  public final void readState(DataBlock dataBlock0) {
    final UnitGroup table = this.game.table;
    state = dataBlock0.readByte();
    isDelayed = dataBlock0.readBool();
    target = table.getUnit(dataBlock0.readByte());
  }

  public final void writeState(DataBlock dataBlock0) {
    final UnitGroup table = game.table;
    dataBlock0.writeByte(state);
    dataBlock0.writeBool(isDelayed);
    dataBlock0.writeByte(table.indexOf(target));
  }

  private void setState(byte s, int phase) {
    state = s;
    this.setPhase(phase);
  }

  public final void queueCommand(byte cmd) {
    if (cmd == 24) {
      actor.hud.onDismiss();
    }

    super.queueCommand(cmd);
  }

  private void advanceSequence() {
    final SelectState actionState = this;
    switch (actionState.state) {
      case 0 :
        final UnitGroup trackSet = actionState.owner.trackSet;
        final TrackManager pieceSet = actionState.actor.pieceSet;
        final byte index = trackSet.indexOf(actionState.target);
        final PanelHandler animator = pieceSet.tracks[index].getAnimator();
        final Unit target = actionState.target;
        final int delta = target.hp - animator.owner.text.length();
        final TimerController controller = TimerController.getInstance();
        controller.setInterval(delta);
        pieceSet.setTrackTarget(index, actionState.target);
        final int nextState = actionState.isDelayed ? 500 : 0;
        actionState.queueCommand((byte) 24);
        actionState.setState((byte) 1, nextState);
        break;
      case 1 :
        actionState.setPending((byte) 9);
        break;
    }
  }
}
