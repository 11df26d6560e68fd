package unnamed;

import ca.lanredex.flight.Container;
import ca.lanredex.flight.FrameTrack;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.RangedDispatcher;
import ca.lanredex.flight.SampleCurve;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.Widget;
import ca.lanredex.flight.TreeNode;

/**
 * Animates menu items into view on entry and out of view on exit. Creates a new
 * track and sample curve for each visible item, sets the spacing between items,
 * and starts the motion.
 */
public final class SlotManager {

	public RangedDispatcher dispatcher;

	private FrameTrack[] slots = null; // per-item animation tracks
	public EffectManager effects;

	private SampleCurve[] slotAnims = null; // curves driving the tracks
	private int slotCount; // how many menu items get a track
	private int activeCount; // how many tracks including the two extra items
	public int currentOffset; // scroll offset, in items, when the slots were set up

	/**
	 * Needs at least count + currentOffset menu items, plus dispatcher and effects set. Direction
	 * 1 hides the items and arrows for entry. Any other value starts them visible for exit. Pair
	 * each call with release.
	 */
	public final void setupSlots(RadioMenu menu, int count, byte direction) {
		short time = 1;
		// Each curve runs from 0 to 1. Item n reaches 1 at time 1 + 100n.
		int[] end = { 1 };
		int[] start = { 0 };
		boolean visible = false;
		slotCount = count;
		this.currentOffset = 0;
		SelectableItem firstArrow = (SelectableItem) ((Container) menu.getChild(1)).getChild(0);
		SelectableItem secondArrow = (SelectableItem) ((Container) menu.getChild(1)).getChild(1);
		boolean firstArrowVisible = ((Widget) firstArrow).visible; // remember which extra items were visible
		boolean secondArrowVisible = ((Widget) secondArrow).visible;

		// Set initial visibility for animation direction.
		if (direction == 1) { // enter: hide the two extra items first
			((Widget) firstArrow).setVisible(false);
			((Widget) secondArrow).setVisible(false);
		} else { // exit: the items start visible
			visible = true;
		}
		// One track per item plus up to two for the arrows. One curve per item plus one shared by
		// both arrows.
		slots = new FrameTrack[slotCount + 2];
		slotAnims = new SampleCurve[slotCount + 1];
		if (menu.itemCount > slotCount) {
			SelectableItem firstItem = menu.getItem(0);
			// The offset is counted in whole items. Example: scroll 90 with items 30 high gives 3,
			// so rows 3 to 3 + count - 1 are animated.
			this.currentOffset = menu.getScrollOffset() / ((Widget) firstItem).height;
		}

		// One curve and one track per menu item, started 100 apart.
		int item;
		for (item = 0; item < this.slotCount; item++) {
			menu.getItem(item + this.currentOffset).setVisible(visible);
			this.slotAnims[item] = new SampleCurve((short) 2, (byte) 1, (byte) 0, (byte) 1);
			this.slotAnims[item].reset((byte) 1);
			this.slotAnims[item].setSample(0, 0, start);
			this.slotAnims[item].setSample(1, time, end);
			this.slots[item] = new FrameTrack();
			this.slots[item].curve = this.slotAnims[item];
			this.slots[item].setIndex(5);
			this.slots[item].setTarget(menu.getItem(item + this.currentOffset));
			this.dispatcher.addRange(this.slots[item], 0, time);
			// Example with count 4: items end at 1, 101, 201 and 301, and time is then 401 for the
			// arrows and animation 26.
			time += 100; // 100 between each successive item
		}

		// Add the shared curve for the two extra items and their tracks.
		this.slotAnims[item] = new SampleCurve((short) 2, (byte) 1, (byte) 0, (byte) 1);
		this.slotAnims[item].reset((byte) 1);
		this.slotAnims[item].setSample(0, 0, start);
		this.slotAnims[item].setSample(1, time, end);
		int extra = 0;
		// Only arrows that were visible before setup get a track.
		if (firstArrowVisible) {
			this.slots[item + extra] = new FrameTrack();
			this.slots[item + extra].curve = this.slotAnims[this.slotCount];
			this.slots[item + extra].setIndex(5);
			this.slots[item + extra].setTarget(firstArrow);
			this.dispatcher.addRange(this.slots[item + extra], 0, time);
			extra++;
		}
		if (secondArrowVisible) {
			this.slots[item + extra] = new FrameTrack();
			this.slots[item + extra].curve = this.slotAnims[this.slotCount];
			this.slots[item + extra].setIndex(5);
			this.slots[item + extra].setTarget(secondArrow);
			this.dispatcher.addRange(this.slots[item + extra], 0, time);
			extra++;
		}
		// release clears slots up to activeCount, so this must count only the arrow tracks
		// actually made.
		this.activeCount = item + extra;

		// Set animation 26 to the total length.
		TreeNode animation = this.effects.slots[26];
		animation.setIndex(time);
	}

	public final void release() {
		// A second call finds the arrays null and does nothing.
		if (this.slotAnims != null && this.slots != null) {
			if (this.dispatcher != null) {
				this.dispatcher.clearListeners();
			}
			int i;
			for (i = 0; i < this.slotCount; i++) {
				this.slotAnims[i] = null;
				this.slots[i] = null;
			}
			int j = i;
			while (j < this.activeCount) {
				this.slots[j] = null;
				j++;
			}
			// The shared arrow curve sits at index slotCount.
			this.slotAnims[this.slotCount] = null;
			this.slotAnims = null;
			this.slots = null;
		}
	}

}
