package ca.lanredex.flight;

final public class TintedSprite extends Widget {
	private ShortVector3 tint = new ShortVector3();
	// serialized
	private boolean mirrored;

	/**
	 * Draw this sprite with its bounds, mirror flag and tint.
	 * @param sprite  The sprite to draw with
	 */
	public final void paint(Sprite sprite) {
		short posX = (this.posX);
		short posY = (this.posY);
		short width = this.width;
		short height = this.height;
		sprite.placeWithFlags(posX, posY, width, height, this.mirrored,
				this.tint.values[0], this.tint.values[1], this.tint.values[2]);

	}

	public final void readState(GameStateScreen input) {
		super.readState(input);
		this.mirrored = input.readBool();
		tint.read(input);
	}

	final public void onEvent(int eventType, boolean notifyMode,
			DrawState drawData) {
		switch (eventType) {
		case 8: {
			if (notifyMode) {
				int[] dimmers = drawData.values;
				ShortVector3 tint = new ShortVector3();
				if (drawData.mode != 0) {
					tint.setX((byte) (dimmers[0] + dimmers[4]) & 255);
					tint.setY((byte) (dimmers[1] + dimmers[5]) & 255);
					tint.setZ((byte) (dimmers[2] + dimmers[6]) & 255);
				} else {
					tint.setX((byte) dimmers[0] & 255);
					tint.setY((byte) dimmers[1] & 255);
					tint.setZ((byte) dimmers[2] & 255);
				}
				if (!((this.tint.values[0] == tint.values[0]) && (this.tint.values[1] == tint.values[1]) && (this.tint.values[2] == tint.values[2]))) {
					this.tint.values[0] = tint.values[0];
					this.tint.values[1] = tint.values[1];
					this.tint.values[2] = tint.values[2];
					invalidate();
				}
				return;
			} else {
				// Pass this sprite's tint on through the draw state
				int dimmers[] = drawData.values;
				dimmers[4] = this.tint.values[0];
				dimmers[5] = this.tint.values[1];
				dimmers[6] = this.tint.values[2];
			}
			break;
		}
		default:
			super.onEvent(eventType, notifyMode, drawData);
		}
	}

}
