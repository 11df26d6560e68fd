/*
 * Runs one betting turn as a state machine. Its byte state, strongHit and weakHit are persisted
 * together. requestLock starts in state 0 when game.isBettingOpen is true, otherwise in 12.
 * flushPending runs processState once per tick, while finish drives stepOnce to completion and
 * then calls finishTurn. processState takes the mover from game.head. State 0 updates track roots
 * and sends non-special units to 1 unless entry 13 is paused; other units act directly and go to
 * 3. State 1 grades the move, 2 sends a hit command, 5 applies the result and loops back to 0, 3
 * waits for tracks to stop and then goes to 4, and 12 marks the turn done.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.DataBlock;

public final class TurnState2 extends ActionState
{
    public byte state;
    /**
     * Set from game.head on each processState call and read later by prepareResult and
     * queueCommand(21).
     */
    private Unit mover;
    /**
     * Once true, processState returns at once. Only onUpdate clears it.
     */
    private boolean done;
    private boolean strongHit;
    private boolean weakHit;
    /**
     * True after processEvent has run. stepOnce notifies the hand solver in states 0 and 1 only
     * while this is false.
     */
    private boolean skipAnim;

    public TurnState2(GameContext context) {
        super(context);
        state = -1;
    }

    public final byte getKind() {
        return 4;
    }

    /**
     * Only state 11 changes priority (to 5) and duration (to 3). Every other state uses the
     * superclass values.
     */
    public final int getPriority() {
        switch (state) {
        case 11:
            return 5;
        }
        return super.getPriority();
    }

    public final int getDuration() {
        switch (state) {
        case 11:
            return 3;
        }
        return super.getDuration();
    }

    public final boolean isDone() {
        return state == 4;
    }


    public final void requestLock() {
        if (state == -1) {
            if (game.isBettingOpen()) { // two or more can still bet (or one has yet to call): the betting round is open
                setState((byte)0, -1);
            } else {
                setState((byte)12, -1);
            }
        } else if (hasPendingWork()) {
            owner.setActivated(true);
            finish();
        }
        actor.detachCard();
        super.requestLock();
    }

    public final void onUpdate() {
        TrackManager seatPanels = actor.seatPanels;
        seatPanels.resetTracks((byte)6);
        setState((byte)-1, -1);
        done = false;
    }

    public final boolean requestWait(int millis) {
        // States 3 and 4 never wait: 3 already waits on its tracks, and 4 is finished.
        if (state == 4 || state == 3) {
            return false;
        }
        return super.requestWait(millis);
    }

    public final void finish() {
        if (state != 4) {
            resetTimer();
        }
        // When the unit at maxSlots is inactive and entry 13 is not paused, the turn runs straight
        // through to state 12.
        if (!owner.trackSet.getUnit(UnitGroup.maxSlots()).isActive()
            && !GameApp.getInstance().state.entryTable.entries[13].paused) {
            while (state != 12) {
                stepOnce();
            }
            finishTurn();
        } else {
            // State 1 gets one extra processState call before the loop, so stepOnce's notify is
            // skipped for it. finishTurn runs here only if the loop stopped at 12 rather than 3 or
            // 4.
            if (state == 1) {
                processState();
            }
            while (hasPendingWork()) {
                stepOnce();
            }
            if (state == 12) {
                finishTurn();
            }
        }
        super.finish();
    }

    public final void flushPending(int millis, int delta) {
        processState();
        super.flushPending(millis, delta);
    }

    private boolean hasPendingWork() {
        // States 3 and 4 count as no pending work, because 3 only waits for tracks to stop and 4
        // is finished.
        return state != 12 && state != 4 && state != 3;
    }

    public final void onPause() {
        actor.seatPanels.mainSpriteSlot.clearListeners();
    }

    public final void readState(DataBlock data) {
        state = data.readByte();
        strongHit = data.readBool();
        weakHit = data.readBool();
    }

    public final void writeState(DataBlock data) {
        data.writeByte(state);
        data.writeBool(strongHit);
        data.writeBool(weakHit);
    }
    private void stepOnce() {
        processState();
        if ((state == 1 || state == 0) && !skipAnim) {
            owner.handSolver.notifyChange(0, 0);
        }
    }

    private void processState() {
        if (done) {
            return;
        }
        mover = game.head;
        Unit attacker = mover;
        TrackManager trackManager = actor.seatPanels;
        UnitGroup trackSet = owner.trackSet;
        switch (state) {
        case 0:
        {
            actor.detachCard();
            // When game.enabled is set, roots update without clearing, and the turn ends via 7 if
            // the game is done, otherwise via 12.
            if (game.enabled) {
                applyEffects(false);
                if (game.isDone()) {
                    setState((byte)7, -1);
                } else {
                    setState((byte)12, -1);
                }
                break;
            }
            applyEffects(true);
            if (!attacker.isSpecial()
                && !GameApp.getInstance().state.entryTable.entries[13].paused) {
                setState((byte)1, -1);
                break;
            }
            byte phase = game.phase;
            // Outside phase 3 the unit only acts when its flag for the phase is set
            if (phase != 3) {
                Avatar avatar = (Avatar) attacker;
                if (!avatar.active[MatchState2.mapCode(phase)]) {
                    skipAnim = false;
                    break;
                }
            }
            skipAnim = true;
            ((Avatar) attacker).processEvent(game);
            setState((byte)3, -1);
            break;
        }

        case 1:
        {
            Controller ctrl = (Controller) attacker;
            if (game.phase != 3) {
                if (!ctrl.active[MatchState2.mapCode(game.phase)]) {
                    skipAnim = false;
                    break;
                }
            }
            skipAnim = true;
            ctrl.processEvent(game);
            if (!ctrl.isDone()) {
                strongHit = false;
            } else {
                ReelState target = ctrl.getCurrent();
                // Only a finished move can be strong. For example, position 3 with strongLimit 250
                // gives 300 >= 250, so it is strong.
                strongHit = target.position * 100 >= owner.strongLimit;
            }
            byte type = ctrl.getCurrent().type;
            int current = ctrl.getCurrent().position * 100;
            // Type 2 and type 3 need at least their limit, but type 4 must strictly exceed
            // fourLimit. Type 0 compares totalDamage, and any other type is never a weak hit.
            if (ctrl.isDone() || ((type == 2) && (current >= owner.twoLimit))
                || ((type == 4) && (current > owner.fourLimit))
                || ((type == 3) && (current >= owner.threeLimit))) {
                weakHit = true;
            } else if (type == 0) {
                weakHit = ctrl.totalDamage > owner.elapsedLimit;
            } else {
                weakHit = false;
            }
            // A hit waits 1000 ms before state 2 and starts the unit's track, unless the owner is
            // already activated.
            if (strongHit || weakHit) {
                if (!owner.activated) {
                    byte index = trackSet.indexOf(ctrl);
                    trackManager.startTrack(index, true, -1);
                }
                setState((byte)2, 1000);
            } else {
                setState((byte)2, -1);
            }
            break;
        }

        case 2:
            // When activated, hit commands 8 and 9 are skipped, and the track restarts only after
            // it has finished.
            if (owner.activated) {
                byte index = trackSet.indexOf(attacker);
                GameMenuScreen sprite = (GameMenuScreen) trackManager.tracks[index];
                if (sprite.finished) {
                    trackManager
                        .startTrack(index, false, -1);
                }
            } else if (strongHit) {
                sendCommand((byte)8);
            } else if (weakHit) {
                sendCommand((byte)9);
            }
            setState((byte)5, -1);
            break;

        case 5:
        {
            game.processInput();
            UnitGroup trackSet2 = owner.trackSet;
            byte slot = trackSet2.indexOf(attacker);
            TrackManager pieces = actor.seatPanels;
            ReelState current = attacker.getCurrent();
            byte type = attacker.getCurrent().type;
            prepareResult();
            // Types 3, 4 and 5 call noTrackFlagSet, and its result is not used.
            if (type == 3 || type == 4 || type == 5) {
                pieces.noTrackFlagSet();
            }
            pieces.dispatchEvent(slot, attacker.state, current);
            actor.gameManager.setAnnounceLimits(trackSet2.totalCount());
            int delay = -1;
            // Special units return to state 0 with no delay, while others wait 1000 ms.
            if (!attacker.isSpecial()) {
                delay = 1000;
            }
            // A unit whose state is 2 first shows command 21, then passes through 6.
            if (attacker.state == 2) {
                queueCommand((byte)21);
                setState((byte)6, -1);
            } else {
                setState((byte)0, delay);
            }
            break;
        }

        case 6:
            if (owner.activated) {
                effects.clearAll();
            }
            setState((byte)0, -1);
            break;

        case 7:
            sendCommand((byte)21);
            setState((byte)8, -1);
            break;

        case 8:
            // State 8 repeats until the owner's screen has no cards left.
            if (!owner.screen.hasCards()) {
                setState((byte)12, -1);
            }
            break;

        case 9:
            sendCommand((byte)7);
            setState((byte)3, -1);
            break;

        case 10:
            sendCommand((byte)17);
            setState((byte)3, -1);
            break;

        case 11:
            if (!owner.activated) {
                trackManager.setPlaying(true);
                actor.detachCard();
            }
            setState((byte)3, -1);
            break;

        case 3:
            // Once no track is active, the mover is given an empty ReelState, the turn moves to 4,
            // and command 12 is sent.
            if (!trackManager.anyTrackActive()) {
                ReelState savedState = new ReelState();
                attacker.assign(savedState); // no move chosen yet: a card closed without a choice plays nothing (LevelScreen.closeCard 12)
                setState((byte)4, -1);
                sendCommand((byte)12);
            }
            break;

        case 12:
            done = true;
            break;
        }
        if (done) {
            finishTurn();
        }
    }

    // the seat's chips and the pot after the move (as the blinds show them: SelectionState2)
    private void prepareResult() {
        // Writes the mover's hp as text on that unit's track animator, then lets the hud react.
        actor.seatPanels.tracks[owner.trackSet.indexOf(mover)].getAnimator().setText(new CString(mover.hp));
        actor.hud.onSelect();
    }

    private void finishTurn() {
        // Phase 10 uses marker 7 and phase 11 uses marker 6, and both also reset the owner. Any
        // other phase uses marker 5 with no reset.
        int markerIndex = 5;
        boolean fadeOut = false;
        if (game.phase == 10) {
            markerIndex = 7;
            fadeOut = true;
        } else {
            if (game.phase == 11) {
                markerIndex = 6;
                fadeOut = true;
            }
        }
        setPending((byte)markerIndex);
        if (fadeOut) {
            owner.reset();
        }
    }

    public final void setState(byte state, int millis) {
        this.state = state;
        // millis is passed to setPhase; callers here use -1 for no delay, or 1000.
        setPhase(millis);
    }

    private void applyEffects(boolean clear) {
        TrackManager trackManager = actor.seatPanels;
        UnitGroup trackSet = owner.trackSet;
        Unit unitA = game.head;
        Unit unitB = game.previous;
        byte indexA = trackSet.indexOf(unitA);
        byte indexB = trackSet.indexOf(unitB);
        // The previous unit's root is always updated with false, and the head's with clear.
        // Special units are skipped. If both are the same unit, the head's call comes last and
        // decides the result.
        if (!unitB.isSpecial())  {
            GameMenuScreen trackB = (GameMenuScreen) trackManager.tracks[indexB];
            trackB.updateRoot(false);
        }
        if (!unitA.isSpecial())  {
            GameMenuScreen trackA = (GameMenuScreen) trackManager.tracks[indexA];
            trackA.updateRoot(clear);
        }
    }

    public final void queueCommand(byte code) {
        // Command 21 adds the mover's track frame to the main sprite slot, so mover must already
        // have been set by processState.
        if (code == 21) {
            UnitGroup teams = owner.trackSet;
            byte index = teams.indexOf(mover);
            TrackManager trackManager = actor.seatPanels;
            trackManager.mainSpriteSlot.addRange(trackManager.trackFrames[index], 0, 300);
            GameApp.getInstance().state.effects.moveTo((byte)21, (byte)1, 3);
        }
        super.queueCommand(code);
    }
}
