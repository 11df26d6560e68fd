package unnamed;

public abstract class Unit {

	public boolean isSpecial() {
		return false;
	}
	
//fields

	public ca.lanredex.flight.b buffer;
	public byte state = -1;
	public ADStatefulSlot currentSlot;
	public ADStatefulSlot[] statefulSlots = null;
	public byte[] goodnessTraits = null;
	public byte[] badnessTraits = null;
	public int level;
	public int turns;
	public boolean dirty;
	public int hp;
	public int buddyGauge;
	public int totalDamage;
	public boolean lockedUntilNextRound;
	private int trendChange;
	public ca.lanredex.flight.ag levelString;

//constructor

	public Unit() {

		this.buffer = new ca.lanredex.flight.b();

		this.goodnessTraits = new byte[2];
		this.badnessTraits = new byte[2];
		Arrays.fillBytes(this.badnessTraits, 2);
		Arrays.fillBytes(this.goodnessTraits, 2);

		this.statefulSlots = new ADStatefulSlot[4];

		for (int i = 0; i < this.statefulSlots.length; i++)
			this.statefulSlots[i] = null;

		for (int k = 0; k < 4; k++) {
			this.statefulSlots[k] = new ADStatefulSlot();
		}
	}

//reset

	public void reset() {
		this.currentSlot = null;
	}

//assign

	public void assign(ADStatefulSlot source) {
		this.currentSlot.type = source.type;
		this.currentSlot.value = source.value;
		checkTarget(this.currentSlot);
		dirty = true;
	}

//getCurrent

	public ADStatefulSlot getCurrent() {
		return this.currentSlot;
	}

//isDone

	public final boolean isDone() {
		return this.currentSlot.type == 5;
	}

//heal

	public final void heal(int amount) {
		setHp(this.hp + amount);
		if (this.state == 4 && this.hp > 0)
			this.state = 1;
	}

//damage

	public final void damage(int amount) {
		this.totalDamage += amount;
		setHp(this.hp - amount);
		if (this.hp == 0) {
			this.state = 4;

		}
	}

//setHp

	public void setHp(int amount) {
		this.hp = amount;
	}

//setState

	public void setState(byte state) {
		this.state = state;
	}

//restart

	public void restart() {

		this.turns = 0;
		this.totalDamage = 0;
		clearCurrent();
		this.dirty = false;
		this.lockedUntilNextRound = false;
		if (hp > 0)
			setState((byte) 1);
		else
			setState((byte) 0);

	}

//clearCurrent

	public void clearCurrent() {
		this.totalDamage = 0;
		this.currentSlot.type = (byte) -1;
		this.currentSlot.value = 0;

	}

//isBlocked

	public boolean isBlocked() {
		return false;
	}

//save

	public void save(ca.lanredex.flight.av rs) {

		rs.a(this.hp);
		rs.a(this.state);
		rs.a(this.level);
		rs.a(this.turns);
		rs.a(this.totalDamage);
		rs.a((int) goodnessTraits[0]);
		rs.a((int) goodnessTraits[1]);
		rs.a((int) badnessTraits[0]);
		rs.a((int) badnessTraits[1]);

		for (int i = 0; i < 4; i++) {
			rs.a(statefulSlots[i].type);
			rs.a(statefulSlots[i].value);
		}

		rs.a(this.currentSlot.type);
		rs.a(this.currentSlot.value);

		rs.a(this.dirty ? (byte) 1 : (byte) 0);
		rs.b(this.lockedUntilNextRound);
	}

//load

	public void load(ca.lanredex.flight.av rs) {

		hp = rs.f();
		state = rs.c();
		level = rs.f();
		turns = rs.f();
		totalDamage = rs.f();
		goodnessTraits[0] = (byte) rs.f();
		goodnessTraits[1] = (byte) rs.f();
		badnessTraits[0] = (byte) rs.f();
		badnessTraits[1] = (byte) rs.f();

		for (int i = 0; i < 4; i++) {
			statefulSlots[i].type = rs.c();
			statefulSlots[i].value = rs.f();
		}

		currentSlot.type = rs.c();
		currentSlot.value = rs.f();

		dirty = rs.c() != 0;

		lockedUntilNextRound = rs.d();
	}

//isDead

	public final boolean isDead() {
		return this.state == 0;
	}

//isActive

	public final boolean isActive() {

		return this.state == 4 || this.state == 1
				|| this.state == 5 || this.state == 3;
	}

//checkTarget

	public final void checkTarget(ADStatefulSlot target) {
		this.buddyGauge += this.trendChange;
		if (this.buddyGauge < 0) {
			this.buddyGauge = 0;
		}
		if ((target.type == 3) || (target.type == 4)) {
			if (target.value == hp)
				this.trendChange = 6;
			else if (target.value > 30 * MatchState.getInstance().timer.getRemaining())
				this.trendChange = 4;
		}
		else
			this.trendChange = -2;
	}
}
