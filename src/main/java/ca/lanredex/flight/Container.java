/*
 * Holds child widgets in a singly linked list (firstChild, lastChild, each child's nextSibling)
 * and shifts them by a scroll offset. paint translates the graphics by position minus scroll,
 * optionally narrows the placement to the container's own area, and draws visible children in list
 * order, so later ones land on top. computeOffset and scrollIntoView find the scroll change that
 * brings a descendant into view, and readState rebuilds children by attaching each one through
 * setParent.
 */
package ca.lanredex.flight;

public class Container extends Widget {
	public boolean clipping;
	
	public byte index = -1;
	
	/**
	 * Subtracted from children's positions when painting and in Widget.getAbsoluteX/Y; stored as
	 * short, so sums wrap past 32767.
	 */
	public short scrollX;
	public short scrollY;
	public Widget firstChild;
	public Widget lastChild;
	
	public final void setScroll(short sx, short sy) {
		scrollX = sx;
		scrollY = sy;
		invalidate();
	}
	
	public final void scrollBy(short sx, short sy) {
		scrollX += sx;
		scrollY += sy;
		invalidate();
	}
	
	/**
	 * Walks from the child's parent up to this one, adding each intermediate container's position
	 * minus its scroll. ox/oy is then the child's left/top relative to this container's visible
	 * area, and lox/loy is how far its right/bottom edge pokes past that area.
	 */
	public final void computeOffset(ShortPair offset, Widget child, boolean reverse) {
		int dx = 0;
		int dy = 0;
		
		Container widget = child.parent;
		
		while (widget != null && widget != this) {
			dx += widget.posX - widget.scrollX;
			dy += widget.posY - widget.scrollY;
			widget = widget.parent;
		}
		
		// The child is not under this container, so no scroll is asked for.
		if (widget == null) {
			offset.coords[0] = (short)0;
			offset.coords[1] = (short)0;
		} else {
			//Accumulate offset from child to this
			int ox = dx + child.posX - scrollX;
			int oy = dy + child.posY - scrollY;
			
			//Further offset child to be "in" this
			int lox = ox + child.width - width;
			int loy = oy + child.height - height;
			
			// A child that fits is scrolled the least amount: width 100, scroll 0 and a child at
			// 120 with width 30 give ox 120 and lox 50, so a scroll of 50 aligns its right edge; a
			// child already inside gives 0. A wider child is aligned by its left edge, or by its
			// right edge when reverse is set.
			final boolean overflowX = (child.width > width);
			final boolean overflowY = (child.height > height);
			
			offset.coords[0] = (short)
				((overflowX ? (reverse ? lox : ox) : (lox > 0 ? lox : (ox < 0 ? ox : 0))));
			offset.coords[1] = (short)
				((overflowY ? (reverse ? loy : oy) : (loy > 0 ? loy : (oy < 0 ? oy : 0))));
		}
	}
	
	public final void scrollIntoView(Widget child, boolean last) {
		ShortPair offset = new ShortPair();
		computeOffset(offset, child, last);
		scrollBy(offset.coords[0], offset.coords[1]);
	}
	
	public final void addChild(Widget widget) {
		Widget last = lastChild;
		widget.nextSibling = null;
		
		if (null != last) {
			last.nextSibling = widget;
		} else {
			firstChild = widget;
		}
		
		lastChild = widget;
		widget.invalidate();
	}
	
	/**
	 * Finds the predecessor by walking from firstChild, then unlinks. A null widget.nextSibling
	 * marks the tail, so lastChild moves to the predecessor, which is null when the widget was the
	 * only child.
	 */
	public final void removeChild(Widget widget) {
		Widget next = widget.nextSibling;
		Widget prev = null;
		
		for (Widget child = firstChild; child != null; child = child.nextSibling) {
			if (widget == child) break;
			prev = child;
		}
		
		if (null == next) lastChild = prev;
		
		if (null != prev) prev.nextSibling = next;
		else firstChild = next;
		
		widget.nextSibling = null;
		widget.invalidate();
	}
	
	/**
	 * Follows n links from firstChild: n equal to the child count returns null, and a larger n
	 * dereferences null.
	 */
	public final Widget getChild(int n) {
		Widget child = firstChild;
		for (int i = 0; i < n; ++i) child = child.nextSibling;
		return child;
	}
	
	private void paintChildren(Sprite gfx) {
		for (Widget child = firstChild; child != null; child = child.nextSibling) {
			if (child.visible) {
				child.paint(gfx);
			}
		}
	}
	
	/**
	 * Children are told first, then the base focus handling runs, then event -122 carries 1 or 0
	 * up the parent chain.
	 */
	public final void onVisibilityChanged(boolean value) {
		for (Widget child = firstChild; null != child; child = child.nextSibling) {
			child.onVisibilityChanged(value);
		}
		super.onVisibilityChanged(value);
		dispatchEvent(this, -122, value ? 1 : 0);
	}
	
	public void paint(Sprite gfx) {
		//Translate into the container's scrolled coordinate space
		final short lastX = (short)(posX - scrollX);
		final short lastY = (short)(posY - scrollY);
		
		gfx.translate(lastX, lastY);
		
		// The current placement (px, py, pw, ph) is intersected with the container's own area
		// (scrollX, scrollY, width, height), and children are painted under the result before the
		// old placement is restored; an empty intersection skips the children.
		if (clipping) {
			final short px = (short)(gfx.left - gfx.offsetX);
			final short py = (short)(gfx.top - gfx.offsetY);
			final short pw = gfx.width;
			final short ph = gfx.height;
			
			final int lx = scrollX;
			final int ly = scrollY;
			final int lw = width;
			final int lh = height;
			
			final int gx0 = (px > lx ? px : lx);
			final int gy0 = (py > ly ? py : ly);
			final int gx1 = (px + pw < lx + lw ? px + pw : lx + lw);
			final int gy1 = (py + ph < ly + lh ? py + ph : ly + lh);
			
			final short gw = (short)(gx1 - gx0);
			final short gh = (short)(gy1 - gy0);
			
			if (gw > 0 && gh > 0) {
				gfx.setPlacement((short)gx0, (short)gy0, gw, gh);
				paintChildren(gfx);
				gfx.setPlacement(px, py, pw, ph);
			}
		} else {
			paintChildren(gfx);
		}
		
		//Restore offset to pre-existing state
		gfx.translate((short)-lastX, (short)-lastY);
	}
	
	/**
	 * Read order must match the stream: base fields, scroll, clipping, index, then a count and
	 * that many children, appended in stream order.
	 */
	public void readState(GameStateScreen reader) {
		super.readState(reader);
		
		scrollX = reader.readShort();
		scrollY = reader.readShort();
		clipping = reader.readBool();
		index = reader.readByte();
		
		short count = reader.readShort();
		
		for (int i = 0; i < count; ++i) {
			Widget widget = (Widget)reader.readObject((byte)67, true, false);
			widget.setParent(this);
		}
	}
	
	public void onEvent(int event, boolean apply, DrawState state) {
		if (apply) {
			switch (event) {
				case 14:
					//Apply the state's rect to the bounds and scroll by the same offset
					final Rect rect = state.getRect();
					
					final short oldX = posX;
					final short oldY = posY;
					
					setBounds(rect.values[0], rect.values[1], rect.values[2], rect.values[3]);
					// The scroll moves by the same delta as the position, so children keep their
					// screen place while the frame moves.
					scrollBy((short)(rect.values[0] - oldX), (short)(rect.values[1] - oldY));
					
					break;
				default:super.onEvent(event, apply, state); break;
			}
		} else {
			switch (event) {
				case 14:
					state.setOffsetRect(posX, posY, width, height);
					break;
				default:super.onEvent(event, apply, state); break;
			}
		}
	}
}
