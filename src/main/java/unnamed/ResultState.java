/*
 * Moves the shared board forward one stage, using a byte state that starts at -1 and is persisted
 * by readState and writeState. Each requestLock call moves state -1 to 0 and detaches the card.
 * When the game is done or in phase 4, it also disables the smallBlind and bigBlind tracks unless
 * one of them is the game.link seat, and disables the link seat itself once the game is done. In
 * state 0 it finishes table entries, records progress, moves game.phase from 4, 6 or 8 to 5, 7 or
 * 9, shows board panels, queues command 15, 16 or 17, and moves to state 1. Later calls skip that
 * work until onUpdate sets -1 again.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;

public final class ResultState extends ActionState
{
    private byte state;

    public ResultState(GameContext context) {
        super(context);
        state = -1;
    }

    public final byte getKind() {
        return 5;
    }

    public final int getPriority() {
        return 0;
    }

    public final void requestLock() {
        // Stays NONE unless a phase case picks a sound, and is played only after the switch.
        int sound = MusicController.NONE;
        if (state == -1) {
            setState((byte)0);
        }
        actor.detachCard();
        byte phase = game.phase;
        boolean completed = game.isDone();
        // This disabling runs on every call, not only in state 0.
        if (completed || phase == 4) {
            TrackManager teams = actor.seatPanels;
            UnitGroup trackSet = owner.trackSet;
            Unit primary = game.link;
            byte dealerSlot = trackSet.indexOf(primary);
            byte slotFirst = trackSet.indexOf(game.smallBlind);
            byte slotSecond = trackSet.indexOf(game.bigBlind);
            // The link seat keeps its track when it holds a blind, unless the game is already
            // done.
            if (dealerSlot != slotFirst) {
                teams.disableTrack(slotFirst);
            }
            if (dealerSlot != slotSecond) {
                teams.disableTrack(slotSecond);
            }
            if (completed) {
                teams.disableTrack(dealerSlot);
            }
        }
        switch (state) {
        case 0:
        {
            PanelManager options = actor.boardPanels;
            int end = 0;
            int start = 0;
            int commandIndex = -1;
            switch (phase) {
            case 4:
            {
                commandIndex = 15;
                start = 1;
                end = 3;
                sound = 8;
                // Phase 4 finishes three table entries, while phases 6 and 8 finish one each,
                // matching the panels revealed below.
                for (int i = 0; i < 3; i++) {
                    game.table.finish();
                }
                TurnState3 turnState = GameApp.getInstance().state.progress;
                // Score 1 is always counted. Then exactly one of 2, 3 or 4 is counted, depending
                // on whether the unit at maxSlots is bigBlind, smallBlind or neither.
                if (TurnState3.isEnabled()) {
                    MatchState2 current = MatchState2.getInstance();
                    Unit localUnit = GameApp.getInstance().state.session.getGameModel()
                        .trackSet.getUnit(UnitGroup.maxSlots());
                    turnState.addCount((byte)2, 1);
                    turnState.incrementScore((byte)1);
                    if (current.bigBlind == localUnit) {
                        turnState.incrementScore((byte)2);
                    } else if (current.smallBlind == localUnit) {
                        turnState.incrementScore((byte)3);
                    } else {
                        turnState.incrementScore((byte)4);
                    }
                }
                // The phase is set before startTurn so the turn starts in the new phase. If
                // betting is closed, advancePhase moves it on again.
                game.phase = 5;
                game.startTurn();
                if (!game.isBettingOpen()) { // nobody left to bet (at most one can act): on to the next street
                    game.advancePhase();
                }
                options.setStage((byte)2);
                break;
            }

            case 6:
                commandIndex = 16;
                start = 4;
                end = 4;
                sound = 6;
                game.table.finish();
                game.phase = 7;
                game.startTurn();
                if (!game.isBettingOpen()) { // nobody left to bet (at most one can act): on to the next street
                    game.advancePhase();
                }
                options.setStage((byte)3);
                break;

            case 8:
            {
                commandIndex = 17;
                start = 5;
                end = 5;
                sound = 6;
                game.table.finish();
                TurnState3 turnState = GameApp.getInstance().state.progress;
                if (TurnState3.isEnabled()) {
                    turnState.incrementScore((byte)6);
                    turnState.addCount((byte)3, 1);
                }
                game.phase = 9;
                game.startTurn();
                if (!game.isBettingOpen()) { // nobody left to bet (at most one can act): on to the next street
                    game.advancePhase();
                }
                options.setStage((byte)4);
                break;
            }
            }
            byte[] targetTable = owner.trackSet.board;
            // start and end are 1-based, so phase 4 sets panels 0 to 2 from board[0..2], phase 6
            // sets only panel 3, and phase 8 sets only panel 4.
            for (int i = start - 1; i < end; i++) {
                options.panels[i].setMode(targetTable[i]);
            }
            // State 1 makes later requestLock calls skip the stage switch, so a stage is revealed
            // only once.
            setState((byte)1);
            queueCommand((byte)commandIndex);
            setPending((byte)4);
            break;
        }

        case 1:
        default:
            break;
        }
        if (sound != MusicController.NONE) {
            GameApp.getInstance().state.audio.playSound(sound);
        }
        // Reached on every path, including state 1 and calls that changed nothing.
        super.requestLock();
    }

    public final void onUpdate() {
        // Returning to -1 lets the next requestLock reveal the next stage.
        setState((byte)-1);
    }

    public final void queueCommand(byte opCode) {
        // Every command is also added as a widget at the slot numbered by its own code.
        effects.addWidgetAt(opCode, (byte)1);
        super.queueCommand(opCode);
    }

    public final void readState(DataBlock data) {
        state = data.readByte();
    }

    public final void writeState(DataBlock data) {
        data.writeByte(state);
    }

    private void setState(byte state) {
        this.state = state;
        setPhase(-1);
    }
}
