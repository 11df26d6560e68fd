package ca.lanredex.flight;

/**
 * List menu that places its item widgets in an inner {@link #content}
 * container and scrolls that container so the wanted items are shown. Items
 * flow vertically when {@link #vertical} is set and horizontally otherwise.
 * Optional up/down buttons are shown when the items do not fit the view.
 */
public class ListMenu extends Container {

	/**
	 * Optional "scroll up" arrow widget.
	 */
	public SelectableItem upButton;

	/**
	 * Optional "scroll down" arrow widget.
	 */
	public SelectableItem downButton;

	/**
	 * Inner pane used to hold and to display the menu. Contains the actual list
	 * of items.
	 */
	public Container content;

	/**
	 * Array of serialized items and/or the array of items sized by capacity
	 * field.
	 */
	public Widget[] items;

	/**
	 * Capacity of the items array
	 */
	private int capacity;

	/**
	 * Number of valid entries in the items array
	 */
	public int itemCount;

	/**
	 * Serialized boolean value of a "flow direction" for the items: +
	 * vertical = true-> vertical flow + vertical = false->
	 * horizontal flow
	 */
	public boolean vertical = true;

	/**
	 * Semantics of this flag: + If vertical is true: + The items content will
	 * be positioned in the container in such a way as to center the items
	 * vertically within the holding container. + If vertical is false: + The
	 * items content will be positioned in the container in such a way as to
	 * center the items horizontally within the holding container. + Should
	 * overflow happen in either case, the list is displayed starting from the
	 * top-most coordinates.
	 */
	public boolean centered;

	/**
	 * Set capacity and reallocate the items array, keeping the entries that
	 * still fit.
	 *
	 * @param newCapacity
	 *            new capacity
	 */
	public final void setCapacity(int newCapacity) {
		// The capacity must be set first because createItemArray() sizes the new array from it.
		this.capacity = newCapacity;
		Widget[] newItems = createItemArray();
		// Entries beyond the new capacity are dropped. For example, capacity 3 with itemCount 5
		// keeps items 0 to 2 and sets itemCount to 3.
		int common = (this.capacity < this.itemCount ? this.capacity
				: this.itemCount);
		for (int i = 0; i < common; ++i)
			newItems[i] = items[i];
		items = newItems;
		this.itemCount = common;
	};

	/**
	 * Return the content's vertical scroll when the items flow vertically,
	 * else its horizontal scroll.
	 */
	final public short getScrollOffset() {
		return (this.vertical) ? this.content.scrollY : this.content.scrollX;
	};

	/**
	 * Deserialize list menu state including child controls and items.
	 */
	public void readState(GameStateScreen input) {

		super.readState(input);

		// The read order must match the stream exactly: buttons, content, flags, counts, then
		// items.
		this.upButton = (SelectableItem) input.readObject((byte) 97, true,
				false);

		this.downButton = (SelectableItem) input.readObject((byte) 97, true,
				false);

		this.content = (Container) input.readObject((byte) 68, true, false);

		this.vertical = input.readBool();

		this.centered = input.readBool();

		this.itemCount = input.readInt();
		this.capacity = input.readInt();

		// The array is sized by capacity, so the stream must never hold more items than its
		// capacity.
		this.items = createItemArray();

		for (int i = 0; i < this.itemCount; ++i)
			this.items[i] = (Widget) input.readObject((byte) 67, true, false);

		GameStateScreen.endSection();

		// Layout depends on the items and the content, so it runs only after both are read.
		layoutItems();

	}

	/**
	 * Handle list-specific events and delegate to Container when unhandled.
	 *
	 * - -114 lays the items out again.
	 * - -128 passes the focus state on to the up/down buttons.
	 * - -125 on one of the buttons dispatches -111 to this menu.
	 * - -121, -120 and -119 with a direction key activate the matching
	 *   button and, for -119, scroll; other keys go to handleKey().
	 */
	public boolean onEventFallback(Widget target, int event, int intParam) {

		if (-114 == event) {
			layoutItems();
			return true;
		} else if (-128 == event) {
			if (this.upButton != null) {
				// A nonzero parameter means focused. The down button is assumed to exist whenever
				// the up button does.
				boolean focused = (0 != intParam);
				this.upButton.setFocusState(focused, false, true);
				this.downButton.setFocusState(focused, false, true);
			}
			// Returns false so that Container still handles the focus change.
			return false;
		} else if (-125 == event) {
			boolean upHighlighted = ((null != this.upButton) && this.upButton
					.isAncestorOf(target));
			boolean downHighlighted = ((null != this.downButton) && this.downButton
					.isAncestorOf(target));
			// Parameter 0 is a release and 3 is a deactivation caused by disabling. Either one on
			// an arrow button notifies the menu.
			if ((0 == intParam)
					|| (3 == intParam))
				if (upHighlighted || downHighlighted)
					dispatchEvent(this, -111, 1);
		} else if ((-121 == event)
				|| (-120 == event)
				|| (-119 == event)) {

			// Vertical menus react to keys 1 and 2, horizontal ones to keys 3 and 4. The first key
			// maps to -1, the second to +1, and anything else to 0.
			int direction = (this.vertical ? ((1 == intParam) ? -1
					: ((2 == intParam) ? 1 : 0))
					: ((3 == intParam) ? -1
							: ((4 == intParam) ? 1 : 0)));

			if (direction != 0) {

				// Direction keys are consumed even when the list is empty.
				if (this.itemCount <= 0)
					return true;

				// Direction 1 drives the up button and -1 the down button. -121 deactivates the
				// button and the other two events activate it.
				if (this.upButton != null)
					((direction == 1) ? this.upButton : this.downButton)
							.setActive(-121 != event);
				else if (-121 == event)
					dispatchEvent(this, -111, 1);

				// Only -119 scrolls; -121 and -120 just change the button state.
				if (event == -119)
					scroll(direction);

				return true;
			}

			if (handleKey(event, intParam))
				return true;

		}

		return super.onEventFallback(target, event, intParam);

	}

	/**
	 * Compute and apply the scroll offsets of the inner content container.
	 * When `centered` is set and the items from the first to the last visible
	 * one fit the container they are centered, else the first visible item is
	 * aligned to the top or left.
	 *
	 * Afterwards the method invokes `updateArrows()` to show the appropriate
	 * arrow widgets.
	 */
	public final void layoutItems() {

		// An empty list keeps its scroll, but the arrows are still refreshed.
		if (this.itemCount > 0) {
			// First visible item
			Widget first = findFirstFocusable();
			// Last visible item
			Widget last = findLastFocusable();

			// Gonna compute and apply scrolling offsets to the inner
			// container
			Container container = this.content;
			short scrollX = (short) container.scrollX;
			short scrollY = (short) container.scrollY;

			// The span runs from the top (or left) of the first visible item to the bottom (or
			// right) of the last one, in absolute coordinates.
			boolean sizeExceedsContainer;
			if (vertical)
				sizeExceedsContainer = ((short) (last.getAbsoluteY()
						+ last.height - first.getAbsoluteY()) > container.height);
			else
				sizeExceedsContainer = ((short) (last.getAbsoluteX()
						+ last.width - first.getAbsoluteX()) > container.width);

			// Center the items when they fit, else align the first one
			if (centered && !sizeExceedsContainer) {
				// For example, height 100, first.posY 0, last.posY 40 and last.height 20 give
				// -(100 + 0 - 59) / 2 = -20. The items are then shifted 20 down.
				if (vertical)
					scrollY = (short) (-(container.height
							+ first.posY -
							((short) (last.posY + last.height - 1)))
							/ 2);
				else
					scrollX = (short) (-(container.width
							+ first.posX -
							((short) (last.posX + last.width - 1)))
							/ 2);
			} else { // Top-left alignment
				if (vertical)
					scrollY = first.posY;
				else
					scrollX = first.posX;
			}

			// Apply scrolling offsets to the inner container
			container.setScroll(scrollX, scrollY);
		}

		// Show/hide up and down arrows if any
		updateArrows();
	}

	/**
	 * Toggle visibility of optional up/down arrow widgets based on whether the
	 * first or last item lies outside the visible viewport and then update
	 * their enabled states via updateArrowStates().
	 */
	public final void updateArrows() {
		if (this.upButton != null) {
			boolean showArrows = false;
			if (this.itemCount > 0) {
				ShortPair offset = new ShortPair();
				// Arrows are shown when an offset is needed to reach the first or last item
				this.content.computeOffset(offset, findFirstFocusable(), false);
				boolean up0 = (offset.coords[0] == 0);
				boolean up1 = (offset.coords[1] == 0);
				this.content.computeOffset(offset, findLastFocusable(), true);
				boolean down0 = (offset.coords[0] == 0);
				boolean down1 = (offset.coords[1] == 0);
				// Arrows stay hidden only when neither end item needs any offset on either axis.
				showArrows = !(up0 && up1 && down0 && down1);
			}

			// The down button is assumed to exist whenever the up button does.
			this.upButton.setVisible(showArrows);
			this.downButton.setVisible(showArrows);
		}
		updateArrowStates();
	}

	/**
	 * Create a typed array used to store list items (capacity-sized).
	 */
	private Widget[] createItemArray() {
		return new Widget[this.capacity];
	}

	/**
	 * Hook for subclasses to handle a key that is not a scroll direction.
	 * Returns true when the key was handled.
	 */
	public boolean handleKey(int event, int intParam) {
		return false;
	}

	/**
	 * Update the enabled state of the up/down arrows according to whether
	 * items remain outside the visible viewport.
	 */
	public void updateArrowStates() {
		if ((null != this.upButton) && (this.itemCount > 0)) {
			ShortPair offset = new ShortPair();

			// Down arrow is enabled while the first item needs a negative
			// offset, up arrow while the last item needs a positive one.
			this.content.computeOffset(offset, findFirstFocusable(), false);
			this.downButton.setEnabled((offset.coords[1] < 0));
			this.content.computeOffset(offset, findLastFocusable(), true);
			this.upButton.setEnabled((offset.coords[1] > 0));
		}
	}

	/**
	 * Scroll the content to the next visible item that lies outside the view.
	 * @param direction     1 to search forward from the first item, any other
	 *                 value to search backward from the last item.
	 * @param wrapToTop     Not used by this implementation.
	 */
	public void moveFocus(int direction, boolean wrapToTop) {

		ShortPair offset = new ShortPair();

		int newItem = -1;                                                   // Item to scroll to
		Widget[] items = this.items;    // Array of menu items

		if (direction == 1) { // Take the first visible item that lies beyond the view.
			for (int i = 0; i < this.itemCount; ++i) {
				// Invisible items are passed over even when they lie outside the view.
				this.content.computeOffset(offset, items[i], true);
				if (!(this.vertical ? (offset.coords[1] > 0) : (offset.coords[0] > 0)))
					continue; // already in view

				if (items[i].visible) {
					newItem = i;
					break;
				}
			}
		} else { // Take the last visible item that lies before the view.
			for (int i = this.itemCount - 1; i >= 0; --i) {
				this.content.computeOffset(offset, items[i], false);
				if (!(this.vertical ? (offset.coords[1] < 0) : (offset.coords[0] < 0)))
					continue; // already in view

				if (items[i].visible) {
					newItem = i;
					break;
				}
			}
		}

		if (newItem >= 0) {
			// The step is direction times the font height, so -1 scrolls back by one line.
			if (items[newItem] instanceof TextBlock) {
				// Text blocks are scrolled vertically by their font height
				short scrollHeight = ((TextBlock) items[newItem]).getFontHeight();
				this.content.scrollBy((short) 0, (short) (direction * scrollHeight));
			} else
				this.content.scrollIntoView(items[newItem], direction == 1);
			updateArrowStates();
			// Parameter 0 tells listeners the view moved without a key activation.
			dispatchEvent(this, -111, 0);
		}
	}

	/**
	 * Scroll one step in the given direction.
	 *
	 * @param direction the direction to scroll
	 */
	public void scroll(int direction) {
		moveFocus(direction, true);
	}

	/**
	 * Return the first visible item whose parent lies within the content, or
	 * the first item when there is none.
	 */
	private Widget findFirstFocusable() {
		Widget[] items = this.items;
		for (int i = 0; i < this.itemCount; ++i) {
			if (items[i].visible && this.content.isAncestorOf(items[i].parent))
				return items[i];
		}
		// Callers invoke this only when itemCount > 0. With a zero capacity, items[0] would throw.
		return items[0];
	}

	/**
	 * Return the last visible item whose parent lies within the content, or
	 * the last item when there is none.
	 */
	private Widget findLastFocusable() {
		Widget[] items = this.items;
		for (int i = this.itemCount - 1; i >= 0; --i) {
			if (items[i].visible && this.content.isAncestorOf(items[i].parent))
				return items[i];
		}
		return this.items[this.itemCount > 0 ? this.itemCount - 1 : 0];
	}

}
