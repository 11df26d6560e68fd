/*
 * Runs a state machine for an action of kind 2. State 0 calls the owner's timeline `advance` until
 * it returns true, and state 1 posts the two blinds and may start a turn. State 3 sends command 16
 * after a 2500 delay when the game timer is active, state 2 updates both blind seats and the HUD,
 * and state 4 posts pending value 3. A `requestLock` on a started machine sets `needsReplay`, and
 * the next `flushPending` replays from state 0 with the side effects skipped.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;

public final class SelectionState2 extends ActionState {
    private byte state = -1;
    private boolean needsReplay;

    public SelectionState2(GameContext context) {
        super(context);
    }

    public final byte getKind() {
        return 2;
    }

    public final void requestLock() {
        if (this.state == -1) {
            this.setState((byte) 0, -1);
            return;
        }
        this.needsReplay = true;
    }

    public final void onUpdate() {
        this.setState((byte) -1, -1);
    }

    /**
     * After one step, a paused owner marks the machine for replay on the next `flushPending`.
     */
    public final void finish() {
        this.resetTimer();
        this.runState();
        if (this.owner.paused) {
            this.needsReplay = true;
        }

        super.finish();
    }

    public final void flushPending(int time, int delta) {
        if (this.needsReplay) {
            // Replay the state machine from the start up to the saved state.
            byte target = this.state;
            this.setState((byte) 0, -1);

            // Each pass runs one step plus the base finish until the saved state is reached again.
            // When the saved state is 0 the loop never runs, and only the timeline replay below
            // restores progress.
            while (target != this.state) {
                this.runState();
                super.finish();
            }

            if (this.state == 0) {
                TurnSequence timeline = this.owner.timeline;
                byte step = timeline.step;
                timeline.step = -1;
                timeline.visible = true; // the replay keeps the restored seat and waits for nothing
                timeline.pendingReset = true;

                // The timeline restarts from step -1 and advances to its saved step, clearing all
                // effects after each advance.
                while (step != timeline.step) {
                    timeline.advance();
                    this.effects.clearAll();
                }

                timeline.visible = false;
            }

            // Cleared only after the replay, so the steps run during it skip blind posting and
            // command 16, while the step below runs normally.
            this.needsReplay = false;
        }

        this.runState();
        super.flushPending(time, delta);
    }

    public final void readState(DataBlock stream) {
        this.state = stream.readByte();
    }

    public final void writeState(DataBlock stream) {
        stream.writeByte(this.state);
    }

    private void runState() {
        UnitGroup group = this.owner.trackSet;
        boolean done = false;
        switch (this.state) {
            case 0:
                if (this.owner.timeline.advance()) {
                    this.setState((byte) 1, -1);
                }
                break;
            case 1:
                if (!this.needsReplay) {
                    MatchState2 match = this.game;
                    match.phase = 1;
                    ReelState reel = new ReelState();
                    reel.type = 6;
                    // Each blind posts the smaller of the unit's hp and the computed blind; for
                    // example, hp 30 against a small blind of 50 posts 30.
                    if (match.smallBlind.hp < match.timer.computeSmallBlind()) {
                        reel.position = match.smallBlind.hp;
                    } else {
                        reel.position = match.timer.computeSmallBlind();
                    }

                    // The small blind is assigned, linked at the head and processed before the
                    // same reel is retyped to 7 for the big blind.
                    match.smallBlind.assign(reel);
                    match.linkHead(match.smallBlind);
                    match.processInput();
                    reel.type = 7;
                    if (match.bigBlind.hp < match.timer.computeBigBlind()) {
                        reel.position = match.bigBlind.hp;
                    } else {
                        reel.position = match.timer.computeBigBlind();
                    }

                    match.bigBlind.assign(reel);
                    match.linkHead(match.bigBlind);
                    match.processInput();
                    if (!match.enabled) { // the blinds did not end the betting: preflop round
                        match.phase = 3;
                        match.startTurn();
                        if (match.enabled) {
                            match.advancePhase();
                        }
                    }
                }

                if (this.game.timer.active) {
                    this.setState((byte) 3, 2500);
                    break;
                }

                this.setState((byte) 2, -1);
                break;
            case 2: {
                TrackManager seatPanels = this.actor.seatPanels;
                Unit first = this.game.smallBlind;
                Unit second = this.game.bigBlind;
                byte firstSlot = group.indexOf(first);
                byte secondSlot = group.indexOf(second);
                // The big blind's seat event is dispatched before the small blind's, and hp is
                // synced only if either unit is special.
                seatPanels.dispatchEvent(secondSlot, second.state, second.getCurrent());
                seatPanels.dispatchEvent(firstSlot, first.state, first.getCurrent());
                if (second.isSpecial() || first.isSpecial()) {
                    this.syncHp();
                }

                this.actor.hud.onSelect();
                this.setState((byte) 4, -1);
                break;
            }
            case 3:
                if (!this.needsReplay) {
                    this.sendCommand((byte) 16);
                }

                this.setState((byte) 2, -1);
                break;
            case 4:
                done = true;
                break;
            default:
                break;
        }

        if (done) {
            this.setPending((byte) 3);
        }
    }

    private void setState(byte state, int delay) {
        this.state = state;
        this.setPhase(delay);
    }
}
