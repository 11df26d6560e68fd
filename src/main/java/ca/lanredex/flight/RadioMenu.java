package ca.lanredex.flight;

/**
 * A horizontal list with at most one selected item. A selectedIndex of -1 means nothing is
 * selected.
 */
public final class RadioMenu extends ListMenu {
	public int selectedIndex = -1;

	/**
	 * This is the index last applied by setSelectedIndex; moveFocus restores selectedIndex from it
	 * before selecting.
	 */
	private int lastSelected = -1;
	// serialized flags:
	// bit 0: skip inactive items
	// bit 1: circular selection
	// bit 2: let the item take the focus when it is selected through its -124 event
	// other bits: unused.
	private byte flags = 1; // default: skip inactive items

	public RadioMenu() {
		super();
		vertical = false; // Force horizontal layout
	}

	/**
	 * Select the item containing the source of a -124 event, then continue
	 * with the default handling.
	 */
	public final boolean onEventFallback(Widget current, int event,
			int arg) {
		if (-124 == event) {
			for (int i = 0; i < this.itemCount; ++i) {
				SelectableItem item = getItem(i);
				if (item.isAncestorOf(current)) {
					boolean takeFocus = ((flags & 0x04) != 0);
					selectItem(i, takeFocus, false);
					// Listeners are told after the selection has changed, and the original
					// parameter is passed on.
					dispatchEvent(this, -111, arg);
					break;
				}
			}
		}
		return super.onEventFallback(current, event, arg);
	}

	/**
	 * Return the item with specified index.
	 * @param index The index of the selected item in the items array.
	 * @return The item with specified index.
	 */
	final public SelectableItem getItem(int index) {
		return (SelectableItem) this.items[index];
	}

	/**
	 * Set the item for the radio menu with specified index.
	 * @param index The index of the selected item in the items array.
	 * @param takeFocus If true the item takes the focus.
	 * @param fireSelect Passed on to the item's focus state.
	 */
	public final void selectItem(int index, boolean takeFocus, boolean fireSelect) {
		setSelectedIndex(index, takeFocus, fireSelect, true);
	}

	/**
	 * Return true if selection wraps around over all items.
	 * @return True if selection wraps around over all items.
	 */
	private boolean isCircular() {
		return (this.flags & 0x02) != 0;
	}

	/**
	 * Return true if items that are not enabled are skipped.
	 * @return True if items that are not enabled are skipped.
	 */
	private boolean isSkippingInactive() {
		return (this.flags & 0x01) != 0;
	}

	/**
	 * Read the recorded state of the current object.
	 * @param input The object stream to read from.
	 */
	final public void readState(GameStateScreen input) {
		super.readState(input);
		// The stream order is: section end, saved index, flags, section end. It must match what
		// was written.
		GameStateScreen.endSection();
		int savedIndex = input.readInt();
		this.flags = input.readByte();
		GameStateScreen.endSection();
		// A saved -1 means no selection. A restored selection neither takes focus nor fires a
		// select.
		if (savedIndex >= 0) {
			selectItem(savedIndex, false, false);
		}
	}

	/**
	 * Return this menu when nothing is selected, else what the selected item returns.
	 */
	final public Widget getFocusTarget() {
		// selectedIndex must be -1 or a valid item index.
		return (selectedIndex == -1) ? this : items[selectedIndex].getFocusTarget();
	}

	/**
	 * Update the states of up and down arrows according to the current state of the selection.
	 */
	final public void updateArrowStates() {
		if (this.upButton != null) {
			if (!isCircular()) {
				int selIndex = this.selectedIndex;
				int lastIndex = this.itemCount - 1;
				// These hold the first and last enabled indexes, found by scanning from both ends
				// at once.
				int topIndex = -1;
				int botIndex = -1;
				for (int i = 0; i < this.itemCount; ++i) {
					if (topIndex == -1) {
						topIndex = ((SelectableItem) this.items[i]).enabled ? i : -1;
					}
					if (botIndex == -1) {
						botIndex = ((SelectableItem) this.items[lastIndex - i]).enabled ? (lastIndex - i) : -1;
					}
					// The bitwise OR stays -1 while either index is still -1, so the loop stops
					// only once both are found. For example, 2 | 5 is 7.
					if ((topIndex | botIndex) != -1) {
						break;
					}
				}
				// With no enabled item, both bounds are -1: up is off and down is on for any
				// selection.
				this.upButton.setEnabled(selIndex < botIndex);
				this.downButton.setEnabled(selIndex > topIndex);
			} else {
				this.upButton.setEnabled(true);
				this.downButton.setEnabled(true);
			}
		}
	}

	/**
	 * Move the selection by the given step, wrapping or stopping at the ends
	 * depending on the serialized flags.
	 * @param direction Step to add to the selected index.
	 * @param wrap Not used by this implementation.
	 */
	public final void moveFocus(int direction, boolean wrap) {
		int origIndex = this.selectedIndex;
		int newIndex = origIndex;
		int itemCount = this.itemCount;
		boolean circular = isCircular();
		boolean skipInactive = isSkippingInactive();
		int step = direction;
		do {
			// The raw index before wrapping is kept so that a wrap can be detected.
			int unwrapped = newIndex += step;
			// The index wraps at both ends. With 4 items, 3 + 1 becomes 0 and 0 - 1 becomes 3.
			if (newIndex < 0) {
				newIndex = itemCount - 1;
			}
			if (newIndex >= itemCount) {
				newIndex = 0;
			}
			if (circular) {
				// In circular mode, a full lap back to the start ends the search.
				if (newIndex == origIndex) {
					break;
				}
			} else if (newIndex != unwrapped) {
				// Not circular: stay at the end instead of wrapping
				newIndex = unwrapped - step;
				// If the end item is disabled while skipping, the selection stays where it is.
				if (skipInactive && !((SelectableItem) this.items[newIndex]).enabled) {
					newIndex = this.selectedIndex;
				}
				break;
			}
		} while (skipInactive && !((SelectableItem) this.items[newIndex]).enabled);
		// This resyncs selectedIndex so that setSelectedIndex unfocuses the item that was actually
		// selected last.
		if (lastSelected != this.selectedIndex) {
			this.selectedIndex = lastSelected;
		}
		setSelectedIndex(newIndex, true, true, false);
	}

	/**
	 * Select the item whose key code matches the key.
	 * @param event      Message type.
	 * @param key       Key associated with the message.
	 * @return           True if an item was selected, false otherwise
	 */
	public final boolean handleKey(int event, int key) {
		boolean skipInactive = isSkippingInactive();
		for (int i = 0; i < itemCount; ++i) {
			SelectableItem item = ((SelectableItem) items[i]);
			if (item.enabled || !skipInactive) {
				// Keys are matched against each item's kind. Disabled items match only when
				// skipping is off.
				if (key == item.kind) {
					setSelectedIndex(i, true, true, true);
					// -121 deactivates the matched item; other events activate it.
					item.setActive(event != -121);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Update the currently selected item.
	 * @param newIndex new selected index
	 * @param takeFocus If true, the item takes the focus.
	 * @param fireSelect Passed on to the item's focus state.
	 * @param selectArg Passed on to the item's focus state.
	 */
	private void setSelectedIndex(int newIndex, boolean takeFocus, boolean fireSelect, boolean selectArg) {

		int oldIndex = this.selectedIndex;
		this.selectedIndex = newIndex;
		if (oldIndex >= 0) {
			// The old item is unfocused only if it changed and still lies within itemCount.
			if ((oldIndex != newIndex) && (oldIndex < this.itemCount)) {
				((SelectableItem) this.items[(oldIndex)]).setFocused(false);
			}
		}

		SelectableItem item = (SelectableItem) this.items[newIndex];
		// The item is scrolled into view before its focus state fires any events.
		this.content.scrollIntoView(item, false);
		item.setFocusState(true, fireSelect, selectArg);

		updateArrowStates();

		if (takeFocus) {
			item.requestFocus();
		}
		lastSelected = this.selectedIndex;
	}

	/**
	 * Set the index of the selectable item without parsing its response.
	 * @param index The index of the selected item in the items array.
	 */
	public final void selectIndex(int index) {
		selectItem(index, false, false);
	}

	/**
	 * Move the selection one step in the given direction.
	 * @param scrollAmount Step to add to the selected index.
	 */
	public final void scroll(int scrollAmount) {
		moveFocus(scrollAmount, true);
	}

}
