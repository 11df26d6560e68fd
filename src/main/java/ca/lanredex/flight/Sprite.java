package ca.lanredex.flight;

/**
 * A painting surface: painted positions are shifted by offsetX and offsetY, then clipped to left,
 * top, width and height.
 */
public abstract class Sprite {
    public short left;
    public short top;
    public short width;
    public short height;

    /**
	 * Set while tiles are painted; the tiling loop has already clipped the area.
	 */
    public boolean inTiling;
    public short offsetX;
    public short offsetY;
    public Rect layout;
    public int mode;

    /**
	 * Construct and initialize the Sprite base object.
	 */
    public Sprite(ScreenMode theFrame) {
        new ScreenMode(theFrame);
        // The layout starts at the origin and uses the frame's first two values as width and
        // height.
        layout = new Rect((short) 0, (short) 0, (short) theFrame.values[0], (short) theFrame.values[1]);
    }

    /**
	 * Returns the offset of a length aligned inside a wider one.
	 * @param theAlignment 0 for start, 1 for middle, anything else for end.
	 * @param theOuterLength is the wider length.
	 * @param theInnerLength is the inner length.
	 * @return the offset to apply to the position where the length applies.
	 */
    public static short alignOffset(byte theAlignment, short theOuterLength, short theInnerLength) {
        short result = 0;
        if (theAlignment != 0) {
            // Example: outer 100 and inner 30 give 70 for end alignment and 35 for middle. A wider
            // inner length gives a negative offset, and the arithmetic shift rounds it down, so -5
            // becomes -3.
            result = (short) (theOuterLength - theInnerLength);
            if (theAlignment == 1) {
                result = (short) (result >> 1);
            }
        }
        return result;
    }

    public abstract void drawFrame(short x, short y, short w, short h, boolean fill, int red, int green, int blue, int alpha);

    public abstract void clear(ShortVector3 colour);

    /**
	 * General procedure to paint a sprite at a location, clipped to the current placement.
	 * @param theImage is the image to paint.
	 * @param theX is the upper-left abscissae to paint.
	 * @param theY is the upper-left ordinate to paint.
	 * @param theXa is the upper-left abscissae to start painting from within the source image.
	 * @param theYa is the upper-left ordinate to start painting from within the source image.
	 * @param theWidth is the length to paint.
	 * @param theHeight is the height to paint.
	 * @param theMode is the transform to apply and its flags.
	 */
    public final void paintClipped(ImageSprite theImage, short theX, short theY, short theXa, short theYa, short theWidth, short theHeight, int theMode) {
        short originX = (short) (theX + offsetX);
        short originY = (short) (theY + offsetY);
        Counter.increment();
        // The transform is the field in bits 16 to 18. Field values 4 to 7 (0x40000 to 0x70000)
        // are the ones treated as swapping.
        int transform = theMode & 0x70000;
        // these transforms swap the painted width and height
        boolean swapped = transform == 327680 || transform == 393216 || transform == 458752 || transform == 262144;
        short x = originX;
        short y = originY;
        // With a swap, the destination is theHeight wide and theWidth tall.
        short drawWidth = swapped ? theHeight : theWidth;
        short drawHeight = swapped ? theWidth : theHeight;
        // Intersects the destination with the placement. The edges are summed in int so the short
        // fields cannot wrap. Example: left 10 and width 50 against origin 40 and width 30 give x
        // 40 and width 20.
        if (!inTiling) {
            int clipRight = left + width;
            int right = originX + drawWidth;
            int clipBottom = top + height;
            int bottom = originY + drawHeight;
            x = left > originX ? left : originX;
            y = top > originY ? top : originY;
            drawWidth = (short) ((clipRight < right ? clipRight : right) - x);
            drawHeight = (short) ((clipBottom < bottom ? clipBottom : bottom) - y);
        }
        // Nothing is drawn when the intersection is empty or the requested size is zero or
        // negative.
        if ((drawWidth <= 0) || (drawHeight <= 0)) {
            return;
        }
        boolean mirroredX = TreeNode.isMirroredX(theMode);
        boolean mirroredY = TreeNode.isMirroredY(theMode);
        // The source start moves by as much as clipping cut from the leading edge; when mirrored,
        // the cut at the far edge moves it instead. Example: origin 40, width 30, clipped to x 40
        // and width 20 gives theXa + 10 when mirrored and theXa when not. Under a swap, vertical
        // clipping moves the source X and horizontal clipping moves the source Y.
        int srcX = swapped ? (mirroredX ? theXa + (originY + theWidth - (y + drawHeight)) : theXa + (y - originY)) : (mirroredX ? theXa + (originX + theWidth - (x + drawWidth)) : theXa + (x - originX));
        int srcY = swapped ? (mirroredY ? theYa + (originX + theHeight - (x + drawWidth)) : theYa + (x - originX)) : (mirroredY ? theYa + (originY + theHeight - (y + drawHeight)) : theYa + (y - originY));
        drawRegion(theImage, x, y, srcX, srcY, drawWidth, drawHeight, theMode);
    }

    /**
	 * Like #paintClipped# with the default mode; the two flags are not used.
	 * @param theImage is the image to paint.
	 * @param theX is the upper-left abscissae to paint.
	 * @param theY is the upper-left ordinate to paint.
	 * @param theXa is the upper-left abscissae to start painting from within the source image.
	 * @param theYa is the upper-left ordinate to start painting from within the source image.
	 * @param theWidth is the length to paint.
	 * @param theHeight is the height to paint.
	 */
    public final void paintWithFlags(ImageSprite theImage, short theX, short theY, short theXa, short theYa, short theWidth, short theHeight, boolean theMirrorX, boolean theMirrorY) {
        paintClipped(theImage, theX, theY, theXa, theYa, theWidth, theHeight, TreeNode.applyMask(255, TreeNode.flagsFor(false, false)));
    }

    /**
	 * Tiles a portion of an image over an area, clipped to the current placement.
	 * @param theImage is the image to paint.
	 * @param theTileWidth is the horizontal period of the tiles.
	 * @param theTileHeight is the vertical period of the tiles.
	 * @param theTileX is the horizontal offset of the portion inside a tile.
	 * @param theTileY is the vertical offset of the portion inside a tile.
	 * @param theXa is the upper-left abscissae to start painting from within the source image.
	 * @param theYa is the upper-left ordinate to start painting from within the source image.
	 * @param theCelWidth is the width of the portion.
	 * @param theCelHeight is the height of the portion.
	 * @param theX is the upper-left abscissae of the area.
	 * @param theY is the upper-left ordinate of the area.
	 * @param theWidth is the width of the area.
	 * @param theHeight is the height of the area.
	 * @param theMode is the transform to apply and its flags.
	 */
    public final void paintTiled(ImageSprite theImage, short theTileWidth, short theTileHeight, short theTileX, short theTileY, short theXa, short theYa, short theCelWidth, short theCelHeight, short theX, short theY, short theWidth, short theHeight, int theMode) {
        boolean mirroredX = TreeNode.isMirroredX(theMode);
        boolean mirroredY = TreeNode.isMirroredY(theMode);
        short x = (short) (theX + offsetX);
        short y = (short) (theY + offsetY);
        int clipRight = left + width;
        int right = x + theWidth;
        int clipBottom = top + height;
        int bottom = y + theHeight;
        x = left > x ? left : x;
        y = top > y ? top : y;
        short clipWidth = (short) ((clipRight < right ? clipRight : right) - x);
        short clipHeight = (short) ((clipBottom < bottom ? clipBottom : bottom) - y);
        if ((clipWidth <= 0) || (clipHeight <= 0)) {
            return;
        }
        // The loops work in untranslated coordinates, because paintClipped adds the offset again.
        int startX = x - offsetX;
        int endX = startX + clipWidth;
        int j = y - offsetY;
        int endY = j + clipHeight;
        int rowStep;
        for (; j < endY; j += rowStep) {
            // This is row j's position inside its tile, counted from theY. j never starts above
            // theY, so the result is never negative.
            int rowOffset = (j - theY) % theTileHeight;
            int rowEnd = MathUtil.min(theTileHeight, endY - j + rowOffset);
            // Each step reaches the next tile boundary or the clip end, whichever comes first.
            // Example: tile height 16, offset 5 and 40 rows left give a step of 11.
            rowStep = rowEnd - rowOffset;
            int destY = MathUtil.max(0, theTileY - rowOffset);
            int srcY = MathUtil.max(0, rowOffset - theTileY);
            int celEndY = MathUtil.min(theCelHeight, rowEnd - theTileY);
            // The portion occupies theTileY to theTileY + theCelHeight inside each tile. destY and
            // srcY skip the part lying before the offset, so theTileY 4 and offset 6 give destY 0
            // and srcY 2. The height can be 0 when the step misses the portion.
            int drawHeight = MathUtil.max(0, celEndY - srcY);
            if (mirroredY) {
                // When mirrored, the source is counted from the far end of the cel.
                srcY = theCelHeight - celEndY;
            }
            int colStep;
            for (int k = startX; k < endX; k += colStep) {
                int colOffset = (k - theX) % theTileWidth;
                int colEnd = MathUtil.min(theTileWidth, endX - k + colOffset);
                colStep = colEnd - colOffset;
                int destX = MathUtil.max(0, theTileX - colOffset);
                int srcX = MathUtil.max(0, colOffset - theTileX);
                int celEndX = MathUtil.min(theCelWidth, colEnd - theTileX);
                int drawWidth = MathUtil.max(0, celEndX - srcX);
                if (mirroredX) {
                    srcX = theCelWidth - celEndX;
                }
                // Set before every cell so paintClipped skips its own clip. It is cleared only
                // after both loops end.
                inTiling = true;
                // Cells of zero width or height are passed on and dropped by paintClipped's empty
                // check.
                paintClipped(theImage, (short) (k + destX), (short) (j + destY), (short) (theXa + srcX), (short) (theYa + srcY), (short) drawWidth, (short) drawHeight, theMode);
            }
        }
        inTiling = false;
    }

    /**
	 * Paints the given portion of the image; subclasses do the actual drawing.
	 * @param theImage is the image to paint.
	 * @param theX is the X coordinate to paint the given portion of the image.
	 * @param theY is the Y coordinate to paint the given portion of the image.
	 * @param theXa is the X offset within the image from which the portion starts.
	 * @param theYa is the Y offset within the image from which the portion starts.
	 * @param theWidth is the portion width of the source image.
	 * @param theHeight is the portion height of the source image.
	 * @param theRasterMode is the mode to paint with.
	 */
    public abstract void drawRegion(ImageSprite theImage, int theX, int theY, int theXa, int theYa, int theWidth, int theHeight, int theRasterMode);

    /**
	 * Shifts the offset added to every painted position.
	 */
    public final void translate(short xTranslation, short yTranslation) {
        Counter.increment();
        offsetX += xTranslation;
        offsetY += yTranslation;
    }

    /**
	 * Sets the clipping area, shifted by the current translation.
	 */
    public final void setPlacement(short theX, short theY, short theWidth, short theHeight) {
        short x = (short) (theX + offsetX);
        short y = (short) (theY + offsetY);
        // A later translate does not move this placement; it only shifts positions painted
        // afterwards.
        left = x;
        top = y;
        width = theWidth;
        height = theHeight;
    }

    /**
	 * Calls #drawFrame# with 255 as the last argument.
	 */
    public final void drawOpaqueFrame(short theX, short theY, short theWidth, short theHeight, boolean theFill, int theRed, int theGreen, int theBlue) {
        drawFrame(theX, theY, theWidth, theHeight, theFill, theRed, theGreen, theBlue, 255);
    }

    /**
	 * A shortcut for #paintTiled# where a tile is the whole portion.
	 * @param theImage is the image to paint.
	 * @param theXa is the upper-left abscissae to start painting from within the source image.
	 * @param theYa is the upper-left ordinate to start painting from within the source image.
	 * @param theWidth is the length of one tile.
	 * @param theHeight is the height of one tile.
	 * @param theX is the upper-left abscissae of the area.
	 * @param theY is the upper-left ordinate of the area.
	 * @param theAreaWidth is the width of the area.
	 * @param theAreaHeight is the height of the area.
	 */
    public final void paintAt(ImageSprite theImage, short theXa, short theYa, short theWidth, short theHeight, short theX, short theY, short theAreaWidth, short theAreaHeight) {
        // Mode 255 has a transform field of 0, so there is no mirroring and no swap.
        paintTiled(theImage, theWidth, theHeight, (short) 0, (short) 0, theXa, theYa, theWidth, theHeight, theX, theY, theAreaWidth, theAreaHeight, 255);
    }
}
