/*
 * Runs a short state machine held in the byte state, which starts at -1 and is saved and restored
 * by readState and writeState. onEnter takes ten icon dispatchers from slots 203 to 212 of a
 * loaded frame and registers a new list dispatcher as effect slot 20. requestLock, when state is
 * -1, refreshes each active unit's playedCards, records progress, queues command 20 to lay out
 * icon rows, and moves to state 0. flushPending then queues command 13 and moves to 1, after which
 * every flush sets pending 4. onUpdate returns to -1, empties the list and redraws the seat
 * tracks.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.Listener;
import ca.lanredex.flight.RangedDispatcher;

public final class HudState extends ActionState
{
    /**
     * -1 means not started, 0 means the layout has been queued, and 1 means command 13 has been
     * sent.
     */
    private byte state;
    private RangedDispatcher listView;
    /**
     * Holds a value only between onEnter and onExit, so queueCommand(20) must run inside that
     * window.
     */
    private RangedDispatcher[] icons = null;

    public HudState(GameContext context) {
        super(context);
        state = -1;
    }

    public final byte getKind() {
        return 3;
    }

    public final void onEnter() {
        SpriteFrame frame = ResourceLoader.getFrame(1441836);
        GameStateScreen table = frame.image;
        // Ten entries indexed by resolved + tile, where resolved is 0 to 4 and tile is 0 or 5;
        // index i comes from slot 203 + i.
        icons = new RangedDispatcher[10];
        for (int i = 0; i < 10; i++) {
            icons[i] = (RangedDispatcher) table.getSlot(i + 203);
        }
        listView = new RangedDispatcher(10);
        effects.put((byte)20, listView, 350);
        // The frame is released only after all ten slots have been read from its table.
        ResourceLoader.release(frame);
    }

    public final void onExit() {
        if (listView != null) {
            effects.clearSlot((byte)20);
            listView = null;
        }
        icons = null;
    }

    public final void requestLock() {
        // Runs on every call, even when state is no longer -1.
        actor.detachCard();
        // Repeat calls in state 0 or 1 skip this block, so progress is counted and the layout is
        // queued only once per round.
        if (state == -1) {
            int count = game.table.size;
            for (byte entry = 0; entry < count; entry++) {
                Unit unit = game.table.getUnit(entry);
                if (unit.isActive()) {
                    ByteUtils.fillBytes(unit.playedCards, 2);
                    ByteUtils.copyBytes(unit.holeCards, unit.playedCards, 2);
                }
            }
            TurnState3 turnState = GameApp.getInstance().state.progress;
            turnState.incrementScore((byte)0);
            turnState.addCount((byte)0, 1);
            queueCommand((byte)20);
            setState((byte)0);
        }
    }

    public final void onUpdate() {
        setState((byte)-1);
        TrackManager seatPanels = actor.seatPanels;
        int count = owner.getTrackCount();
        if (listView != null) {
            int itemCount = listView.getListenerCount();
            for (int i = 0; i < itemCount; i++) {
                Listener item = listView.getListener(i);
                listView.removeListener(item);
            }
        }
        // Track i blinks with the first two bytes of the playedCards of unit i in trackSet.
        for (int i = 0; i < count; i++) {
            byte[] traits = owner.trackSet.getUnit((byte)i).playedCards;
            seatPanels.tracks[(byte)i].setBlink(traits[0], traits[1]);
        }
        // While entry 15 is paused, every active unit's track gets command 0. Otherwise only the
        // track at UnitGroup.maxSlots() does.
        if (GameApp.getInstance().state.entryTable.entries[15].paused) {
            UnitGroup trackSet = owner.trackSet;
            for (int i = 0; i < count; i++) {
                if (trackSet.getUnit((byte)i).isActive()) {
                    seatPanels.tracks[(byte)i].handleCommand((byte)0, false);
                }
            }
            return;
        }
        seatPanels.tracks[UnitGroup.maxSlots()].handleCommand((byte)0, false);
    }

    public final void readState(DataBlock data) {
        state = data.readByte();
    }

    public final void writeState(DataBlock data) {
        data.writeByte(state);
    }

    public final void flushPending(int millis, int delta) {
        // In state -1 nothing is added here, and super.flushPending runs in every state.
        switch (state) {
        case 0:
            queueCommand((byte)13);
            setState((byte)1);
            break;

        case 1:
            setPending((byte)4);
            break;
        }
        super.flushPending(millis, delta);
    }

    public final void queueCommand(byte code) {
        // Walks the ring of units twice, starting with the unit after game.link and ending on it.
        // Each unit that is not dead adds one row at height row * 203. For example, with three
        // living units and link at index 0, the first pass visits 1, 2, 0 as rows 0 to 2 using
        // icons 0 to 4, and the second pass makes rows 3 to 5 using icons 5 to 9.
        if (code == 20) {
            UnitGroup teams = owner.trackSet;
            Unit unit = game.link;
            byte currentId = teams.indexOf(unit);
            int row = 0;
            int tile = 0;
            // Two passes around the ring of units, starting after the primary one
            for (int pass = 0; pass < 2; pass++) {
                byte teamSlot;
                do {
                    unit = teams.getNext(unit);
                    teamSlot = teams.indexOf(unit);
                    if (!unit.isDead()) {
                        int resolved = teamSlot;
                        // In idle mode, slot 0 maps to icon 2 and every other slot maps to icon 4.
                        // Without idle mode the slot itself is used, so it must be at most 4 to
                        // stay inside icons.
                        if (GameApp.getInstance().state.settings.isIdle()) {
                            if (teamSlot == 0) {
                                resolved = teamSlot + 2;
                            } else {
                                resolved = 4;
                            }
                        }
                        listView.addRange(icons[resolved + tile], row * 203, 350);
                        ++row;
                    }
                } while (teamSlot != currentId);
                tile = 5;
            }
            // row - 1 is the last row added. With six rows this gives 203 * 5 + 350 = 1365.
            effects.slots[20].setIndex(203 * (row - 1) + 350);
            effects.addWidgetAt((byte)20, (byte)1);

            // The sound id grows with the active count: 2 active gives 9, and 4 active gives 11.
            int count = owner.trackSet.countActive();
            GameApp.getInstance()
                .state.audio.playSound(9 + (count - 2));
        } else if (code == 13) {
            actor.seatPanels.selectTrack(UnitGroup.maxSlots());
        }
        // Every code, including 20 and 13, is also passed to the superclass.
        super.queueCommand(code);
    }

    private void setState(byte state) {
        this.state = state;
        // Each state change also calls setPhase(-1).
        setPhase(-1);
    }
}
