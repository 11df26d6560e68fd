/*
 * Runs a delayed state machine that repeats a round while the owner's track set has a positive
 * `selected` count. Each round shows a row sum, puts each free unit in state 3 or 5 by comparing
 * level nibbles, splits the group into `winners`, highlights them through command 14, then applies
 * and distributes hp and empties the list. With nothing selected it ends in state 7 and posts
 * pending value 8. `flushPending` advances one step per call, `finish` steps synchronously, and
 * `writeState`/`readState` store the state and winners as a fixed-size record.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.Encoder;
import ca.lanredex.flight.Tableau;

public final class PageLoader extends ActionState {
    private byte state = -1;
    private ItemList winners;
    private boolean dirty;
    private boolean ready;

    public PageLoader(GameContext context) {
        super(context);
        this.winners = new ItemList();
    }

    public final byte getKind() {
        return 7;
    }

    /**
     * A fresh entry (state -1) starts at state 0 and sends command 21 only when not every unit has
     * acted. A resumed entry instead activates the owner, runs to a stop with `finish`, then
     * refreshes `ready`.
     */
    public final void requestLock() {
        this.owner.finished = false;
        this.actor.detachCard();
        this.ready = this.owner.trackSet.allActed();
        if (this.state == -1) {
            if (!this.ready) {
                this.sendCommand((byte) 21);
            }
            this.setState((byte) 0, -1);
            TurnState3 turnState = GameApp.getInstance().state.progress;
            // Counters are bumped only on fresh entry: counter 4 always, then one counter chosen
            // by the level nibble of the unit at `maxSlots()`, with nibbles 3 to 9 mapping to
            // counters 6 to 12. For example, level 0x27 has nibble 7, so slot 13 is marked done
            // and counter 10 is raised.
            if (TurnState3.isEnabled()) {
                turnState.addCount((byte) 4, 1);
                Unit unit = GameApp.getInstance().state.session.getGameModel().trackSet.getUnit(UnitGroup.maxSlots());
                // The low nibble of the level selects which counters are bumped.
                switch ((byte) (unit.level & 0xf)) {
                    case 3:
                        turnState.addCount((byte) 6, 1);
                        return;
                    case 4:
                        turnState.addCount((byte) 7, 1);
                        return;
                    case 5:
                        turnState.addCount((byte) 8, 1);
                        return;
                    case 6:
                        turnState.addCount((byte) 9, 1);
                        return;
                    case 7:
                        turnState.markDone((byte) 13);
                        turnState.addCount((byte) 10, 1);
                        return;
                    case 8:
                        turnState.markDone((byte) 14);
                        turnState.addCount((byte) 11, 1);
                        return;
                    case 9:
                        turnState.markDone((byte) 15);
                        turnState.addCount((byte) 12, 1);
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        this.owner.setActivated(true);
        this.finish();
        this.ready = this.owner.trackSet.allActed();
    }

    /**
     * Resetting to -1 makes the next `requestLock` treat the entry as fresh.
     */
    public final void onUpdate() {
        this.setState((byte) -1, -1);
    }

    /**
     * State 5 is run once up front so it is not taken as a stopping point. The loop then steps
     * until it reaches 4, 5 or 7 without running that state, so a round from 0 stops at 4 before
     * splitting, and an empty selection stops at 7 before pending 8 is posted.
     */
    public final void finish() {
        this.resetTimer();
        if (this.state == 5) {
            this.runState();
        }

        while (this.state != 7 && this.state != 5 && this.state != 4) {
            this.runState();
        }

        super.finish();
    }

    public final void flushPending(int time, int delta) {
        this.runState();
        super.flushPending(time, delta);
    }

    public final void onResume() {
        this.actor.buildBackground();
        this.effects.addWidgetAt((byte) 14, (byte) 1);
    }

    /**
     * Mirrors `writeState`: the state, a winner count, that many unit indices into `game.table`,
     * then padding. Units are appended to whatever `winners` already holds.
     */
    public final void readState(DataBlock stream) {
        UnitGroup group = this.game.table;
        this.state = stream.readByte();
        byte count = stream.readByte();
        for (byte index = 0; index < count; index++) {
            this.winners.addItem(group.getUnit(stream.readByte()));
        }

        // Skip the padding written for the unused slots.
        int size = group.size;
        for (byte index = count; index < size; index++) {
            stream.readByte();
        }
    }

    public final void writeState(DataBlock stream) {
        UnitGroup group = this.game.table;
        // With a 6-unit table and 2 winners the record is 8 bytes: state, count 2, two indices and
        // four zero bytes.
        byte count = (byte) this.winners.items.size();
        stream.writeByte(this.state);
        stream.writeByte(count);
        for (byte index = 0; index < count; index++) {
            stream.writeByte(group.indexOf(this.winners.getItem(index)));
        }

        // Pad up to the group size so the record length stays fixed.
        int size = group.size;
        for (byte index = count; index < size; index++) {
            stream.writeByte((byte) 0);
        }
    }

    /**
     * Each state does its work and moves on. State 3 may stay put, and only state 7 leaves the
     * state unchanged while posting pending value 8.
     */
    private void runState() {
        TrackManager seatPanels = this.actor.seatPanels;
        UnitGroup group = this.owner.trackSet;
        int size = group.size;
        boolean done = false;
        switch (this.state) {
            case 0:
                this.dirty = false;
                seatPanels.updateAllTracks();
                seatPanels.stopActiveTracks();
                // While rows remain, the round continues after a 600 delay; otherwise the machine
                // moves to 7 after 1000 and detaches the card.
                if (group.selected > 0) {
                    this.setState((byte) 1, 600);
                    break;
                }
                this.setState((byte) 7, 1000);
                this.actor.detachCard();
                break;
            case 1:
                this.actor.hud.addMessage(group.rowSum(group.selected - 1));
                this.setState((byte) 2, -1);
                break;
            case 2:
                // `findFreeNode` is called once per group slot. A unit becomes state 5 and
                // replaces `game.flags` unless the current flags compare above its level, so later
                // units are measured against the latest state-5 unit.
                for (int index = 0; index < size; index++) {
                    Unit unit = this.game.findFreeNode();
                    if (unit != null) {
                        if (NibbleCodec.compareNibbles(this.game.flags, unit.level) > 0) {
                            unit.setState((byte) 3);
                        } else {
                            unit.setState((byte) 5);
                            this.game.flags = unit.level;
                        }
                    }
                }
                this.setState((byte) 3, -1);
                break;
            case 3:
                // Stays at 3, retried on later steps, until either every unit had acted when
                // `ready` was last computed or `advanceState` returns true.
                if (!this.ready && !this.owner.advanceState()) {
                    break;
                }
                this.setState((byte) 4, -1);
                break;
            case 4:
                this.ready = this.owner.trackSet.allActed();
                group.splitGroups(this.winners, group.selected - 1);
                this.queueCommand((byte) 14);
                this.sendCommand((byte) 14);
                this.setState((byte) 5, -1);
                break;
            case 5: {
                int delay = 0;
                // If the owner is not activated, every winner found in the group has its track
                // updated with its hp and sets `dirty`. Afterwards `slot` and `unit` hold the last
                // winner, so this branch needs at least one winner.
                if (!this.owner.activated) {
                    Unit unit = null;
                    byte slot = -1;
                    byte noSlot = UnitGroup.maxSlots();
                    for (int index = 0; index < this.winners.items.size(); index++) {
                        unit = this.winners.getItem(index);
                        if ((slot = group.indexOf(unit)) != noSlot) {
                            seatPanels.applyTrack(slot, true, unit.hp, true);
                            this.dirty = true;
                        }
                    }

                    TrackManager.setTrackFlag((byte) 1);
                    group.distributeHp(this.winners, group.selected - 1);
                    PanelHandler animator = seatPanels.tracks[slot].getAnimator();
                    // The interval is the last winner's hp after `distributeHp` minus the number
                    // in its track animator's text; for example, hp 120 against a shown 80 gives
                    // 40.
                    int interval = unit.hp - animator.owner.text.toInt();
                    TimerController.getInstance().setInterval(interval);
                    for (int index = 0; index < this.winners.items.size(); index++) {
                        Unit item = this.winners.getItem(index);
                        seatPanels.setTrackTarget(group.indexOf(item), item);
                    }
                    delay = this.dirty ? 250 : 0;
                } else {
                    group.distributeHp(this.winners, group.selected - 1);
                }

                this.setState((byte) 6, delay);
                // Emptied after the state change so the next round's split starts from an empty
                // list.
                this.winners.items.removeAllElements();
                break;
            }
            case 6: {
                // A round that changed tracks waits 500 before returning to state 0 for the next
                // row.
                int delay = this.dirty ? 500 : 0;
                if (!this.owner.activated) {
                    this.queueCommand((byte) 24);
                }
                this.setState((byte) 0, delay);
                break;
            }
            case 7:
                done = true;
                break;
            default:
                break;
        }

        if (done) {
            this.setPending((byte) 8);
        }
    }

    private void setState(byte state, int delay) {
        this.state = state;
        this.setPhase(delay);
    }

    /**
     * An activated owner first has effect root 14 removed; every command still reaches the base
     * class at the end.
     */
    public final void queueCommand(byte command) {
        if (this.owner.activated) {
            this.effects.removeRoot((byte) 14);
        }

        if (command == 14) {
            TrackManager seatPanels = this.actor.seatPanels;
            UnitGroup group = this.owner.trackSet;
            // One Tableau is refilled from a unit's buffer before each use: slots 0 to 4 hold the
            // first winner's board flags, and slots 5 and 6 hold a seat's own flags.
            Tableau flags = new Tableau();
            Unit firstWinner = this.winners.getItem(0);
            Encoder buttonImage = this.actor.buttonImage;
            Encoder iconImage = this.actor.iconImage;
            Encoder labelImage = this.actor.labelImage;
            flags.copyFrom(firstWinner.buffer);
            // If the first winner's buffer copies with count 0, the game phase is advanced and the
            // buffer is copied again before board slots 0 to 4 are read.
            if (flags.count == 0) {
                this.game.advancePhase();
                flags.copyFrom(firstWinner.buffer);
            }

            for (int index = 0; index < 5; index++) {
                if (flags.data[index] == 0) {
                    this.actor.boardPanels.configurePanel(buttonImage, labelImage, iconImage, index);
                }
            }

            for (int index = 0; index < group.size; index++) {
                Unit unit = group.getUnit((byte) index);
                // Units in state 0 or 2 are skipped. For the rest, a track's main and overlay
                // layouts are reset unless the unit is a winner with the matching flag (5 or 6)
                // set.
                if (unit.state != 0 && unit.state != 2) {
                    boolean pending = false;
                    for (int item = 0; item < this.winners.items.size(); item++) {
                        if (unit == this.winners.getItem(item)) {
                            pending = true;
                            break;
                        }
                    }

                    BaseScene track = seatPanels.tracks[(byte) index];
                    flags.copyFrom(unit.buffer);
                    if (flags.data[5] == 0 || !pending) {
                        track.setLayout(buttonImage, labelImage, iconImage);
                    }
                    if (flags.data[6] == 0 || !pending) {
                        track.setOverlayLayout(buttonImage, labelImage, iconImage);
                    }
                }
            }

            // Only the track targets whose flags are set for a winner are added to effect group
            // 14.
            for (int item = 0; item < this.winners.items.size(); item++) {
                Unit unit = this.winners.getItem(item);
                byte slot = group.indexOf(unit);
                flags.copyFrom(unit.buffer);
                BaseScene track = seatPanels.tracks[slot];
                boolean left = flags.data[5] != 0;
                boolean right = flags.data[6] != 0;
                EffectManager effects = GameApp.getInstance().state.effects;
                if (left) {
                    effects.addWidget((byte) 14, track.firstTarget.findChild());
                }
                if (right) {
                    effects.addWidget((byte) 14, track.secondTarget.findChild());
                }
            }

            PanelManager boardPanels = this.actor.boardPanels;
            EffectManager effects = GameApp.getInstance().state.effects;
            flags.copyFrom(firstWinner.buffer); // the first winner's board cards, as the panels were set above
            for (int index = 0; index < 5; index++) {
                if (flags.data[index] == 1) {
                    effects.addWidget((byte) 14, boardPanels.panels[index].findChild());
                }
            }

            this.effects.moveTo((byte) 14, (byte) 1, -73);
        } else if (command == 24) {
            this.actor.hud.onDismiss();
        }

        super.queueCommand(command);
    }
}
