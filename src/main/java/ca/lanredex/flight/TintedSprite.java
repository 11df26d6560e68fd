/*
 * Draws a frame through Sprite.drawOpaqueFrame from its bounds, a serialized fill flag and a
 * three-component tint. Event 8 in notify mode takes a new tint from the draw state and repaints
 * only on change. Otherwise the event writes the tint into draw state slots 4..6.
 */
package ca.lanredex.flight;

final public class TintedSprite extends Widget {
	private ShortVector3 tint = new ShortVector3();
	// serialized
	private boolean filled;

	/**
	 * Draw this sprite with its bounds, fill flag and tint.
	 * @param sprite  The sprite to draw with
	 */
	public final void paint(Sprite sprite) {
		sprite.drawOpaqueFrame(this.posX, this.posY, this.width, this.height, this.filled,
				this.tint.values[0], this.tint.values[1], this.tint.values[2]);

	}

	public final void readState(GameStateScreen input) {
		super.readState(input);
		this.filled = input.readBool();
		tint.read(input);
	}

	final public void onEvent(int eventType, boolean notifyMode,
			DrawState drawData) {
		switch (eventType) {
		case 8: {
			if (notifyMode) {
				int[] dimmers = drawData.values;
				ShortVector3 newTint = new ShortVector3();
				if (drawData.relative != 0) {
					// The relative case adds slots 4..6 to slots 0..2, wrapping each sum into
					// 0..255. Example: 200 plus 100 gives 300, which the byte cast and mask turn
					// into 44.
					newTint.setX((byte) (dimmers[0] + dimmers[4]) & 255);
					newTint.setY((byte) (dimmers[1] + dimmers[5]) & 255);
					newTint.setZ((byte) (dimmers[2] + dimmers[6]) & 255);
				} else {
					newTint.setX((byte) dimmers[0] & 255);
					newTint.setY((byte) dimmers[1] & 255);
					newTint.setZ((byte) dimmers[2] & 255);
				}
				// Invalidate only when a component differs, so an unchanged tint causes no
				// repaint.
				if (!((this.tint.values[0] == newTint.values[0]) && (this.tint.values[1] == newTint.values[1]) && (this.tint.values[2] == newTint.values[2]))) {
					this.tint.values[0] = newTint.values[0];
					this.tint.values[1] = newTint.values[1];
					this.tint.values[2] = newTint.values[2];
					invalidate();
				}
				return;
			} else {
				// Pass this sprite's tint on through the draw state
				int dimmers[] = drawData.values;
				// These slots are what the relative branch adds to.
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
