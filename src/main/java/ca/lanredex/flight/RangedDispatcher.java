/*
 * Dispatches clock steps to a fixed table of slots, each with a time window. A listener hears only
 * the part of a step that overlaps its window, with the time given relative to the window's start.
 * Slots keep their positions because the index ties each listener to its ranges pair, so
 * addListener and flushPending do nothing.
 */
package ca.lanredex.flight;

public final class RangedDispatcher extends EventDispatcher {
	private short[] ranges;

	public RangedDispatcher() {
		ranges = null;
	}

	public RangedDispatcher(int count) {
		// Each slot gets two shorts: its start, then its length, where 32767 means the window
		// never ends.
		ranges = new short[count << 1];

		listeners.setSize(count);
	}

	public final void addListener(Listener l) {
		return;
	}

	public final void removeListener(Listener value) {
		int listenerCount = listeners.elements.size();

		for (int index = 0; index < listenerCount; index++) {
			if ((listeners.get(index)) == value) {
				listeners.setAt(null, index);
			}
		}
	}

	public final void addRange(Listener listener, int minValue, int maxValue) {
		int index = 0;
		int listenerCount = listeners.elements.size();

		// Takes the first empty slot.
		while (index < listenerCount && listeners.get(index) != null) {
			index++;
		}

		listeners.setAt(listener, index);

		ranges[index << 1] = (short) minValue;
		ranges[(index << 1) + 1] = (short) maxValue;
	}

	public final void readState(GameStateScreen reader) {
		super.readState(reader);
		short expectedLength = reader.readShort();
		ranges = reader.readShorts(expectedLength);
		listeners.setSize(expectedLength / 2);
	}

	public final void flushPending() {
		return;
	}

	public final void notifyListeners(int time, int elapsed) {
		if ((ranges.length == 0)) {
			super.notifyListeners(time, elapsed);
			return;
		}

		for (int index = 0; index < listeners.elements.size(); index++) {
			Listener listener;
			if ((listener = listeners.get(index)) != null) {

				short startTime = ranges[index << 1];

				// 32767 marks a range without an end.
				short endTime = (short) ((ranges[(index << 1) + 1] != 32767) ? startTime
						+ ranges[(index << 1) + 1]
						: 32767);

				// Take start 10 and length 5, so the end is 15. A step from 8 to 12 clamps
				// previous to 10, and the listener gets (2, 2). A step from 14 to 18 clamps
				// current to 15, giving (5, 1).
				int previousTime = time - elapsed;
				int currentTime = time;
				if (time >= startTime && (previousTime <= endTime || endTime == 32767)
						|| previousTime >= startTime && (time <= endTime || endTime == 32767)) {
					if (startTime > previousTime) {
						previousTime = startTime;
					}

					if (endTime != 32767 && endTime < time) {
						currentTime = endTime;
					}

					listener.notifyChange(
							currentTime - startTime,
							currentTime - previousTime);
				}
			}
		}
	}
}
