/*
 * Prepares the seat tracks for an action of kind 1, then steps a short machine through
 * `flushPending`. State 0 sets each track's state from its unit and enables the soft key, state 1
 * waits until every track is done before updating them and disabling the key, and state 2 posts
 * pending value 2 on each call. `requestLock` rebuilds the board on every call but chooses a start
 * state only on fresh entry, when it also clears the game's slots.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;

public final class PageSetup extends ActionState {
    private byte state = -1;

    public PageSetup(GameContext context) {
        super(context);
    }

    public final byte getKind() {
        return 1;
    }

    public final void requestLock() {
        TrackManager seatPanels = this.actor.seatPanels;
        if (this.state == -1) {
            this.game.clearSlots();
        }

        this.actor.hud.onSelect();
        seatPanels.resetTracks((byte) 4);
        this.actor.boardPanels.setStage((byte) 0);
        this.actor.detachCard();
        int count = this.owner.getTrackCount();

        // Units in state 0 send command 3 to their track. Every other unit calls `resetTracks(5)`
        // again before its own track's nodes are built.
        for (int index = 0; index < count; index++) {
            Unit unit = this.owner.trackSet.getUnit((byte) index);
            if (unit.state == 0) {
                seatPanels.tracks[(byte) index].handleCommand((byte) 3, false);
            } else {
                seatPanels.resetTracks((byte) 5);
                seatPanels.tracks[(byte) index].buildNodes();
            }
        }

        seatPanels.enableTrack(this.owner.trackSet.indexOf(this.game.link)); // the dealer
        this.syncHp();
        if (this.state == -1) {
            // Dirty seat panels go through states 0 and 1 first; otherwise state 2 posts its
            // pending value on the next flush.
            if (seatPanels.dirty) {
                this.setState((byte) 0);
                return;
            }

            this.setState((byte) 2);
        }
    }

    /**
     * Back to -1, so the next `requestLock` clears slots and picks a start state again.
     */
    public final void onUpdate() {
        this.setState((byte) -1);
    }

    public final void flushPending(int time, int delta) {
        TrackManager seatPanels = this.actor.seatPanels;
        StateHolder softKeys = GameApp.getInstance().state.holder;
        switch (this.state) {
            case 0: {
                softKeys.updateSoftKey(true);
                UnitGroup group = this.owner.trackSet;
                int last = this.owner.getLastTrackIndex();

                for (int index = 0; index < last; index++) {
                    byte slot = (byte) index;
                    seatPanels.setTrackState(group.getUnit(slot), slot);
                }

                this.setState((byte) 1);
                break;
            }
            case 1:
                if (seatPanels.allTracksDone()) {
                    seatPanels.updateTracks(this.owner);
                    softKeys.updateSoftKey(false);
                    this.setState((byte) 2);
                }
                break;
            case 2:
                this.setPending((byte) 2);
                break;
            default:
                break;
        }

        super.flushPending(time, delta);
    }

    public final void readState(DataBlock stream) {
        this.state = stream.readByte();
    }

    public final void writeState(DataBlock stream) {
        stream.writeByte(this.state);
    }

    private void setState(byte state) {
        this.state = state;
        this.setPhase(-1);
    }
}
