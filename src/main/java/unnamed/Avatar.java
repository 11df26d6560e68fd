package unnamed;

public final class Avatar extends Controller {
	/**
	* the avatar slot
	*/
	private ADStatefulSlot spare = new ADStatefulSlot();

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
	private static ca.lanredex.flight.al controllerSlot() {
		ControllerTable matchSlots;

		matchSlots = MatchState.getInstance().slots;
		if (matchSlots.controllers[10] == null) {
			matchSlots.controllers[10] = new ca.lanredex.flight.al(7, -1);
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
	* @see unnamed.Unit#save(ca.lanredex.flight.av)
	*/
	public final void save(ca.lanredex.flight.av rs) {
		rs.a(spare.type);
		rs.a(spare.value);
		super.save(rs);
	}

	/**
	* @see unnamed.Unit#load(ca.lanredex.flight.av)
	*/
	public final void load(ca.lanredex.flight.av inputBlock) {
		spare.type = inputBlock.c();
		spare.value = inputBlock.f();
		super.load(inputBlock);
	}

	/**
	* @see unnamed.Unit#assign(unnamed.ADStatefulSlot)
	*/
	public final void assign(ADStatefulSlot source) {
		spare.type = source.type;
		spare.value = source.value;
		checkTarget(spare);
		dirty = true;
	}

	/**
	* @see unnamed.Unit#getCurrent()
	*/
	public final ADStatefulSlot getCurrent() {
		return spare;
	}

	/**
	* @see unnamed.Unit#setHp(int)
	*/
	public final void setHp(int amount) {
		super.setHp(amount);

		GameApp app = GameApp.getInstance();
		if (!(app.state.matchState).fast) {
			(app.state.playerStats).pendingLevel = amount;
		}

	}
}
