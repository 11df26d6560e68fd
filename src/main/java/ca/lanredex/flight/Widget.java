/*
 * Base for nodes in the widget tree: position and size relative to the parent's scrolled area, a
 * visibility flag, and the parent and nextSibling links that Container uses for its child list.
 * Geometry setters call invalidate, which raises the screen's needsPaint flag only while visible.
 * Events bubble up through parents in dispatchEvent, and the DrawState overload of onEvent either
 * applies state values to the geometry or records the geometry into them.
 */
package ca.lanredex.flight;

public abstract class Widget extends Listener {
	public short posX;
	public short posY;
	public short width;
	public short height;
	public boolean visible = true;
	
	public Container parent;
	public Widget nextSibling;
	
	private void notifyOnScreen(boolean value) {
		Widget node = this;
		Widget top;
		
		do {
			top = node;
			node = node.parent;
		} while (node != null);
		
		//Widgets only have value changed events enabled if they are under the screen hierarchy
		final boolean root = (top == J2MEApp.context.game);
		
		if (root) {
			invalidate();
			onVisibilityChanged(value);
		}
	}
	
	public final void requestFocus() {
		GameScreen screen = J2MEApp.context.game;
		Widget target = getFocusTarget();
		Widget previous = screen.focus;
		screen.focus = target;
		// The last argument is the depth difference, e.g. 2 when moving from a depth-3 widget to a
		// depth-5 one.
		GameScreen.moveFocus(previous, target, target.getDepth() - previous.getDepth());
	}
	
	public Widget getFocusTarget() {
		return this;
	}
	
	public void onVisibilityChanged(boolean value) {
		if (!value) {
			GameScreen screen = J2MEApp.context.game;
			
			// Hiding the focused widget asks the screen to pick a new focus.
			if (screen.focus == this) {
				screen.requestFocus();
			}
		}
	}
	
	public final void invalidate() {
		if (visible) {
			J2MEApp.context.game.needsPaint = true;
		}
	}
	
	/**
	 * The off-screen notice is sent before unlinking and the on-screen notice after linking,
	 * because notifyOnScreen finds the screen by walking the parent chain.
	 */
	public final void setParent(Container parent) {
		Container oldParent = this.parent;
		
		if (null != oldParent) {
			notifyOnScreen(false);
			oldParent.removeChild(this);
		}
		
		this.parent = parent;
		
		if (null != parent) {
			parent.addChild(this);
			notifyOnScreen(true);
		}
	}
	
	public final boolean isReady() {
		//True when the focused widget is this widget or one of its descendants
		GameScreen screen = J2MEApp.context.game;
		Widget widget = screen.focus;
		return isAncestorOf(widget);
	}
	
	public final void notifyChanged(boolean fromModel) {
		dispatchEvent(this, -128, fromModel ? 1 : 0);
	}
	
	/**
	 * Returns true when this widget is the argument or appears on the argument's parent chain; a
	 * null argument gives false.
	 */
	public final boolean isAncestorOf(Widget ancestor) {
		for (Widget widget = ancestor; widget != null; widget = widget.parent) {
			if (widget == this) return true;
		}
		return false;
	}
	
	/**
	 * Counts this widget and every ancestor, so a root has depth 1.
	 */
	public final int getDepth() {
		Widget node = this;
		int depth = 0;
		
		do {
			++depth;
			node = node.parent;
		} while (node != null);
		
		return depth;
	}
	
	/**
	 * Each node from this one to the root gets onEvent, then onEventFallback if onEvent declined.
	 * The first node that returns true stops the walk, and source stays the original widget
	 * throughout.
	 */
	public final void dispatchEvent(Widget source, int event, int param) {
		Widget node = this;
		
		do {
			boolean processed = node.onEvent(source, event, param);
			if (!processed) {
				processed = node.onEventFallback(source, event, param);
			}
			
			if (processed) return;
			
			node = node.parent;
		} while (node != null);
	}
	
	public boolean onEvent(Widget source, int event, int param) {
		return false;
	}
	
	public boolean onEventFallback(Widget source, int event, int param) {
		return false;
	}
	
	/**
	 * onBoundsChanged runs after all four fields are set, so overrides see the new geometry as a
	 * whole.
	 */
	public final void setBounds(short x, short y, short w, short h) {
		invalidate();
		
		posX = x;
		posY = y;
		width = w;
		height = h;
		
		onBoundsChanged();
		invalidate();
	}
	
	public final void setBoundsRect(Rect rect) {
		setBounds(rect.values[0], rect.values[1], rect.values[2], rect.values[3]);
	}
	
	public void onBoundsChanged() {
		return;
	}
	
	public final Rect getBounds() {
		return new Rect(posX, posY, width, height);
	}
	
	public final ShortPair getSize() {
		return new ShortPair(width, height);
	}
	
	public final ShortPair getPosition() {
		return new ShortPair(posX, posY);
	}
	
	public final ShortPair getAbsolutePosition() {
		return new ShortPair(getAbsoluteX(), getAbsoluteY());
	}
	
	public final void setPosition(short x, short y) {
		invalidate();
		
		posX = x;
		posY = y;
		
		onBoundsChanged();
		invalidate();
	}
	
	/**
	 * Adds each ancestor's position minus its scroll: a parent at absolute 50 scrolled by 10, with
	 * posX 20, gives 60.
	 */
	public final short getAbsoluteX() {
		Container parent = this.parent;
		if (parent == null) return posX;
		
		final int px = parent.getAbsoluteX();
		return (short)(posX + px - parent.scrollX);
	}
	
	public final short getAbsoluteY() {
		Container parent = this.parent;
		if (parent == null) return posY;
		
		final int py = parent.getAbsoluteY();
		return (short)(posY + py - parent.scrollY);
	}
	
	public final void setSize(short w, short h) {
		invalidate();
		
		width = w;
		height = h;
		
		onBoundsChanged();
		invalidate();
	}
	
	public final void setVisible(boolean value) {
		
		// invalidate is called both before and after the change because it only acts while
		// visible, so the flag is raised whether the widget is being shown or hidden.
		if (visible != value) {
			this.invalidate();
			visible = value;
			this.onStateChanged();
			invalidate();
		}
	}
	
	public void onStateChanged() {
		return;
	}
	
	/**
	 * Relinking at the tail makes Container paint this widget last, on top; with a single child
	 * the list is left as it is. parent must be set.
	 */
	public final void moveToFront() {
		Container p = parent;
		
		if (p.lastChild != p.firstChild) {
			p.removeChild(this);
			p.addChild(this);
		}
		
		invalidate();
	}
	
	public abstract void paint(Sprite gfx);
	
	public void readState(GameStateScreen reader) {
		posX = reader.readShort();
		posY = reader.readShort();
		width = reader.readShort();
		height = reader.readShort();
		visible = (reader.readByte() & 1) != 0;
	}
	
	public void onEvent(int event, boolean fromTarget, DrawState state) {
		if (fromTarget) {
			short vx = 0, vy = 0;
			
			//Decoding for two-parameter events
			if (event == 1 || event == 2 || event == 3) {
				vx = (short)(state.relative != 0 ? state.values[0] + state.values[4] : state.values[0]);
				vy = (short)(state.relative != 0 ? state.values[1] + state.values[5] : state.values[1]);
			}
			
			switch(event) {
				case 1: {
					setPosition(vx, vy);
					return;
				}
				case 2: {
					setSize(vx, vy);
					return;
				}
				case 3: {
					// Resizes about the current centre: posX 10 and width 100 with a new width of
					// 50 give cx 35, keeping the centre at 60.
					final short cx = (short)(posX + (width >> 1) - (vx >> 1));
					final short cy = (short)(posY + (height >> 1) - (vy >> 1));
					setBounds(cx, cy, vx, vy);
					return;
				}
				case 4: {
					final Rect rect = state.getRect();
					setBounds(rect.values[0], rect.values[1], rect.values[2], rect.values[3]);
					return;
				}
				case 5: {
					final int value = state.getValue();
					setVisible((value & 1) != 0);
					return;
				}
				default:break;
			}
		} else {
			// Records the current geometry into the offset slots for later relative application;
			// events 2 and 3 both store the size.
			switch(event) {
				case 1: {
					state.setOffset(posX, posY);
					return;
				}
				case 2:
				case 3: {
					state.setOffset(width, height);
					return;
				}
				case 4: {
					state.setOffsetRect(posX, posY, width, height);
					return;
				}
				case 5: {
					state.values[4] = visible ? 1 : 0;
					return;
				}
				default:break;
			}
		}
		// Unhandled event codes go to the superclass's onEvent.
		super.onEvent(event, fromTarget, state);
	}
}
