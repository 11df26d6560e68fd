/*
 * Paints a framed panel from the indexed pieces of an Encoder. paint reads the bounds and the
 * piece sizes, then shrinks the head, foot and column sizes to fit the bounds. From those sizes it
 * derives the stretch areas and draws in order: the body fill with its decorations, the top row,
 * the side and bottom rows, then the children through super.paint. The source is changed through
 * setSource, which invalidates the component. The palettes and flags are read fresh on every
 * paint, so primaryPalette must be set before painting a source with 8 or more pieces.
 */
package unnamed;

import ca.lanredex.flight.Container;
import ca.lanredex.flight.Encoder;
import ca.lanredex.flight.ImageSprite;
import ca.lanredex.flight.MathUtil;
import ca.lanredex.flight.Rect;
import ca.lanredex.flight.ShortVector3;
import ca.lanredex.flight.Sprite;

// Frame drawn from the pieces of its source: a top row of corners and edge, and with more than
// 3 pieces also side and bottom rows. Rows and columns are squeezed when the bounds are smaller
// than the pieces. With 8 or more pieces the body is filled and decorated depending on the flags.
public final class PanelFrameRenderer extends Container {
	/**
	 * Piece indices as used by paint: 0, 1 and 2 for the top row; 3 and 4 for the sides; 5, 6 and
	 * 7 for the bottom row; 8 to 11 for the body decorations.
	 */
	private Encoder source;
	/**
	 * Its first three values are the fill colour of the body rectangle.
	 */
	public ShortVector3 primaryPalette;
	/**
	 * Its first three values fill the top band of the body when flag 4 is set.
	 */
	public ShortVector3 secondaryPalette;
	/**
	 * Bit 1 draws piece 8 at the body's top right, bit 2 draws overlay piece 11, bit 4 draws the
	 * secondary band, and bit 32 or 64 draws piece 9 or 10 at the bottom.
	 */
	public int flags;

	public PanelFrameRenderer(Encoder source) {
		this.source = null;
		primaryPalette = null;
		flags = 0;
		// Going through setSource makes the first source also trigger invalidate.
		setSource(source);
	}

	public final void setSource(Encoder source) {
		this.source = source;
		invalidate();
	}

	public final void paint(Sprite canvas) {
		Rect bounds = getBounds();
		short left = bounds.values[0];
		short top = bounds.values[1];
		short width = bounds.values[2];
		short height = bounds.values[3];
		int tileCount = source.getTileCount();
		Encoder frame = source;
		ImageSprite sprites = frame.image;
		
		// Sizes of the top row pieces.
		short edgeLeft = frame.getHeight(0);
		short edgeRight = frame.getHeight(1);
		short outerLeft = frame.getWidth(0);
		short outerRight = frame.getWidth(2);
		// Empty space to the right of the corner inside its box: a box width of 20 with a draw
		// offset of 2 and a piece width of 14 gives 4. The right corner, right side and
		// bottom-right piece are pulled left by this amount.
		int scrollMargin = frame.getBoxWidth(2) - frame.getDrawOffsetX(2) - outerRight;

		// Sizes of the side and bottom row pieces, only present with more than 3 pieces.
		short edgeBottom = 0;
		short edgeTop = 0;
		short innerLeft = 0;
		short innerRight = 0;
		short outerBottom = 0;
		short outerTop = 0;
		// With 3 or fewer pieces these keep the full top piece heights, because the vertical
		// squeeze below only runs when more pieces exist.
		int headHeight = edgeLeft;
		int headSideHeight = edgeRight;
		int offsetTop = 0;
		int trimBottom = 0;
		int offsetBottom = 0;
		int trimTop = 0;
		
		if (tileCount > 3) {
			edgeBottom = frame.getHeight(5);
			edgeTop = frame.getHeight(6);
			innerLeft = frame.getWidth(3);
			innerRight = frame.getWidth(4);
			outerBottom = frame.getWidth(5);
			outerTop = frame.getWidth(7);
			
			trimTop = scrollMargin;
			trimBottom = scrollMargin;
			// Both bottom offsets come from piece 5, so the bottom-left and bottom-right pieces
			// sit at the same height.
			offsetTop = offsetBottom = frame.getBoxHeight(5) - frame.getDrawOffsetY(5) - edgeBottom;
		}
		
		// Squeeze the top and bottom rows when they don't fit into the height.
		int footHeight = edgeBottom;
		int footFillHeight = edgeTop;
		// Example: height 10, edgeLeft 8, edgeBottom 6 gives half 5. Neither piece is below 5, so
		// the head gets 5 and the foot gets 5. With edgeLeft 3, height 8 and edgeBottom 6, half is
		// 4 and 3 < 4, so the head keeps 3 and the foot gets 5.
		if ((tileCount > 3) && (height < (edgeLeft + edgeBottom))) {
			int half = height / 2;
			if (edgeLeft < half) {
				footHeight = height - edgeLeft;
			} else if (footHeight < half) {
				headHeight = height - footHeight;
			} else {
				headHeight = half;
				footHeight = height - headHeight;
			}
			// The stretched top and bottom edges are cut to the squeezed row heights.
			headSideHeight = MathUtil.min(headHeight, edgeRight);
			footFillHeight = MathUtil.min(footHeight, footFillHeight);
		}
		
		// Squeeze the left and right columns when they don't fit into the width.
		int leftWidth = outerLeft;
		int rightWidth = outerRight;
		int innerLeftWidth = innerLeft;
		int bottomLeftWidth = outerBottom;
		int innerRightWidth = innerRight;
		int bottomRightWidth = outerTop;
		// Unlike the vertical squeeze, this runs for any tile count. Example: width 20, outerLeft
		// 8, outerRight 16 gives half 10, and since 8 < 10 the right column becomes 12.
		if (width < (outerLeft + outerRight)) {
			int half = width / 2;
			if (outerLeft < half) {
				rightWidth = width - outerLeft;
			} else if (outerRight < half) {
				leftWidth = width - outerRight;
			} else {
				leftWidth = half;
				rightWidth = width - leftWidth;
			}
			innerLeftWidth = MathUtil.min(leftWidth, innerLeftWidth);
			innerRightWidth = MathUtil.min(rightWidth, innerRightWidth);
			// After a squeeze, the bottom corners take the column widths exactly, so the bottom
			// row spans the same columns as the top.
			bottomLeftWidth = leftWidth;
			bottomRightWidth = rightWidth;
		}
		
		// Drawing areas for all piece types.
		int middleX = left + leftWidth;
		// After a squeeze the two columns add up to the width, so this span is 0.
		int middleWidth = width - leftWidth - rightWidth;
		// With 3 or fewer pieces footHeight stays 0, so the inner area reaches the bottom of the
		// bounds.
		int innerHeight = height - headHeight - footHeight;
		int innerWidth = width - innerLeftWidth - innerRightWidth;
		int footWidth = width - bottomLeftWidth - bottomRightWidth;
		int middleY = top + headHeight;
		int innerX = left + innerLeftWidth;
		
		// Filled body and its flag-selected decorations.
		if (tileCount >= 8) {
			// The top band of the body is at most 17 pixels, or the whole inner height if that is
			// smaller.
			int clampedTop = MathUtil.min(17, innerHeight);
			// The body is drawn before any frame piece, so the frame pieces paint over its edges.
			canvas.drawOpaqueFrame((short)innerX, (short)middleY, (short)innerWidth, (short)innerHeight, true, primaryPalette.values[0], primaryPalette.values[1], primaryPalette.values[2]);
			// The overlay is cropped to the body width and to the height left below the band.
			int overlayWidth = MathUtil.min(innerWidth, frame.getWidth(11));
			int overlayHeight = MathUtil.min(innerHeight - clampedTop, frame.getHeight(11));
			int drawY = middleY + clampedTop;
			int drawX = innerX;
			if (hasFlag(2)) {
				canvas.paintWithFlags(sprites, (short)drawX, (short)drawY, frame.getSourceX(11), frame.getSourceY(11), (short)overlayWidth, (short)overlayHeight, false, false);
			}
			if (hasFlag(4)) {
				canvas.drawOpaqueFrame((short)drawX, (short)middleY, (short)innerWidth, (short)clampedTop, true, secondaryPalette.values[0], secondaryPalette.values[1], secondaryPalette.values[2]);
			}
			int markWidth = MathUtil.min(innerWidth, frame.getWidth(8));
			short markHeight = frame.getHeight(8);
			if (hasFlag(1)) {
				// The mark is right-aligned to the right side piece. When the body is narrower
				// than piece 8, the source x moves right by the difference, so the right part
				// shows. Example: a piece width of 30 and innerWidth 20 gives a width of 20 and a
				// source shift of 10.
				canvas.paintWithFlags(sprites, (short)(left + innerLeftWidth + innerWidth - trimTop - markWidth), (short)middleY, (short)(frame.getSourceX(8) + MathUtil.max(0, frame.getWidth(8) - innerWidth)), frame.getSourceY(8), (short)markWidth, markHeight, false, false);
			}
			if (hasFlag(32) || hasFlag(64)) {
				// When both bits are set, bit 32 wins and piece 9 is used.
				int frameIndex = hasFlag(32) ? 9 : 10;
				canvas.paintWithFlags(sprites,
					(short)(left + outerBottom),
					(short)(middleY + innerHeight - offsetBottom - markHeight),
					frame.getSourceX(frameIndex),
					frame.getSourceY(frameIndex),
					(short)markWidth,
					markHeight,
					false,
					false);
			}
		}
		
		// Top row: left corner, edge and right corner.
		canvas.paintWithFlags(sprites, (short)(left + frame.getDrawOffsetX(0)), (short)(top + frame.getDrawOffsetY(0)), frame.getSourceX(0), frame.getSourceY(0), (short)leftWidth, (short)headHeight, false, false);
		// The whole source area of the top edge is mapped onto the middle span, which is cut to
		// headSideHeight.
		canvas.paintAt(sprites, frame.getSourceX(1), frame.getSourceY(1), frame.getWidth(1), edgeRight, (short)middleX, (short)(top + frame.getDrawOffsetY(1)), (short)middleWidth, (short)headSideHeight);
		// The source x moves by the squeezed-off width, so a narrowed right corner keeps its outer
		// (right) part.
		canvas.paintWithFlags(sprites, (short)(middleX + middleWidth - scrollMargin), (short)(top + frame.getDrawOffsetY(2)), (short)(frame.getSourceX(2) + outerRight - rightWidth), frame.getSourceY(2), (short)rightWidth, (short)headHeight, false, false);
		
		// Side edges and bottom row, only when those pieces are defined.
		if (tileCount > 3) {
			canvas.paintAt(sprites, frame.getSourceX(3), frame.getSourceY(3), innerLeft, frame.getHeight(3), (short)(left + frame.getDrawOffsetX(3)), (short)middleY, (short)innerLeftWidth, (short)innerHeight);
			canvas.paintAt(sprites, (short)(frame.getSourceX(4) + innerRight - innerRightWidth), frame.getSourceY(4), innerRight, frame.getHeight(4), (short)(left + innerLeftWidth + innerWidth - trimTop), (short)middleY, (short)innerRightWidth, (short)innerHeight);
			// The source y moves by edgeBottom - footHeight, so a squeezed bottom-left piece shows
			// its lower part.
			canvas.paintWithFlags(sprites, (short)(left + frame.getDrawOffsetX(5)), (short)(middleY + innerHeight - offsetBottom), frame.getSourceX(5), (short)(frame.getSourceY(5) + edgeBottom - footHeight), (short)bottomLeftWidth, (short)footHeight, false, false);
			// This target y puts the bottom edge flush with the bottom of the bounds, less the
			// piece 5 offset.
			canvas.paintAt(sprites, frame.getSourceX(6), (short)(frame.getSourceY(6) + edgeTop - footFillHeight), frame.getWidth(6), edgeTop, (short)(left + bottomLeftWidth), (short)(middleY + (height - headHeight - footFillHeight) - offsetBottom), (short)footWidth, (short)footFillHeight);
			// Here the vertical crop uses piece 7's own height instead of edgeBottom.
			canvas.paintWithFlags(sprites, (short)(left + bottomLeftWidth + footWidth - trimBottom), (short)(middleY + innerHeight - offsetTop), (short)(frame.getSourceX(7) + outerTop - bottomRightWidth), (short)(frame.getSourceY(7) + frame.getHeight(7) - footHeight), (short)bottomRightWidth, (short)footHeight, false, false);
		}
		// Children are painted last, on top of the whole frame.
		super.paint(canvas);
	}

	// True when any of the mask bits is set in the flags.
	public final boolean hasFlag(int mask) {
		return ((flags & mask) != 0);
	}
}
