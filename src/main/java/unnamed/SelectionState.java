package unnamed;

public final class SelectionState extends ActionState
{

    private byte state;

    public SelectionState(GameContext context) {
        super(context);
        state = -1;
    }

    public final byte getType() {
        return 8;
    }

    public final int getPriority() {
        int pinIndex = GameApp.getInstance().state.settings.isFrozen() ? 2 : 0;
        return pinIndex;
    }

    public final void requestLock() {
        actor.detachCard();
        if (state == -1) {
            ItemList container = game.list;
            container.items.removeAllElements();
            int count = game.group.size;
            for (short index = 0; index < count; ++index)  {
                Unit target = game.group.getUnit((byte)index);
                if (target.hp == 0 && target.state != 0) {
                    game.list.addItem(target);
                }
            }
            setState((byte)0);
        }
    }

    public final void finish() {
        actor.pieceSet.stopTracks();
        resetTimer();
        while (state != 0 && state != 5) {
            step();
        }
        super.finish();
    }

    public final void flushPending(int milis, int delta) {
        step();
        super.flushPending(milis, delta);
    }

    public final void onUpdate() {
        setState((byte)-1);
    }

    public final void save(ca.lanredex.flight.av data) {
        state = data.c();
    }

    public final void load(ca.lanredex.flight.av data) {
        data.a(state);
    }
    private void step() {
        TrackManager infoHolder = actor.pieceSet;
        UnitGroup trackSet = owner.trackSet;
        switch (state) {
        case 0:
        {
            Unit target = game.currentTarget();
            if (target == null) {
                if (game.group.getUnit(UnitGroup.maxSlots()).isDead()) {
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
            infoHolder.startTrack(trackSet.indexOf(target), true, 0);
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
            Unit target = game.currentTarget();
            if (!target.isSpecial()) {
                byte index = trackSet.indexOf(target);
                infoHolder.tracks[index].playAnim((byte)4, false);
                infoHolder.startTrack(index, false, -1);
            }
            target.setStatus((byte)0);
            ItemList items = game.list;
            if (items.items.size() != 0) {
                items.items.removeElementAt(items.items.size() - 1);
            }
            setState((byte)0);
            return;
        }
        case 4:
            if (owner.isFinished()) {
                setState((byte)5);
                return;
            }
            break;
        case 5:
            if (TrackManager.allFinished()) {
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
