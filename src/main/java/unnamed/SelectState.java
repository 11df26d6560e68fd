/*
 * Picks a target and plays the change to its hp. When state is -1, requestLock splits the group
 * into an ItemList and takes its first item as target. It starts the target's seat track if the
 * target is not at maxSlots, which makes later phases longer, then distributes hp and enters step
 * 0. Step 0 sets the timer interval from the target's hp, points the seat track at the target and
 * queues 24, which dismisses the HUD. Step 1 sets pending 9.
 */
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
    final TrackManager seatPanels = actor.seatPanels;
    final int idBase = 0;

    if (state == -1) {
      final ItemList list = new ItemList();
      trackSet.splitGroups(list, idBase);
      target = list.getItem(0);

      final byte index = trackSet.indexOf(target);
      if (index != UnitGroup.maxSlots()) {
        seatPanels.playTrack(index, true, target.hp, true);
        // isDelayed chooses phase 250 rather than 0 here, and 500 rather than 0 in step 0.
        isDelayed = true;
      }

      final ShuffleState shuffleState = (ShuffleState) trackSet;
      // The hp split goes to the group's selected index minus one.
      shuffleState.distributeHp(list, shuffleState.selected - 1);
      // The list is emptied once the hp has been distributed.
      list.items.removeAllElements();

      setState((byte) 0, isDelayed ? 250 : 0);
    }
  }

  public final void onUpdate() {
    actor.seatPanels.stopActiveTracks();
    setState((byte) -1, -1);
  }

  public final void finish() {
    // State must be 0 or 1 here, because -1 has no case and would loop forever.
    while (state != 1) {
      advanceSequence();
    }
    super.finish();
  }

  public final void flushPending(int time, int delta) {
    advanceSequence();
    super.flushPending(time, delta);
  }

  public final void readState(DataBlock stream) {
    final UnitGroup table = this.game.table;
    state = stream.readByte();
    isDelayed = stream.readBool();
    // The target is stored as its table index, matching the indexOf that writeState writes.
    target = table.getUnit(stream.readByte());
  }

  public final void writeState(DataBlock stream) {
    final UnitGroup table = game.table;
    stream.writeByte(state);
    stream.writeBool(isDelayed);
    stream.writeByte(table.indexOf(target));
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
    switch (state) {
      case 0 :
        final UnitGroup trackSet = owner.trackSet;
        final TrackManager seatPanels = actor.seatPanels;
        final byte index = trackSet.indexOf(this.target);
        final PanelHandler animator = seatPanels.tracks[index].getAnimator();
        final Unit target = this.target;
        // Example: hp 120 with 100 characters of text gives an interval of 20.
        final int delta = target.hp - animator.owner.text.length();
        final TimerController controller = TimerController.getInstance();
        controller.setInterval(delta);
        seatPanels.setTrackTarget(index, this.target);
        final int delay = isDelayed ? 500 : 0;
        queueCommand((byte) 24);
        setState((byte) 1, delay);
        break;
      case 1 :
        setPending((byte) 9);
        break;
    }
  }
}
