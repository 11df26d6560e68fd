package unnamed;

import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.MathUtil;
import ca.lanredex.flight.Triple;

public abstract class UnitGroup {

	public abstract boolean isFinished();

	public abstract void begin();

	public abstract void finish();

	public final Unit getPrevious(Unit m) {
		int pivot = indexOf(m) - 1;
		return units[pivot >= 0 ? pivot : size - 1];
	}

//getNext

	public final Unit getNext(Unit m) {
		int n = indexOf(m) + 1;
		return units[n == size ? 0 : n];
	}

//setUnit

	public final void setUnit(byte index, int amount, Triple data, boolean leading) {
		index = (byte) resolveSlot(index);

		if (units[index] != null) {
			units[index].reset();
			units[index] = null;
		}

		units[index] = new Controller(data, leading);
		units[index].setHp(amount);

		if (units[index].isBlocked()) {
			Controller lead = (Controller) units[index];
			int pivot = lead.getSize();
			boolean coin = true;

			// an already chosen lead is only replaced by chance
			if (this.lead != -1)
				coin = MathUtil.randomShort((short) 0, (short) 1) == 1;

			if (coin)
				this.lead = pivot;
		}
	}

	/**
	* Constructor.
	*/
	public UnitGroup() {
		if ((GameApp.getInstance().state.settings).isIdle()) {
			this.size = 2;
		}
		else {
			this.size = 5;
		}

		this.units = new Unit[this.size];
		for (int i = 0; i < this.size; i++) {
			this.units[i] = null;
		}

		this.matrix = new int[this.size][this.size];
		this.counts = new int[this.size];
	}

//rowSum

	public final int rowSum(int mode) {
		int total = 0;

		for (int i = 0; i < this.size; i++)
			total += this.matrix[mode][i];

		return total;
	}

//total

	public final int totalCount() {
		int total = 0;

		for (int i = 0; i < this.size; i++)
			total += this.counts[i];

		return total;
	}

//save

	public void save(DataBlock rs) {
		for (int i = 0; i < this.size; i++)
			this.units[i].save(rs);

		for (int i = 0; i < this.size; i++) {
			for (int k = 0; k < this.size; k++)
				rs.writeInt(this.matrix[k][i]);

			rs.writeInt(this.counts[i]);
		}

		rs.writeInt(this.selected);
		rs.writeInt(this.round);
		rs.writeByte((byte) this.lead);
	}

//load

	public void load(DataBlock src) {
		for (int i = 0; i < this.size; i++)
			this.units[i].load(src);

		for (int k = 0; k < this.size; k++) {
			for (int t = 0; t < this.size; t++)
				this.matrix[t][k] = src.readInt();

			this.counts[k] = src.readInt();
		}

		this.selected = src.readInt();
		this.round = src.readInt();
		this.lead = src.readByte();
	}

//count

	public final int countState(byte code) {
		int index = 0;
		for (int i = 0; i < this.size; i++) {
			if (this.units[i].state == code)
				index++;
		}
		return index;
	}

//countActive

	public final int countActive() {
		int total = 0;

		for (int i = 0; i < this.size; i++) {
			if (this.units[i].isActive())
				total++;
		}

		return total;
	}

//resetRound

	public void resetRound() {
		this.round = 0;
		clearMatrix();
		for (int i = 0; i < this.size; i++)
			this.counts[i] = 0;

		for (int i = 0; i < this.size; i++)
			units[i].restart();
	}

//splitCounts

	public final void splitCounts() {
		int dead = countState((byte) 4);

		clearMatrix();

		for (int i = 0; i < this.size; i++)
			matrix[0][i] = this.counts[i];

		if (dead == 0) {
			this.selected = 1;
			return;
		}

		int[] joined_data = new int[this.size];
		int k = 0;
		for (byte j = 0; j < this.size; j++) {
			if (getUnit(j).state == 4)
				joined_data[k++] = this.counts[j];
		}

		ArrayUtils.sortDescending(joined_data, dead);

		int unique = 0;

		for (int i = 0; i < dead; i++) {
			if (i == 0 || joined_data[unique - 1] != joined_data[i]) {
				joined_data[unique++] = joined_data[i];
			}
		}

		int[] sorted = joined_data;
		int count = unique;
		ArrayUtils.sortDescending(sorted, count);

		int[] groups = new int[this.size];

		for (int i = 0; i < this.size; i++)
			groups[i] = this.counts[i];

		ArrayUtils.sortDescending(groups, this.size);
		this.selected = unique;

		if (groups[0] > sorted[0])
			this.selected++;

		for (int i = 0; i < this.selected - 1; i++) {
			int remain = sorted[unique - i - 1];
			if (i != 0) {
				remain -= sorted[unique - i];
			}
			for (int m = 0; m < this.size; m++) {
				if ((this.matrix[i][m] - remain) > 0) {
					this.matrix[i + 1][m] = this.matrix[i][m] - remain;
					this.matrix[i][m] = remain;
				}
			}
		}
	}

//countAlive

	public final int countAlive() {
		int total = this.size - 1;
		int end = this.size - 1;
		for (int i = 0; i < end; i++) {
			if (this.units[i].isDead())
				total--;
		}
		return total;
	}

//allActed

	public final boolean allActed() {
		int alive = 0;
		int acted = 0;

		for (int i = 0; i < this.size; i++) {
			if (this.units[i].isActive()) {
				alive++;
				if (this.units[i].lockedUntilNextRound)
					acted++;
			}
		}

		return alive == acted;
	}

//indexOf

	public final byte indexOf(Unit ci) {
		if (ci != null) {
			for (int j = 0; j < this.size; j++) {
				if (ci == this.units[j])
					return (byte) j;
			}
		}
		return -1;
	}

//getUnit

	public final Unit getUnit(byte index) {
		index = (byte) resolveSlot(index);
		return index == -1 ? null : (Unit) this.units[index];
	}

//hasLink

	public final boolean hasLink(byte getIndex) {
		return isLinked(this.selected - 1, getIndex);
	}

//nextRound

	public final void nextRound() {
		this.round++;
	}

//fillGroup

	public final void fillGroup(ItemList group, int target) {
		group.items.removeAllElements();
		byte map = -1;

		for (map = 0; map < this.size; map++) {
			if (isLinked(target, map)) {
				if (this.units[map].state != 2)
					group.addItem(units[map]);
			}
		}
	}

	/**
	* Fills the container with the linked units of the highest level.
	*
	* @param container
	*            the list to be filled
	* @param index
	*            the group target
	*/

	public final void splitGroups(ItemList container, int index) {
		container.items.removeAllElements();
		ItemList input = new ItemList();
		fillGroup(input, index);
		Unit current = input.getItem(0);

		int value = current.level;
		container.insertItem(input.getItem(0), 0);
		int entry = 1;
		short result;

		int lim = input.items.size();
		for (int i = 1; i < lim; i++) {
			current = input.getItem(i);
			if ((result = NibbleCodec.compareNibbles(value, current.level)) == 0) {
				container.insertItem(input.getItem(i), entry++);
			}
			else if (result < 0) {
				container.items.removeAllElements();
				container.insertItem(input.getItem(i), 0);
				entry = 1;
				current = input.getItem(i);
				value = (int) current.level;
			}
		}

		input.items.removeAllElements();
	}

	/**
	* Distribute hp.
	*
	* @param group
	*            the group to be healed.
	* @param target
	*            the group target
	*/
	public final void distributeHp(ItemList group, int target) {
		int total = rowSum(target);
		int pivot = total / group.items.size();
		int extra = total - pivot * group.items.size();

		for (int i = 0; i < group.items.size(); i++) {
			int value = 0;

			if (extra > 0) {
				value = 1;
				extra--;
			}
			((Unit) group.getItem(i)).heal(pivot + value);
			((Unit) group.getItem(i)).turns += pivot + value;
		}

		selected--;
		round--;
	}

	/**
	* Clear matrix.
	*/
	private void clearMatrix() {
		for (int i = 0; i < this.size; i++)
			for (int k = 0; k < this.size; k++)
				this.matrix[k][i] = 0;

	}

	public abstract byte[] toBytes();

	/**
	* Get active units.
	*
	* @param list
	*            the list to be filled.
	*/
	public final void collectActive(MenuList list) {
		byte map;
		list.items.removeAllElements();

		for (map = 0; map < this.size; map++) {
			if (this.units[map].state != 0) {
				list.items.addElement(((Controller) this.units[map]));
			}
		}
	}

	public Unit[] units = null;
	public int[][] matrix = null;
	public int[] counts = null;
	public int selected = -1;
	public int round;
	public int size = -1;
	public int lead = -1;
	public static byte maxSlots() {
		return (byte) ((GameApp.getInstance().state.settings).isIdle() ? 1
				: 4);
	}

//isLinked

	public final boolean isLinked(int getIndex, byte getIndex2) {
		return this.matrix[getIndex][getIndex2] > 0;
	}

//resolveSlot

	private static int resolveSlot(byte getIndex) {
		return getIndex != -1
				&& ((GameApp.getInstance().state.settings).isIdle() && getIndex != UnitGroup
						.maxSlots()) ? 0 : getIndex;
	}

//setUnit

	public final void setUnit(byte index, int amount, Triple data) {
		setUnit(index, amount, data, false);
	}

}
