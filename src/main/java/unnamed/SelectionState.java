/*
 * Processes, one at a time, the units whose hp is 0 and whose state is not 0. Steps happen one per
 * flushPending call, or all at once in finish. requestLock in state -1 refills game.children with
 * those units and enters state 0. step takes the last unit in the list: a special unit goes
 * through state 1 (command 20), any other starts its track and goes through 2 (command 10). State
 * 3 then resets the unit, pops it and returns to 0. An empty list leads to 4 if the unit at
 * maxSlots is dead, else 5, which sets pending 9 once no track flag is set.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;

public final class SelectionState extends ActionState
{

    private byte state;

    public SelectionState(GameContext context) {
        super(context);
        state = -1;
    }

    public final byte getKind() {
        return 8;
    }

    public final int getPriority() {
        // Priority is 2 only while TurnState3 is frozen.
        return TurnState3.isFrozen() ? 2 : 0;
    }

    public final void requestLock() {
        actor.detachCard();
        if (state == -1) {
            ItemList container = game.children;
            container.items.removeAllElements();
            int count = game.table.size;
            for (short index = 0; index < count; ++index)  {
                Unit target = game.table.getUnit((byte)index);
                if (target.hp == 0 && target.state != 0) {
                    game.children.addItem(target);
                }
            }
            setState((byte)0);
        }
    }

    public final void finish() {
        actor.seatPanels.stopActiveTracks();
        resetTimer();
        // Steps until the machine rests in 0 or 5. State 4 keeps looping until the actor has no
        // cards.
        while (state != 0 && state != 5) {
            step();
        }
        super.finish();
    }

    public final void flushPending(int time, int delta) {
        step();
        super.flushPending(time, delta);
    }

    public final void onUpdate() {
        setState((byte)-1);
    }

    public final void readState(DataBlock data) {
        state = data.readByte();
    }

    public final void writeState(DataBlock data) {
        data.writeByte(state);
    }
    private void step() {
        TrackManager seatPanels = actor.seatPanels;
        UnitGroup trackSet = owner.trackSet;
        switch (state) {
        case 0:
        {
            // lastElement means units are handled in reverse of the table order they were added
            // in.
            Unit target = (game.children.items.isEmpty() ? null : (Unit) game.children.items.lastElement());
            if (target == null) {
                if (game.table.getUnit(UnitGroup.maxSlots()).isDead()) {
                    setState((byte)4);
                    break;
                }
                setState((byte)5);
                break;
            }
            if (target.isSpecial()) {
                setState((byte)1);
                break;
            }
            seatPanels.startTrack(trackSet.indexOf(target), true, 0);
            setState((byte)2);
            return;
        }
        case 1:
            actor.detachCard();
            sendCommand((byte)20);
            setState((byte)3);
            return;
        case 2:
            sendCommand((byte)10);
            setState((byte)3);
            return;
        case 3:
        {
            // State 3 is reached only after state 0 found a unit, so the list is not empty here.
            Unit target = (game.children.items.isEmpty() ? null : (Unit) game.children.items.lastElement());
            if (!target.isSpecial()) {
                byte index = trackSet.indexOf(target);
                seatPanels.tracks[index].handleCommand((byte)4, false);
                seatPanels.startTrack(index, false, -1);
            }
            // Setting the unit's state to 0 keeps it out of the list on the next refill.
            target.setState((byte)0);
            ItemList items = game.children;
            // The size check keeps an empty list from throwing on removal.
            if (items.items.size() != 0) {
                items.items.removeElementAt(items.items.size() - 1);
            }
            setState((byte)0);
            return;
        }
        case 4:
            if (!actor.hasCards()) { // the player's last card has gone: on to game over
                setState((byte)5);
                return;
            }
            break;
        case 5:
            if (TrackManager.noTrackFlagSet()) {
                setPending((byte)9);
            }
            break;
        default:
            break;
        }
    }

    private void setState(byte state) {
        this.state = state;
        setPhase(-1);
    }
}
