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

	public RangedDispatcher canvas;

	private FrameTrack[] slots = null; // per-item animation tracks
	public EffectManager screen;

	private SampleCurve[] slotAnims = null; // curves driving the tracks
	private int slotCount; // how many menu items get a track
	private int activeCount; // how many tracks including the two extra items
	public int currentOffset; // scroll offset, in items, when the slots were set up

	public final void setupSlots(RadioMenu params, int i, byte b) {
		short n = 1;
		int[] aColorMatrixRow = { 1 };
		int[] aColorMatrixRow2 = { 0 };
		boolean m = false;
		slotCount = i;
		this.currentOffset = 0;
		SelectableItem selectableItem = (SelectableItem) ((Container) params.getChild(1)).getChild(0);
		SelectableItem selectableItem2 = (SelectableItem) ((Container) params.getChild(1)).getChild(1);
		boolean childVisible2 = ((Widget) selectableItem).visible; // remember which extra items were visible
		boolean childVisible = ((Widget) selectableItem2).visible;

		// Set initial visibility for animation direction.
		if (b == 1) { // enter: hide the two extra items first
			((Widget) selectableItem).setVisible(false);
			((Widget) selectableItem2).setVisible(false);
		} else { // exit: the items start visible
			m = true;
		}
		slots = new FrameTrack[slotCount + 2];
		slotAnims = new SampleCurve[slotCount + 1];
		if (params.itemCount > slotCount) {
			SelectableItem selectableItem3 = (SelectableItem) params.getItem(0);
			this.currentOffset = params.getCursorSize() / ((Widget) selectableItem3).height;
		}

		// One curve and one track per menu item, started 100 apart.
		int i2;
		for (i2 = 0; i2 < this.slotCount; i2++) {
			params.getItem(i2 + this.currentOffset).setVisible(m);
			this.slotAnims[i2] = new SampleCurve((short) 2, (byte) 1, (byte) 0, (byte) 1);
			this.slotAnims[i2].reset((byte) 1);
			this.slotAnims[i2].setSample(0, 0, aColorMatrixRow2);
			this.slotAnims[i2].setSample(1, n, aColorMatrixRow);
			this.slots[i2] = new FrameTrack();
			this.slots[i2].curve = this.slotAnims[i2];
			this.slots[i2].setIndex(5);
			this.slots[i2].setTarget(params.getItem(i2 + this.currentOffset));
			this.canvas.addRange(this.slots[i2], 0, n);
			n += 100; // 100 between each successive item
		}

		// Add the shared curve for the two extra items and their tracks.
		this.slotAnims[i2] = new SampleCurve((short) 2, (byte) 1, (byte) 0, (byte) 1);
		this.slotAnims[i2].reset((byte) 1);
		this.slotAnims[i2].setSample(0, 0, aColorMatrixRow2);
		this.slotAnims[i2].setSample(1, n, aColorMatrixRow);
		int n2 = 0;
		if (childVisible2) {
			this.slots[i2 + n2] = new FrameTrack();
			this.slots[i2 + n2].curve = this.slotAnims[this.slotCount];
			this.slots[i2 + n2].setIndex(5);
			this.slots[i2 + n2].setTarget((SelectableItem) selectableItem);
			this.canvas.addRange(this.slots[i2 + n2], 0, n);
			n2++;
		}
		if (childVisible) {
			this.slots[i2 + n2] = new FrameTrack();
			this.slots[i2 + n2].curve = this.slotAnims[this.slotCount];
			this.slots[i2 + n2].setIndex(5);
			this.slots[i2 + n2].setTarget((SelectableItem) selectableItem2);
			this.canvas.addRange(this.slots[i2 + n2], 0, n);
			n2++;
		}
		this.activeCount = i2 + n2;

		// Set animation 26 to the total length.
		TreeNode animation = this.screen.slots[26];
		animation.setIndex(n);
	}

	public final void release() {
		if (this.slotAnims != null && this.slots != null) {
			if (this.canvas != null) {
				this.canvas.clearListeners();
			}
			int i;
			for (i = 0; i < this.slotCount; i++) {
				this.slotAnims[i] = null;
				this.slots[i] = null;
			}
			int i3 = i;
			while (i3 < this.activeCount) {
				this.slots[i3] = null;
				i3++;
			}
			this.slotAnims[this.slotCount] = null;
			this.slotAnims = null;
			this.slots = null;
		}
	}

}
