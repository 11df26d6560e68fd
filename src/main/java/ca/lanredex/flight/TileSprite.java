/*
 * Draws one ImageSprite cell inside the widget's bounds and restores that cell and its four draw
 * options from a saved stream. An unflipped cell is painted clipped to the widget size, while a
 * flipped one goes through the tiled painter using the cell's full size. In both paths the flip
 * bits are OR-ed onto the blend flags built from translucent and additive.
 */
package ca.lanredex.flight;

//Widget that draws a single ImageSprite, optionally flipped.
public class TileSprite extends Widget {

	public ImageSprite cell;
	public boolean flipHorizontal;
	public boolean flipVertical;
	public boolean translucent;
	public boolean additive;

	//Set the cell; an unflipped cell also gives the widget its size.
	public final void setFrame(ImageSprite cell)
	{
		this.cell = cell;
		if ((this.cell != null) && !(flipHorizontal || flipVertical))
			setSize(this.cell.width, this.cell.height);
	}

	public void paint(Sprite sprite)
	{
		if (cell == null) return;
		int flags = TreeNode.applyMask(0xFF, TreeNode.withFlags(0, translucent, additive));
		flags = flags | TreeNode.flagsFor(flipHorizontal, flipVertical);
		if (!flipHorizontal && !flipVertical) {
			sprite.paintClipped(cell, posX, posY,
					(short)0, (short)0, width, height, flags);
		} else {
			sprite.paintTiled(cell, cell.width, cell.height,
					(short)0, (short)0,
					(short)0, (short)0,
					cell.width, cell.height,
					posX, posY,
					width, height,
					flags);
		}
	}

	public void readState(GameStateScreen in)
	{
		super.readState(in);
		cell = (ImageSprite)in.readObject((byte)21, true, false);
		byte flags = in.readByte();
		// Example: a flags byte of 0x05 sets only flipHorizontal and translucent.
		flipHorizontal = (flags & 0x01) != 0;
		flipVertical = (flags & 0x02) != 0;
		translucent = (flags & 0x04) != 0;
		additive = (flags & 0x08) != 0;
	}

}
