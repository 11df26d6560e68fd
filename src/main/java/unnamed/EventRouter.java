/*
 * Restyles a SelectableItem and its children when a widget event arrives; other widget types are
 * ignored. For event types -127 and -126, the item's kind decides which label children get a font
 * and whether a child RadioMenu's items follow the item's enabled state. For some negative kinds,
 * the AnimatedSprite in child 0 gets a new frame and visibility. On event -127 with param 1, the
 * screen's aligner and, where the screen flags allow it, the BaseScreen relay also act on the
 * widget.
 */
package unnamed;

import ca.lanredex.flight.AnimatedSprite;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.RenderDelegate;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.Widget;

public final class EventRouter {
	public static void dispatchEvent(GameScreen screen, Widget widget, int eventType, int param) 
	{
		byte kind = 0;
		boolean focused = false;
		
		if (widget instanceof SelectableItem) {
			SelectableItem selectable = (SelectableItem)widget;
			kind = selectable.kind;
			
			// The focused state is captured only for these two events, which are also the only
			// branch below that reads it.
			if ((eventType == -127) || (eventType == -126)) {
				focused = selectable.focused;
			}
			
			if ((eventType == -127) || (eventType == -126)) {
				// These five kinds restyle label slot 0 with the primary unfocused style. Kinds 8
				// and 5 use the secondary style instead, and kind -2 restyles slot 2.
				boolean updateFirst = (kind == -1) 
					|| (kind == -4) 
					|| (kind == 1) 
					|| (kind == 7) 
					|| (kind == -3);
				
				if (updateFirst) {
					applyToSlot(selectable, 0, focused, false);
				}
				else if ((kind == 8) || (kind == 5)) {
					applyToSlot(selectable, 0, focused, true);
				}
				else if (kind == -2) {
					applyToSlot(selectable, 2, focused, true);
				}
				else if (kind == 2) {
					// Kinds 2 and 6 also copy the item's enabled state onto the RadioMenu in child
					// 1 and its items.
					applyToChildren(selectable, true, false);
				}
				else if (kind == 6) {
					applyToChildren(selectable, true, true);
				}
				else if (kind == 3) {
					applyToSlot(selectable, 0, focused, false);
					applyToSlot(selectable, 1, focused, false);
				}
				else if (kind == 4) {
					applyToSlot(selectable, 0, focused, true);
					applyToSlot(selectable, 1, focused, true);
				}
			}
			
			boolean firstKinds = (kind == -10) || (kind == -9) || (kind == -11) || (kind == -12);
			boolean secondKinds = (kind == -8) || (kind == -7);
			
			// For kinds -12 through -7, child 0 must be an AnimatedSprite.
			if ((firstKinds || secondKinds) 
				&& ((eventType == -125) || (eventType == -126) || (eventType == -127) || ((eventType == -122) && (param == 1)))) {
				AnimatedSprite sprite = (AnimatedSprite)selectable.getChild(0);
				int frame = 0;
				
				if (selectable.enabled) {
					// Example: an enabled, unfocused kind -8 shows frame 0, while an enabled,
					// unfocused, active kind -9 shows frame 2, because kinds -9 and -10 skip the
					// resting frame.
					if (!selectable.focused && (kind != -9) && (kind != -10)) {
						frame = 0;
					}
					else {
						frame = selectable.active ? 2 : 1;
					}
					
					sprite.setFrame(frame);
					sprite.setVisible(true);
				}
				else {
					sprite.setVisible(false);
				}
			}
			
			if ((eventType == -127) && (param == 1)) {
				FrameAligner aligner = screen.aligner;
				if (aligner != null) {
					aligner.alignToTarget(widget);
				}
			}
			
			if ((eventType == -127) && (param == 1) && (screen.hasFlag(2))) {
				// When flag 2 is set and slotIndex is not 28, the screen must be a BaseScreen, or
				// the cast throws ClassCastException.
				if (screen.slotIndex != 28) {
					BaseScreen baseScreen = (BaseScreen)screen;
					EventRelay relay = baseScreen.relay;
					if (relay != null) {
						Container container = widget.parent;
						// The relay receives the widget's grandparent, the parent of its
						// containing Container.
						relay.adjustDragTarget(widget, container.parent);
					}
				}
			}
		}
	}
	
	/**
	 * Requires child 1 to be a RadioMenu whose own child 1 is the widget shown or hidden along
	 * with the item's enabled state.
	 */
	private static void applyToChildren(SelectableItem widget, boolean applyFirst, boolean useAlt)
	{
		boolean focused = widget.focused;
		
		if (applyFirst) {
			applyToSlot(widget, 0, focused, useAlt);
		}
		
		RadioMenu radio = (RadioMenu)widget.getChild(1);
		Widget arrows = radio.getChild(1);
		arrows.setVisible(widget.enabled);
		
		// Items are visited from last to first. Each item takes the parent's enabled state and is
		// restyled using the parent's focused flag, not its own.
		for (int index = radio.itemCount - 1; index >= 0; index--) {
			SelectableItem item = radio.getItem(index);
			item.setEnabled(widget.enabled);
			
			if (applyFirst) {
				applyToSlot(item, 0, focused, useAlt);
			}
		}
	}
	
	/**
	 * Picks a font slot from the loaded frame: disabled uses slot 2; enabled and focused uses 3;
	 * enabled and unfocused uses 1 with the secondary style, else 4.
	 */
	private static void applyToSlot(SelectableItem item, int slot, boolean focused, boolean useSecondaryStyle)
	{
		RenderDelegate style;
		SpriteFrame fonts = ResourceLoader.getFrame(3014748);
		GameStateScreen fontSlots = fonts.image;
		TextBlock label = (TextBlock)item.getChild(slot);
		int selectedStyleIndex = useSecondaryStyle ? 1 : 4;
		
		if (item.enabled) {
			style = focused ? 
				(RenderDelegate)fontSlots.getSlot(3) : 
				(RenderDelegate)fontSlots.getSlot(selectedStyleIndex);
		}
		else {
			style = (RenderDelegate)fontSlots.getSlot(2);
		}
		
		label.setFont(style);
		// The frame is released only after the label holds its style, so it is needed only while
		// choosing the font.
		ResourceLoader.release(fonts);
	}
}
