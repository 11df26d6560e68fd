/*
 * Manages a fixed ring of seats, 2 when idle and 5 otherwise, together with per-seat counts and a
 * size by size matrix whose rows split those counts into layers. splitCounts builds the layers
 * from the counts of units in state 4, after which isLinked, fillGroup and splitGroups find the
 * units sharing a layer and distributeHp pays that layer's row sum out to them. Every seat must
 * hold a unit before save, load, restarting or counting, since those loops dereference each one.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.MathUtil;
import ca.lanredex.flight.Triple;

public abstract class UnitGroup {

	public abstract boolean isFinished();

	public abstract void begin();

	public abstract void finish();

	/**
	 * Wraps around: with 5 seats the unit at index 0 gets index 4, and a unit not found (index -1)
	 * also gets the last seat.
	 */
	public final Unit getPrevious(Unit unit) {
		int pivot = indexOf(unit) - 1;
		return units[pivot >= 0 ? pivot : size - 1];
	}

	public final Unit getNext(Unit unit) {
		int next = indexOf(unit) + 1;
		return units[next == size ? 0 : next];
	}

	/**
	 * The old unit in the seat is reset before being replaced. If the new one is blocked, its size
	 * becomes the lead; an earlier lead is overwritten only when the random draw returns 1.
	 */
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

	public final int rowSum(int mode) {
		int total = 0;

		for (int i = 0; i < this.size; i++)
			total += this.matrix[mode][i];

		return total;
	}

	public final int totalCount() {
		int total = 0;

		for (int i = 0; i < this.size; i++)
			total += this.counts[i];

		return total;
	}

	/**
	 * For each seat, writes that seat's column of the matrix and then its count; load reads them
	 * in the same order.
	 */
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

	public final int countState(byte code) {
		int index = 0;
		for (int i = 0; i < this.size; i++) {
			if (this.units[i].state == code)
				index++;
		}
		return index;
	}

	public final int countActive() {
		int total = 0;

		for (int i = 0; i < this.size; i++) {
			if (this.units[i].isActive())
				total++;
		}

		return total;
	}

	public void resetRound() {
		this.round = 0;
		clearMatrix();
		for (int i = 0; i < this.size; i++)
			this.counts[i] = 0;

		for (int i = 0; i < this.size; i++)
			units[i].restart();
	}

	/**
	 * Row 0 starts as a copy of the counts, and with no state 4 units there is one layer.
	 * Otherwise the distinct state 4 counts set the layer caps, plus one extra layer when the
	 * largest count exceeds the largest cap. Example: counts 100, 50, 200 with seats 0 and 1 in
	 * state 4 give caps 100 and 50 and 3 layers, with rows 50,50,50 then 50,0,50 then 0,0,100.
	 */
	public final void splitCounts() {
		int allInCount = countState((byte) 4);

		clearMatrix();

		for (int i = 0; i < this.size; i++)
			matrix[0][i] = this.counts[i];

		if (allInCount == 0) {
			this.selected = 1;
			return;
		}

		int[] allInStakes = new int[this.size];
		int k = 0;
		for (byte j = 0; j < this.size; j++) {
			if (getUnit(j).state == 4)
				allInStakes[k++] = this.counts[j];
		}

		ArrayUtils.sortDescending(allInStakes, allInCount);

		int unique = 0;

		for (int i = 0; i < allInCount; i++) {
			// Keeps the first value and each value that differs from the last one kept, removing
			// repeats from the sorted stakes.
			if (i == 0 || allInStakes[unique - 1] != allInStakes[i]) {
				allInStakes[unique++] = allInStakes[i];
			}
		}

		int[] sorted = allInStakes;
		int count = unique;
		ArrayUtils.sortDescending(sorted, count);

		int[] groups = new int[this.size];

		for (int i = 0; i < this.size; i++)
			groups[i] = this.counts[i];

		ArrayUtils.sortDescending(groups, this.size);
		this.selected = unique;

		if (groups[0] > sorted[0])
			this.selected++;

		// Layer i keeps at most the (i+1)-th smallest cap minus the next smaller one; whatever a
		// seat holds above that moves to the next row.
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

	public final int countAlive() {
		int total = this.size - 1;
		int end = this.size - 1;
		for (int i = 0; i < end; i++) {
			if (this.units[i].isDead())
				total--;
		}
		return total;
	}

	/**
	 * Also true when no unit is active, since both counts stay 0.
	 */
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

	public final byte indexOf(Unit unit) {
		if (unit != null) {
			for (int j = 0; j < this.size; j++) {
				if (unit == this.units[j])
					return (byte) j;
			}
		}
		return -1;
	}

	public final Unit getUnit(byte index) {
		index = (byte) resolveSlot(index);
		return index == -1 ? null : this.units[index];
	}

	/**
	 * Checks the last layer built by splitCounts.
	 */
	public final boolean hasLink(byte seat) {
		return isLinked(this.selected - 1, seat);
	}

	public final void nextRound() {
		this.round++;
	}

	/**
	 * Skips units in state 2 even when they are linked to the layer.
	 */
	public final void fillGroup(ItemList group, int target) {
		group.items.removeAllElements();
		byte seat = -1;

		for (seat = 0; seat < this.size; seat++) {
			if (isLinked(target, seat)) {
				if (this.units[seat].state != 2)
					group.addItem(units[seat]);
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
			// A result of 0 adds a tie, a negative one restarts the list with this unit, and a
			// positive one leaves it out.
			if ((result = NibbleCodec.compareNibbles(value, current.level)) == 0) {
				container.insertItem(input.getItem(i), entry++);
			}
			else if (result < 0) {
				container.items.removeAllElements();
				container.insertItem(input.getItem(i), 0);
				entry = 1;
				current = input.getItem(i);
				value = current.level;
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
		// Splits the layer evenly and hands out the remainder one at a time from the front: a sum
		// of 10 over 3 units gives 4, 3 and 3, each also added to turns. Decrementing selected and
		// round afterwards drops the layer just paid.
		int total = rowSum(target);
		int pivot = total / group.items.size();
		int extra = total - pivot * group.items.size();

		for (int i = 0; i < group.items.size(); i++) {
			int value = 0;

			if (extra > 0) {
				value = 1;
				extra--;
			}
			group.getItem(i).heal(pivot + value);
			group.getItem(i).turns += pivot + value;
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
		byte seat;
		list.items.removeAllElements();

		for (seat = 0; seat < this.size; seat++) {
			if (this.units[seat].state != 0) {
				list.items.addElement(((Controller) this.units[seat]));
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
	/**
	 * Index of the last seat: 1 when idle, 4 otherwise.
	 */
	public static byte maxSlots() {
		return (byte) ((GameApp.getInstance().state.settings).isIdle() ? 1
				: 4);
	}

	public final boolean isLinked(int pot, byte seat) {
		return this.matrix[pot][seat] > 0;
	}

	/**
	 * When idle, any slot other than -1 and maxSlots maps to 0, so slot 3 becomes 0 while slot 1
	 * stays 1; otherwise the slot is returned unchanged.
	 */
	private static int resolveSlot(byte slot) {
		return slot != -1
				&& ((GameApp.getInstance().state.settings).isIdle() && slot != UnitGroup
						.maxSlots()) ? 0 : slot;
	}

	public final void setUnit(byte index, int amount, Triple data) {
		setUnit(index, amount, data, false);
	}

}
