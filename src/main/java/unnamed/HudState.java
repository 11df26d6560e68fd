package unnamed;

public final class HudState extends ActionState
{
    private byte state;
    private ca.lanredex.flight.br listView;
    private ca.lanredex.flight.br[] icons = null;

    public HudState(GameContext context) {
        super(context);
        state = -1;
    }

    public final byte getType() {
        return 3;
    }

    public final void onEnter() {
        SpriteFrame frame = ResourceLoader.load(1441836);
        ca.lanredex.flight.aw table = frame.image;
        icons = new ca.lanredex.flight.br[10];
        for (int i = 0; i < 10; i++) {
            icons[i] = (ca.lanredex.flight.br) table.c(i + 203);
        }
        listView = new ca.lanredex.flight.br(10);
        menu.put((byte)20, listView, 350);
        ResourceLoader.release(frame);
    }

    public final void onExit() {
        if (listView != null) {
            menu.clearSlot((byte)20);
            listView = null;
        }
        icons = null;
    }

    public final void requestLock() {
        actor.detachCard();
        if (state == -1) {
            int count = game.group.size;
            for (byte entry = 0; entry < count; entry++) {
                Unit p = game.group.getUnit(entry);
                if (p.isActive()) {
                    CoordHelper.normalize(p.coords, 2);
                    CoordHelper.applyOffset(p.baseCoords, p.coords, 2);
                }
            }
            TurnState3 turnState = GameApp.getInstance().state.turn;
            turnState.reset((byte)0);
            turnState.setCount((byte)0, 1);
            queueCommand((byte)20);
            setState((byte)0);
        }
    }

    public final void onUpdate() {
        setState((byte)-1);
        TrackManager pieceSet = actor.pieceSet;
        int count = owner.unitCount();
        if (listView != null) {
            int itemCount = listView.c();
            for (int i = 0; i < itemCount; i++) {
                ca.lanredex.flight.bp item = listView.a(i);
                listView.b(item);
            }
        }
        for (int i = 0; i < count; i++) {
            byte[] coords = owner.trackSet.getUnit((byte)i).coords;
            pieceSet.tracks[(byte)i].place(coords[0], coords[1]);
        }
        if (GameApp.getInstance().state.entryTable.entries[15].paused) {
            UnitGroup trackSet = owner.trackSet;
            for (int i = 0; i < count; i++) {
                if (trackSet.getUnit((byte)i).isActive()) {
                    pieceSet.tracks[(byte)i].playAnim((byte)0, false);
                }
            }
            return;
        }
        pieceSet.tracks[UnitGroup.maxSlots()].playAnim((byte)0, false);
    }

    public final void save(ca.lanredex.flight.av data) {
        state = data.c();
    }

    public final void load(ca.lanredex.flight.av data) {
        data.a(state);
    }

    public final void flushPending(int millis, int delta) {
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
        if (code == 20) {
            UnitGroup teams = owner.trackSet;
            Unit pointer2 = game.primaryUnit;
            byte currentId = teams.indexOf(pointer2);
            int row = 0;
            int tile = 0;
            // Two passes around the ring of units, starting after the primary one
            for (int pass = 0; pass < 2; pass++) {
                byte teamSlot;
                do {
                    pointer2 = teams.getNext(pointer2);
                    teamSlot = teams.indexOf(pointer2);
                    if (!pointer2.isDead()) {
                        int resolved = teamSlot;
                        if (GameApp.getInstance().state.settings.isReady()) {
                            if (teamSlot == 0) {
                                resolved = teamSlot + 2;
                            } else {
                                resolved = 4;
                            }
                        }
                        listView.a(icons[resolved + tile], row * 203, 350);
                        ++row;
                    }
                } while (teamSlot != currentId);
                tile = 5;
            }
            menu.slots[20].setPosition(203 * (row - 1) + 350);
            menu.moveTo((byte)20, (byte)1);

            int count = owner.trackSet.countActive();
            GameApp.getInstance()
                .state.display.setScroll(9 + (count - 2));
        } else if (code == 13) {
            actor.pieceSet.focusTrack(UnitGroup.maxSlots());
        }
        super.queueCommand(code);
    }

    private void setState(byte state) {
        this.state = state;
        setPhase(-1);
    }
}
