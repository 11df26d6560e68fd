package unnamed;

public final class EventRouter {
	public static void dispatchEvent(GameScreen screen, ca.lanredex.flight.f widget, int event_type, int event_arg) 
	{
		byte kind = 0;
		boolean highlighted = false;
		
		if (widget instanceof ca.lanredex.flight.be) {
			ca.lanredex.flight.be selectable = (ca.lanredex.flight.be)widget;
			kind = selectable.u;
			
			if ((event_type == -127) || (event_type == -126)) {
				highlighted = selectable.i;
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
				ca.lanredex.flight.ak sprite_member = (ca.lanredex.flight.ak)selectable.e(0);
				int frame_index = 0;
				
				if (selectable.h) {
					if (!selectable.i && (kind != -9) && (kind != -10)) {
						frame_index = 0;
					}
					else {
						frame_index = selectable.j ? 2 : 1;
					}
					
					sprite_member.a(frame_index);
					sprite_member.b(true);
				}
				else {
					sprite_member.b(false);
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
						ca.lanredex.flight.bv target_container = widget.e_2;
						event_relay.adjustDragTarget(widget, target_container.e_2);
					}
				}
			}
		}
	}
	
	private static void applyToChildren(ca.lanredex.flight.be widget, boolean first_child_state, boolean use_alt)
	{
		boolean highlighted = widget.i;
		
		if (first_child_state) {
			applyToSlot(widget, 0, highlighted, use_alt);
		}
		
		ca.lanredex.flight.bf radio_member = (ca.lanredex.flight.bf)widget.e(1);
		ca.lanredex.flight.f secondary_widget = radio_member.e(1);
		secondary_widget.b(widget.h);
		
		for (int index = radio_member.i - 1; index >= 0; index--) {
			ca.lanredex.flight.be menu_widget = radio_member.c(index);
			menu_widget.d(widget.h);
			
			if (first_child_state) {
				applyToSlot(menu_widget, 0, highlighted, use_alt);
			}
		}
	}
	
	private static void applyToSlot(ca.lanredex.flight.be parent_widget, int slot_index, boolean is_highlighted, boolean use_secondary_style)
	{
		ca.lanredex.flight.y selected_style;
		SpriteFrame style_frame = ResourceLoader.loadFrame(3014748);
		ca.lanredex.flight.aw style_reader = style_frame.image;
		ca.lanredex.flight.bo target_slot = (ca.lanredex.flight.bo)parent_widget.e(slot_index);
		int style_index_when_selected = use_secondary_style ? 1 : 4;
		
		if (parent_widget.h) {
			selected_style = is_highlighted ? 
				(ca.lanredex.flight.y)style_reader.c(3) : 
				(ca.lanredex.flight.y)style_reader.c(style_index_when_selected);
		}
		else {
			selected_style = (ca.lanredex.flight.y)style_reader.c(2);
		}
		
		target_slot.a(selected_style);
		ResourceLoader.releaseFrame(style_frame);
	}
}
