/*
 * Draws one frame of a tiled sheet at the sprite's position and sizes the sprite to that frame's
 * box. setSheet, event 7 and readState all end in setFrame, which wraps the index and resizes;
 * paint renders whatever index it left.
 */
package ca.lanredex.flight;

public final class AnimatedSprite extends TileSprite
{
	private Encoder sheet;
	private int frameIndex;
	private int[] frameBuffer;

	public AnimatedSprite()
	{
		this.frameBuffer = new int[1];
	}

	public final void paint(Sprite graphics)
	{
		if (this.sheet == null)
			return;

		this.sheet.render(this.frameIndex, graphics, this.posX, this.posY, this.width, this.height, this.translucent, this.additive, this.flipHorizontal, this.flipVertical);
	}

	public final void setSheet(Encoder sheet)
	{
		this.sheet = sheet;
		setFrame(this.frameIndex);
	}

	public final void setFrame(int frameIndex)
	{
		if (this.sheet != null)
		{
			this.frameIndex = (frameIndex % this.sheet.getTileCount());

			short newWidth = this.sheet.getBoxWidth(this.frameIndex);
			short newHeight = this.sheet.getBoxHeight(this.frameIndex);

			// A flipped axis keeps the current extent instead of taking the frame box's.
			if (this.flipHorizontal)
				newWidth = this.width;
			if (this.flipVertical)
				newHeight = this.height;

			setSize(newWidth, newHeight);
		}
	}

	public final void onEvent(int eventType, boolean apply, DrawState state)
	{
		if (eventType == 7)
		{
			if (apply)
			{
				int[] temp = this.frameBuffer;
				for (int i = 0; i <= 0; i++)
				{
					// Applying sets the frame to values[0], plus values[4] when relative is
					// nonzero: 3 and 2 give frame 5 before wrapping.
					temp[i] = state.values[0];
					if (state.relative != 0)
						temp[i] += state.values[4];
				}
				setFrame(this.frameBuffer[0]);
			}
			else
			{
				int[] temp = new int[1];
				temp[0] = this.frameIndex;

				for (int i = 0; i <= 0; i++)
				{
					// Otherwise the current frame is reported back through values[4].
					state.values[4] = temp[i];
				}
			}
		}
		else
		{
			super.onEvent(eventType, apply, state);
		}
	}

	public final void readState(GameStateScreen reader)
	{
		this.cell = null;
		super.readState(reader);

		this.sheet = ((Encoder)reader.readObject((byte)37, true, false));

		this.frameIndex = reader.readInt();

		setFrame(this.frameIndex);
	}
}
