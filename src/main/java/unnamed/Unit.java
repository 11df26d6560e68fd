/*
 * Holds one participant's hp, a state code, two card pairs, four stored reel states and a current
 * one, and persists them in a fixed order. State codes move through the methods: damage sets 4
 * when hp reaches 0, heal turns 4 back into 1 once hp is positive, restart picks 1 or 0 from hp,
 * and isActive accepts 1, 3, 4 and 5. checkTarget feeds a gauge from the trend chosen on its
 * previous call.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.Tableau;

public abstract class Unit {

	public boolean isSpecial() {
		return false;
	}
	
	public Tableau buffer;
	public byte state = -1;
	public ReelState currentSlot;
	public ReelState[] statefulSlots = null;
	public byte[] holeCards = null;
	public byte[] playedCards = null;
	public int level;
	public int turns;
	public boolean dirty;
	public int hp;
	public int buddyGauge;
	public int totalDamage;
	public boolean lockedUntilNextRound;
	private int trendChange;
	public CString levelString;

	public Unit() {

		this.buffer = new Tableau();

		this.holeCards = new byte[2];
		this.playedCards = new byte[2];
		ByteUtils.fillBytes(this.playedCards, 2);
		ByteUtils.fillBytes(this.holeCards, 2);

		this.statefulSlots = new ReelState[4];

		for (int i = 0; i < this.statefulSlots.length; i++)
			this.statefulSlots[i] = null;

		for (int k = 0; k < 4; k++) {
			this.statefulSlots[k] = new ReelState();
		}
	}

	public void reset() {
		this.currentSlot = null;
	}

	/**
	 * Copies the fields into the existing current slot, so currentSlot must already be set; the
	 * source object itself is not kept.
	 */
	public void assign(ReelState source) {
		this.currentSlot.type = source.type;
		this.currentSlot.position = source.position;
		checkTarget(this.currentSlot);
		dirty = true;
	}

	public ReelState getCurrent() {
		return this.currentSlot;
	}

	public final boolean isDone() {
		return this.currentSlot.type == 5;
	}

	public final void heal(int amount) {
		setHp(this.hp + amount);
		if (this.state == 4 && this.hp > 0)
			this.state = 1;
	}

	public final void damage(int amount) {
		this.totalDamage += amount;
		setHp(this.hp - amount);
		// Only an exact zero sets state 4; hp driven below zero leaves the state as it was.
		if (this.hp == 0) {
			this.state = 4;

		}
	}

	public void setHp(int amount) {
		this.hp = amount;
	}

	public void setState(byte state) {
		this.state = state;
	}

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

	public void clearCurrent() {
		this.totalDamage = 0;
		this.currentSlot.type = (byte) -1;
		this.currentSlot.position = 0;

	}

	public boolean isBlocked() {
		return false;
	}

	public void save(DataBlock rs) {

		rs.writeInt(this.hp);
		rs.writeByte(this.state);
		rs.writeInt(this.level);
		rs.writeInt(this.turns);
		rs.writeInt(this.totalDamage);
		rs.writeInt(holeCards[0]);
		rs.writeInt(holeCards[1]);
		rs.writeInt(playedCards[0]);
		rs.writeInt(playedCards[1]);

		for (int i = 0; i < 4; i++) {
			rs.writeByte(statefulSlots[i].type);
			rs.writeInt(statefulSlots[i].position);
		}

		rs.writeByte(this.currentSlot.type);
		rs.writeInt(this.currentSlot.position);

		rs.writeByte(this.dirty ? (byte) 1 : (byte) 0);
		rs.writeBool(this.lockedUntilNextRound);
	}

	/**
	 * Reads fields in the same order save writes them; cards are stored as ints and cut back to
	 * bytes here.
	 */
	public void load(DataBlock rs) {

		hp = rs.readInt();
		state = rs.readByte();
		level = rs.readInt();
		turns = rs.readInt();
		totalDamage = rs.readInt();
		holeCards[0] = (byte) rs.readInt();
		holeCards[1] = (byte) rs.readInt();
		playedCards[0] = (byte) rs.readInt();
		playedCards[1] = (byte) rs.readInt();

		for (int i = 0; i < 4; i++) {
			statefulSlots[i].type = rs.readByte();
			statefulSlots[i].position = rs.readInt();
		}

		currentSlot.type = rs.readByte();
		currentSlot.position = rs.readInt();

		dirty = rs.readByte() != 0;

		lockedUntilNextRound = rs.readBool();
	}

	public final boolean isDead() {
		return this.state == 0;
	}

	public final boolean isActive() {

		return this.state == 4 || this.state == 1
				|| this.state == 5 || this.state == 3;
	}

	/**
	 * The gauge first receives the trend left by the previous call and is floored at 0, then a new
	 * trend is chosen. Example: a type 3 target whose position equals hp sets 6, so the next call
	 * adds 6; any type other than 3 or 4 sets -2. A type 3 or 4 target matching neither test keeps
	 * the old trend.
	 */
	public final void checkTarget(ReelState target) {
		this.buddyGauge += this.trendChange;
		if (this.buddyGauge < 0) {
			this.buddyGauge = 0;
		}
		if ((target.type == 3) || (target.type == 4)) {
			if (target.position == hp)
				this.trendChange = 6;
			else if (target.position > 30 * MatchState2.getInstance().timer.computeBigBlind())
				this.trendChange = 4;
		}
		else
			this.trendChange = -2;
	}
}
