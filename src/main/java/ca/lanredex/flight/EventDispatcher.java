/*
 * Advances a game clock and passes each step to a list of listeners; since a dispatcher is itself
 * a listener, one can sit in another's list. notifyChange scales the step by speed, adds it to
 * time, calls notifyListeners, then flushPending. Removal only nulls a slot and sets dirty, so
 * indices hold still during a notification pass and the list is compacted afterwards.
 */
package ca.lanredex.flight;

public class EventDispatcher extends Listener {
	public boolean paused;
	public Fixed speed = new Fixed(Fixed.powerOfTwo(16));
	public ListVector listeners;
	public int time;
	private boolean dirty;

	private Fixed accumulator = new Fixed(Fixed.zero(16));

	public EventDispatcher() {
		listeners = new ListVector();
	}

	public final void notifyChange(int newTime, int elapsed) {
		// When paused or at zero speed, neither the clock nor the listeners move, but pending
		// removals are still compacted.
		if (paused || speed.isEqual(Fixed.zero(16))) {
			flushPending();
			return;
		}

		// Other speeds scale the step: if speed stands for one half, steps of 3 report 1 and then
		// 2, and the half left over is carried in accumulator.
		if (!speed.isEqual(Fixed.powerOfTwo(16))) {
			int shift = 16;

			// Scale the elapsed time, carrying the fractional part over to the next call.
			Fixed advanceTime = new Fixed(
					Fixed.ofShifted(elapsed, shift).mulShifted(speed, shift)
							.add(accumulator));
			elapsed = advanceTime.shiftRight(shift);
			Fixed remainder = Fixed.ofShifted(elapsed, shift);
			accumulator = advanceTime.subtract(remainder);
		}

		time += elapsed;
		notifyListeners(time, elapsed);

		flushPending();
	}

	public void addListener(Listener listener) {
		// Duplicates are ignored.
		if (!hasListener(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(Listener listener) {
		int index = listeners.indexOf(listener);
		if (index >= 0) {
			listeners.setAt(null, index);
			dirty = true;
		}
	}

	public final void clearListeners() {
		// removeListener only nulls slots, so the size stays fixed during this loop.
		for (int index = 0; index < listeners.elements.size(); index++) {
			if (listeners.get(index) != null) {
				removeListener(listeners.get(index));
			}
		}
	}

	public final boolean hasListener(Listener listener) {
		if (listeners.indexOf(listener) >= 0) {
			return true;
		}

		return false;
	}

	public final Fixed copySpeed() {
		Fixed source = speed;

		Counter.increment();
		Fixed copy = new Fixed(source);
		copy.value = source.value;
		return copy;
	}

	public void readState(GameStateScreen reader) {
		// Fields are read in stream order: time, paused flag, speed, listener count, then that
		// many listeners.
		time = reader.readInt();
		paused = reader.readBool();
		speed = reader.readFixed();

		ListVector listeners = this.listeners;
		int listenerCount = reader.readInt();

		listeners.elements.removeAllElements();
		listeners.elements.ensureCapacity(listenerCount);

		for (int index = 0; index < listenerCount; index++) {
			listeners.add((Listener) reader.readObject((byte) 0, true, false));
		}

		dirty = false;
	}

	public final int getListenerCount() {
		return listeners.elements.size();
	}

	public final Listener getListener(int index) {
		return listeners.get(index);
	}

	public void flushPending() {
		if (!dirty) {
			return;
		}

		// Fill each empty slot with the last listener and shrink the list.
		int index;
		// Each pass moves the last entry into the first empty slot, so listener order is not kept,
		// and a null last entry simply drops off.
		while ((index = listeners.indexOf(null)) != -1) {
			listeners.setAt(
					listeners.get(listeners.elements.size() - 1), index);
			listeners.elements.removeElementAt(listeners.elements.size() - 1);
		}

		dirty = false;
	}

	public void notifyListeners(int time, int elapsed) {
		int lastIndex = listeners.elements.size();

		// The size is re-read on each pass, so listeners appended during the pass are still
		// called, but with elapsed 0.
		for (int index = 0; index < listeners.elements.size(); index++) {
			Listener listener;
			if ((listener = listeners.get(index)) != null) {
				listener.notifyChange(time,
						index >= lastIndex ? 0 : elapsed);
			}
		}
	}
}
