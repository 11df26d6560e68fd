/*
 * A player-side Controller that keeps its own reel state in a private field instead of the
 * inherited current slot, so getCurrent, assign, clearCurrent, save and load all work on that
 * field. Every instance is built on the one controller entry held at index 10 of the match slots.
 * Setting hp also copies the amount into the player's pending level unless the fast setting is on.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.Triple;

public final class Avatar extends Controller {
	/**
	* the avatar slot
	*/
	private ReelState spare = new ReelState();

	/**
	* Constructor.
	*/
	public Avatar() {
		super(controllerSlot());
	}

	/**
	* Gets the shared controller entry, creating it on first use.
	*
	* @return the controller entry
	*/
	private static Triple controllerSlot() {
		ControllerTable matchSlots;

		matchSlots = MatchState2.getInstance().slots;
		// Created only once; every later avatar reuses this same entry object.
		if (matchSlots.controllers[10] == null) {
			matchSlots.controllers[10] = new Triple(7, -1);
		}

		return matchSlots.controllers[10];
	}

	/**
	* @see unnamed.Unit#isSpecial()
	*/
	public final boolean isSpecial() {
		return true;
	}

	/**
	* @see unnamed.Unit#reset()
	*/
	public final void reset() {
		spare = null;
		super.reset();
	}

	/**
	* @see unnamed.Unit#clearCurrent()
	*/
	public final void clearCurrent() {
		super.clearCurrent();
		spare.type = (byte) -1;
	}

	/**
	* @see unnamed.Unit#save(DataBlock)
	*/
	public final void save(DataBlock rs) {
		// Written before the base fields, and load reads them back in the same order.
		rs.writeByte(spare.type);
		rs.writeInt(spare.position);
		super.save(rs);
	}

	/**
	* @see unnamed.Unit#load(DataBlock)
	*/
	public final void load(DataBlock inputBlock) {
		spare.type = inputBlock.readByte();
		spare.position = inputBlock.readInt();
		super.load(inputBlock);
	}

	/**
	* @see unnamed.Unit#assign(unnamed.ReelState)
	*/
	public final void assign(ReelState source) {
		spare.type = source.type;
		spare.position = source.position;
		checkTarget(spare);
		dirty = true;
	}

	/**
	* @see unnamed.Unit#getCurrent()
	*/
	public final ReelState getCurrent() {
		return spare;
	}

	/**
	* @see unnamed.Unit#setHp(int)
	*/
	public final void setHp(int amount) {
		super.setHp(amount);

		GameApp app = GameApp.getInstance();
		if (!app.state.settings.fast) {
			app.state.playerStats.pendingLevel = amount;
		}

	}
}
