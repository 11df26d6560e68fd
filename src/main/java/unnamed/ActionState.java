package unnamed;

import ca.lanredex.flight.DataBlock;

/**
 * Base class for the states driven by a {@link GameContext}.
 */
public abstract class ActionState {
	/**
	* the director that controls this state.
	*/
	public GameContext owner;

	/**
	* the user interface to display data.
	*/
	public LevelScreen actor;

	/**
	* if a state change is pending, this is its destination.
	*/
	public byte pending;

	/**
	* the effect manager.
	*/
	public EffectManager effects;

	/**
	* the match state.
	*/
	public MatchState2 game;

	/**
	* Constructor.
	*
	* @param parent
	*            the director that controls this state.
	*/
	public ActionState(GameContext parent) {
		this.owner = parent;
		// -1 means no change is pending, and flushPending skips it.
		this.pending = -1;
		// The effect manager is the shared one from GameApp state, looked up once here.
		this.effects = GameApp.getInstance().state.effects;
		this.game = MatchState2.getInstance();
	}

	/**
	* Gets the kind of this state.
	*
	* @return the kind
	*/
	public abstract byte getKind();

	/**
	* Get priority.
	*
	* @return the priority
	*/
	public int getPriority() {
		return 2;
	}

	/**
	* Get the duration.
	*
	* @return the duration
	*/
	public int getDuration() {
		return 3;
	}

	/**
	* Does nothing by default.
	*/
	public void onEnter() {
	}

	/**
	* Does nothing by default.
	*/
	public void onExit() {
	}

	/**
	* Re-activates the owner when it is finished and entry 13 is not paused.
	*/
	public void requestLock() {
		if (this.owner.finished && !GameApp.getInstance().state.entryTable.entries[13].paused) {
			this.owner.setActivated(true);
		}
	}

	/**
	* Does nothing by default.
	*/
	public void onUpdate() {
	}

	/**
	* Request wait.
	*
	* @param reason
	*            the reason to wait
	*
	* @return true, if it was deferred.
	*/
	public boolean requestWait(int reason) {
		boolean deferred = false;

		// Returns true only when this call did the activation.
		if (!this.owner.activated) {
			this.owner.setActivated(true);
			deferred = true;
		}

		return deferred;
	}

	/**
	* Resets the phase, clears the effects and deactivates the owner.
	*/
	public void finish() {
		setPhase(0);
		effects.clearAll();
		owner.setActivated(false);
	}

	/**
	* Flush pending state change.
	*/
	public void flushPending(int millis, int delta) {
		if (pending != -1) {
			// The destination is applied once, then cleared so the next flush does nothing.
			owner.selectLayer(pending);
			pending = -1;
		}
	}

	public boolean isDone() {
		return false;
	}

	/**
	* Sets a pending state change, unless the pending one is 10.
	*
	* @param dest
	*            the destination of the state change to be issued.
	*/
	public final void setPending(byte dest) {
		// Once 10 is pending it cannot be overwritten; only flushPending clears it back to -1.
		if (pending != 10) {
			pending = dest;
		}
	}

	/**
	* Load state data.
	*
	* @param record
	*            the input stream.
	*/
	public void readState(DataBlock record) {}

	/**
	* Save state data.
	*
	* @param record
	*            the output stream.
	*/
	public void writeState(DataBlock record) {}

	/**
	* Passes the command on when the owner is active.
	*
	* @param command
	*            the command.
	*/
	public void queueCommand(byte command) {
		// With an inactive owner and no visible effects, the command is dropped.
		if (owner.activated) {
			effects.evict(command);
		}
		else if (effects.isVisible()) {
			actor.stepState = 2;
		}
	}

	public void onPause() {}

	public void onResume() {}

	/**
	* Sets the owner's phase.
	*
	* @param phase
	*            the new phase
	*/
	public final void setPhase(int phase) {
		this.owner.frameCounter = phase;
	}

	/**
	* Reset timer.
	*/
	public final void resetTimer() {
		if (actor.hud != null)
			actor.hud.addMessage(0);
	}

	/**
	* @param kind
	*            the screen to show while the owner is inactive.
	*/
	public final void sendCommand(byte kind) {
		if (!owner.activated) {
			actor.openDialog(kind);
		}
	}

	/**
	* Syncs HP.
	*/
	public final void syncHp() {
		// maxSlots() gives the last seat, 1 when idle and 4 otherwise, and resolveSlot passes that
		// value through unchanged.
		actor.seatPanels.getCurrentTrack().sendMessage(
				owner.trackSet.getUnit(UnitGroup.maxSlots()).hp);
	}

}
