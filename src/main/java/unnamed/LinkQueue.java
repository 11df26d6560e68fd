package unnamed;

// Queue of screens linked through their parent field.
public final class LinkQueue {
	public int count;
	public GameScreen first;
	public GameScreen last;

	// Removes the head entry and unlinks it.
	public final void removeFirst() {
		GameScreen oldFirst;
		// The head is held in last, and each entry's parent points to the next one. An empty queue
		// is left unchanged.
		if ((oldFirst = last) != null) {
			if (oldFirst == this.first) {
				first = last = null;
			} else {
				last = oldFirst.parent;
				oldFirst.parent = null;
			}
			--count;
		}
	}
}
