/*
 * Holds up to 27 effect slots, each a TreeNode that pairs a dispatcher with an end frame (its
 * index) and a priority. Slots are filled by populate or put. moveTo starts a slot's dispatcher
 * and links its node at the head of a running list, whose head is order.view and whose parent
 * links lead to older entries. detach stops a dispatcher, unlinks its node, and reports the node's
 * priority to the screen controller if it was running. The manager stays in the command list while
 * the running list is non-empty, and notifyChange walks that list to detach finished effects.
 * moveTo, addChild, detach and reattach read their slot without a null check, so it must be filled
 * first.
 */
package unnamed;

import ca.lanredex.flight.Counter;
import ca.lanredex.flight.EventDispatcher;
import ca.lanredex.flight.Fixed;
import ca.lanredex.flight.FrameTrack;
import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.Listener;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.RangedDispatcher;
import ca.lanredex.flight.TreeNode;
import ca.lanredex.flight.GameScreen;

public final class EffectManager extends Listener
{
	private ViewHolder order;
	public TreeNode[] slots = new TreeNode[27];
	
	public EffectManager()
	{
		short count = (short)this.slots.length;
		
		for (int i = 0; i < count; ++i) {
			this.slots[i] = null;
		}

		this.order = new ViewHolder();
	}
	
	public final void populate(GameStateScreen reader, byte first, int offset, int count)
	{
		// After the cursor is set to offset, each pass reads a dispatcher and then an int (the end
		// frame) for slot i.
		reader.setCursor(offset);
		
		for (int i = first; i < first + count; ++i)
		{
			RangedDispatcher owner = (RangedDispatcher) reader.getSlot(-1);
			int index = reader.getInt(-1);
			TreeNode node = new TreeNode((byte)i);
			node.setOwner(owner);
			node.setIndex(index);
			this.slots[i] = node;
		}

	}
	
	public final void put(byte slot, RangedDispatcher owner, int index)
	{
		TreeNode node = new TreeNode(slot);
		node.setOwner(owner);
		node.setIndex(index);
		this.slots[slot] = node;
	}
	
	public final void removeRange(byte first, int count)
	{
		for (int i = first; i < first + count; ++i)
			if (this.slots[i] != null)
				this.clearSlot((byte)i);
	}
	
	public final void addChild(byte slot, Listener child, int index)
	{
		EventDispatcher owner = this.slots[slot].getOwner();
		if (index == -1) {
			// first free track, or track 0 when every track is taken
			int free = 0;
			for (int i = 0; i < owner.getListenerCount(); ++i) {
				FrameTrack track = (FrameTrack) owner.getListener(i);
				if (track.target == null) {
					free = i;
					break;
				}
			}

			// With tracks 0 and 1 taken and track 2 free, the child goes on track 2.
			index = free;
		}

		FrameTrack track = (FrameTrack)owner.getListener(index);
		track.setTarget(child);
	}
	
	public final void clearAll()
	{
		TreeNode next;
		for (TreeNode node = this.order.view; node != null; node = next)
		{
			// The next link is read before evict, because detach clears this node's links.
			next = node.getParent();
			this.evict(node.getKind());
		}
	}
	
	public final void removeRoot(byte slot)
	{
		Listener owner = this.slots[14].getOwner();
		this.clearRecursive(owner);
	}
	
	public final void moveTo(byte slot, byte mode, int priority)
	{
		TreeNode node = this.slots[slot];
		EventDispatcher owner = node.getOwner();
		// Mode 1 plays from frame 0; any other mode starts from the end frame.
		int start = mode == 1 ? 0 : node.getIndex();

		node.setPriority(priority);
		if (GameScreen.getCommandList().hasListener(owner)) {
			this.unlink(node); // started again while it runs: it moves to the head (linked twice, it looped)
		}
		GameScreen.getCommandList().addListener(owner);
		owner.paused = false;
		// A non-zero mode also sets the dispatcher's speed to that mode with 16 fraction bits, so
		// mode 1 gives speed 1.0.
		this.applyRecursive(owner, start, 1, mode);

		// put the node at the head of the running list
		ViewHolder holder = this.order;
		// The new head has no newer neighbour; the old head becomes its parent and points forward
		// to it.
		node.setNext(null);
		TreeNode head = holder.view;
		if (head != null) {
			node.setParent(head);
			head.setNext(node);
		} else {
			node.setParent((TreeNode) null);
		}
		holder.view = node;
		// Registers the manager itself so that it stays in the command list while any effect runs.
		GameScreen.getCommandList().addListener(this);
	}
	
	public final void addWidgetAt(byte slot, byte mode)
	{
		this.moveTo(slot, mode, 10);
	}
	
	public final void addWidget(byte slot, Listener child)
	{
		this.addChild((byte)14, child, -1);
	}
	
	public final boolean hasSlot(byte slot)
	{
		boolean present;
		if (this.slots[slot] != null)
			present = true;
		else
			present = false;
		
		return present;
	}
	
	public final boolean isVisible()
	{
		return GameScreen.getCommandList().hasListener(this);
	}
	
	public final boolean isActive(byte index)
	{
		boolean active;
		if (this.slots[index] == null)
			active = false;
		else
		{
			EventDispatcher owner = this.slots[index].getOwner();
			active = GameScreen.getCommandList().hasListener(owner);
		}

		return active;
	}

	public final boolean isAnimating(byte index)
	{
		boolean animating;
		if (this.slots[index] == null) {
			animating = false;
		} else {
			TreeNode node = this.slots[index];
			EventDispatcher owner = node.getOwner();
			int frame = owner.time;
			// With an end frame of 30, times 0 and 30 give false and time 15 gives true.
			if (GameScreen.getCommandList().hasListener(owner) && frame > 0 && frame < node.getIndex())
				animating = true;
			else
				animating = false;
		}
		
		return animating;
	}
	
	public final void detach(byte index)
	{
		EventDispatcher owner = this.slots[index].getOwner();
		// Whether it was running is read before removeListener changes the answer.
		boolean wasActive = GameScreen.getCommandList().hasListener(owner);
		
		// The time is reset and the dispatcher paused, so a later moveTo starts it fresh.
		owner.time = 0;
		owner.paused = true;
		GameScreen.getCommandList().removeListener(owner);

		TreeNode node = this.slots[index];
		if (node != null && wasActive) { // a node that is not running is not in the list: its links may be stale
			this.unlink(node);
		}

		// Once the running list is empty, the manager leaves the command list.
		if (this.order.view == null) {
			GameScreen.getCommandList().removeListener(this);
		}

		if (wasActive) {
			// Only a running effect reports its priority, and the slot must still hold the node,
			// which is why clearSlot nulls it only after detach.
			GameApp.getInstance().state.screenController.handleCommand(this.slots[index].getPriority());
		}
	}
	
	public final void evict(byte index)
	{
		if (this.isActive(index)) {
			TreeNode node = this.slots[index];
			EventDispatcher owner = node.getOwner();
			// Jumps to the last frame in the playing direction: the end frame for positive speed,
			// or 0 when playing backwards.
			int frame = owner.speed.isPositive() ? node.getIndex() : 0;
			this.applyLayer(owner, frame, 0);
			this.detach(index);
		}
	}
	
	// unlink the node from the running list
	private void unlink(TreeNode node)
	{
		ViewHolder holder = this.order;
		TreeNode next = node.getNext();
		TreeNode parent;
		// The older neighbour now points forward past the removed node.
		if ((parent = node.getParent()) != null) {
			parent.setNext(next);
			node.setParent((TreeNode)null);
		}

		if (next != null) {
			next.setParent(parent);
			node.setNext((TreeNode)null);
		} else {
			// A node with no newer neighbour was the head, so the head moves to the older node.
			holder.view = parent;
		}
	}
	
	public final void clearSlot(byte slot)
	{
		if (this.slots[slot] != null)
		{
			this.detach(slot);
			this.slots[slot] = null;
		}
	}
	
	public final void reattach(byte index)
	{
		TreeNode node = this.slots[index];
		EventDispatcher owner = node.getOwner();
		// Unlike evict, this moves to the starting frame of the playing direction and leaves the
		// effect registered.
		int frame = owner.speed.isPositive() ? 0 : node.getIndex();
		this.applyLayer(owner, frame, 0);
	}
	
	public final void notifyChange(int frame, int step)
	{
		TreeNode next;
		for (TreeNode node = this.order.view; node != null; node = next)
		{
			// The next link is read first, because detach clears this node's links.
			next = node.getParent();
			byte slot = node.getKind();
			if (!node.isEnabled())
			{
				TreeNode current = this.slots[slot];
				EventDispatcher owner = current.getOwner();
				int counter = owner.time;
				// effects that are no longer running leave the list
				if (GameScreen.getCommandList().hasListener(owner) && !current.isEnabled()
						&& (counter <= 0 || counter >= current.getIndex())) {
					this.detach(slot);
				}
			}
		}
	}
	
	private void clearRecursive(Listener target)
	{
		if (target instanceof FrameTrack) {
			FrameTrack track = (FrameTrack) target;
			track.setTarget((Listener)null);
			return;
		}

		// Any other listener is walked as a dispatcher through all of its listeners.
		EventDispatcher dispatcher = (EventDispatcher)target;
		for (int i = 0; i < dispatcher.getListenerCount(); ++i)
			this.clearRecursive(dispatcher.getListener(i));
	}
	
	private void applyRecursive(Listener target, int frame, int step, byte mode)
	{
		// Null targets and listeners that are not dispatchers are left alone.
		if (target != null && target instanceof EventDispatcher) {
			EventDispatcher dispatcher = (EventDispatcher)target;
			if (mode != 0) {
				Fixed rate = new Fixed(Fixed.ofShifted(mode, 16));
				Counter.increment();
				Fixed copy = new Fixed(rate);
				copy.value = rate.value;
				dispatcher.speed = copy;
			}
			
			// The time is set before notifyChange, so the dispatcher sees the new frame.
			dispatcher.time = frame;
			dispatcher.notifyChange(frame, step);

			for (int i = 0; i < dispatcher.getListenerCount(); ++i) {
				// Children get the same frame but keep their speed, since applyLayer always passes
				// mode 0.
				this.applyLayer(dispatcher.getListener(i), frame, mode);
			}
		}
	}
	
	private void applyLayer(Listener target, int frame, int step)
	{
		this.applyRecursive(target, frame, step, (byte)0);
	}
}
