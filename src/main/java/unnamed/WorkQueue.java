package unnamed;

// Screen queue backed by a LinkQueue.
public final class WorkQueue {
	public LinkQueue queue;

	public WorkQueue() {
		queue = new LinkQueue();
	}

	public final GameScreen peekFirst() {
		// The head of LinkQueue is its last field.
		return queue.last;
	}

	// Removes the head, then keeps removing while the new head has a non-zero slot index.
	public final void removeInactive() {
		GameScreen active;
		// At least one entry is always removed. The loop stops on an empty queue or a slot index
		// of 0.
		do {
			queue.removeFirst();
			if (peekFirst() == null) {
				return;
			}
			active = peekFirst();
		} while (active.slotIndex != 0);
	}
}
