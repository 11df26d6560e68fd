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
	public static void dispatchEvent(GameScreen screen, Widget widget, int event_type, int event_arg) 
	{
		byte kind = 0;
		boolean highlighted = false;
		
		if (widget instanceof SelectableItem) {
			SelectableItem selectable = (SelectableItem)widget;
			kind = selectable.kind;
			
			if ((event_type == -127) || (event_type == -126)) {
				highlighted = selectable.focused;
			}
			
			if ((event_type == -127) || (event_type == -126)) {
				boolean should_update_one = (kind == -1) 
					|| (kind == -4) 
					|| (kind == 1) 
					|| (kind == 7) 
					|| (kind == -3);
				
				if (should_update_one) {
					applyToSlot(selectable, 0, highlighted, false);
				}
				else if ((kind == 8) || (kind == 5)) {
					applyToSlot(selectable, 0, highlighted, true);
				}
				else if (kind == -2) {
					applyToSlot(selectable, 2, highlighted, true);
				}
				else if (kind == 2) {
					applyToChildren(selectable, true, false);
				}
				else if (kind == 6) {
					applyToChildren(selectable, true, true);
				}
				else if (kind == 3) {
					applyToSlot(selectable, 0, highlighted, false);
					applyToSlot(selectable, 1, highlighted, false);
				}
				else if (kind == 4) {
					applyToSlot(selectable, 0, highlighted, true);
					applyToSlot(selectable, 1, highlighted, true);
				}
			}
			
			boolean is_special_kind_set1 = (kind == -10) || (kind == -9) || (kind == -11) || (kind == -12);
			boolean is_special_kind_set2 = (kind == -8) || (kind == -7);
			
			if ((is_special_kind_set1 || is_special_kind_set2) 
				&& ((event_type == -125) || (event_type == -126) || (event_type == -127) || ((event_type == -122) && (event_arg == 1)))) {
				AnimatedSprite sprite_member = (AnimatedSprite)selectable.getChild(0);
				int frame_index = 0;
				
				if (selectable.enabled) {
					if (!selectable.focused && (kind != -9) && (kind != -10)) {
						frame_index = 0;
					}
					else {
						frame_index = selectable.active ? 2 : 1;
					}
					
					sprite_member.setFrame(frame_index);
					sprite_member.setVisible(true);
				}
				else {
					sprite_member.setVisible(false);
				}
			}
			
			if ((event_type == -127) && (event_arg == 1)) {
				FrameAligner frame_aligner = screen.menu;
				if (frame_aligner != null) {
					frame_aligner.alignToTarget(widget);
				}
			}
			
			if ((event_type == -127) && (event_arg == 1) && (screen.hasFlag(2))) {
				if (screen.slotIndex != 28) {
					BaseScreen base_screen = (BaseScreen)screen;
					EventRelay event_relay = base_screen.layer;
					if (event_relay != null) {
						Container target_container = widget.parent;
						event_relay.adjustDragTarget(widget, target_container.parent);
					}
				}
			}
		}
	}
	
	private static void applyToChildren(SelectableItem widget, boolean first_child_state, boolean use_alt)
	{
		boolean highlighted = widget.focused;
		
		if (first_child_state) {
			applyToSlot(widget, 0, highlighted, use_alt);
		}
		
		RadioMenu radio_member = (RadioMenu)widget.getChild(1);
		Widget secondary_widget = radio_member.getChild(1);
		secondary_widget.setVisible(widget.enabled);
		
		for (int index = radio_member.itemCount - 1; index >= 0; index--) {
			SelectableItem menu_widget = radio_member.getItem(index);
			menu_widget.setEnabled(widget.enabled);
			
			if (first_child_state) {
				applyToSlot(menu_widget, 0, highlighted, use_alt);
			}
		}
	}
	
	private static void applyToSlot(SelectableItem parent_widget, int slot_index, boolean is_highlighted, boolean use_secondary_style)
	{
		RenderDelegate selected_style;
		SpriteFrame style_frame = ResourceLoader.getFrame(3014748);
		GameStateScreen style_reader = style_frame.image;
		TextBlock target_slot = (TextBlock)parent_widget.getChild(slot_index);
		int style_index_when_selected = use_secondary_style ? 1 : 4;
		
		if (parent_widget.enabled) {
			selected_style = is_highlighted ? 
				(RenderDelegate)style_reader.getSlot(3) : 
				(RenderDelegate)style_reader.getSlot(style_index_when_selected);
		}
		else {
			selected_style = (RenderDelegate)style_reader.getSlot(2);
		}
		
		target_slot.setFont(selected_style);
		ResourceLoader.release(style_frame);
	}
}
