package unnamed;

public final class ResultState extends ActionState
{
    private byte state;

    public ResultState(GameContext context) {
        super(context);
        state = -1;
    }

    public final byte getType() {
        return 5;
    }

    public final int getPriority() {
        return 0;
    }

    public final void requestLock() {
        int lock = 25;
        if (state == -1) {
            setState((byte)0);
        }
        actor.detachCard();
        byte phase = game.phase;
        boolean completed = game.isComplete();
        if (completed || phase == 4) {
            TrackManager teams = actor.pieceSet;
            UnitGroup trackSet = owner.trackSet;
            Unit primary = game.primaryUnit;
            byte ticker = trackSet.indexOf(primary);
            byte slotFirst = trackSet.indexOf(game.unitC);
            byte slotSecond = trackSet.indexOf(game.unitD);
            if (ticker != slotFirst) {
                teams.refreshTrack(slotFirst);
            }
            if (ticker != slotSecond) {
                teams.refreshTrack(slotSecond);
            }
            if (completed) {
                teams.refreshTrack(ticker);
            }
        }
        switch (state) {
        case 0:
        {
            UnitOptions options = actor.hud;
            int end = 0;
            int start = 0;
            int commandIndex = -1;
            switch (phase) {
            case 4:
            {
                commandIndex = 15;
                start = 1;
                end = 3;
                lock = 8;
                for (int i = 0; i < 3; i++) {
                    game.group.advance();
                }
                TurnState3 turnState = GameApp.getInstance().state.turn;
                if (TurnState3.isValid()) {
                    MatchState2 current = MatchState2.current();
                    Unit localUnit = GameApp.getInstance().state.match.getContext()
                        .trackSet.getUnit(UnitGroup.maxSlots());
                    turnState.setCount((byte)2, 1);
                    turnState.reset((byte)1);
                    if (current.unitD == localUnit) {
                        turnState.reset((byte)2);
                    } else if (current.unitC == localUnit) {
                        turnState.reset((byte)3);
                    } else {
                        turnState.reset((byte)4);
                    }
                }
                game.phase = 5;
                game.startTurn();
                if (!game.isIdle()) {
                    game.advancePhase();
                }
                options.setAllowed((byte)2);
                break;
            }

            case 6:
                commandIndex = 16;
                start = 4;
                end = 4;
                lock = 6;
                game.group.advance();
                game.phase = 7;
                game.startTurn();
                if (!game.isIdle()) {
                    game.advancePhase();
                }
                options.setAllowed((byte)3);
                break;

            case 8:
            {
                commandIndex = 17;
                start = 5;
                end = 5;
                lock = 6;
                game.group.advance();
                TurnState3 turnState = GameApp.getInstance().state.turn;
                if (TurnState3.isValid()) {
                    turnState.reset((byte)6);
                    turnState.setCount((byte)3, 1);
                }
                game.phase = 9;
                game.startTurn();
                if (!game.isIdle()) {
                    game.advancePhase();
                }
                options.setAllowed((byte)4);
                break;
            }
            }
            byte[] targetTable = owner.trackSet.primary;
            for (int i = start - 1; i < end; i++) {
                options.setOption((byte)i, targetTable[i]);
            }
            setState((byte)1);
            queueCommand((byte)commandIndex);
            setPending((byte)4);
            break;
        }

        case 1:
        default:
            break;
        }
        if (lock != 25) {
            GameApp.getInstance().state.display.setScroll(lock);
        }
        super.requestLock();
    }

    public final void onUpdate() {
        setState((byte)-1);
    }

    public final void queueCommand(byte opCode) {
        menu.moveTo(opCode, (byte)1);
        super.queueCommand(opCode);
    }

    public final void save(ca.lanredex.flight.av data) {
        state = data.c();
    }

    public final void load(ca.lanredex.flight.av data) {
        data.a(state);
    }

    private void setState(byte state) {
        this.state = state;
        setPhase(-1);
    }
}
