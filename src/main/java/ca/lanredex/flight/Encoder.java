package ca.lanredex.flight;

//Sheet of frames (or font glyphs) cut from one image. Each frame has 8 shorts in metrics:
//source x, source y, width, height, draw offset x, draw offset y, frame box width, frame box height.
public final class Encoder {
	public Probability metrics;
	public ImageSprite image;

	/**
	 * Each frame takes eight shorts, so 40 values give 5 frames. A partial group at the end is not
	 * counted.
	 */
	public final int getTileCount() {
		return metrics.values.length >> 3;
	}

	public final short getSourceX(int frame) {
		return metrics.getMetric(frame, 0);
	}

	public final short getSourceY(int frame) {
		return metrics.getMetric(frame, 1);
	}

	public final short getWidth(int frame) {
		return metrics.getMetric(frame, 2);
	}

	public final short getHeight(int frame) {
		return metrics.getMetric(frame, 3);
	}

	public final short getDrawOffsetX(int frame) {
		return metrics.getMetric(frame, 4);
	}

	public final short getDrawOffsetY(int frame) {
		return metrics.getMetric(frame, 5);
	}

	public final short getBoxWidth(int frame) {
		return metrics.getMetric(frame, 6);
	}

	public final short getBoxHeight(int frame) {
		return metrics.getMetric(frame, 7);
	}

	//Draws a frame into the box (x, y, width, height); a flipped frame is mirrored inside that box.
	public final void render(int frame, Sprite g, short x, short y, short width, short height, boolean translucent, boolean additive, boolean flipHorizontal, boolean flipVertical) {
		short w = getWidth(frame);
		short h = getHeight(frame);
		// A flipped frame keeps its distance from the opposite edge: box width 32, offset 4 and
		// frame width 20 give dx 8.
		int dx = flipHorizontal ? width - getDrawOffsetX(frame) - w : getDrawOffsetX(frame);
		int dy = flipVertical ? height - getDrawOffsetY(frame) - h : getDrawOffsetY(frame);
		int flags = TreeNode.applyMask(0xFF, TreeNode.withFlags(0, translucent, additive));
		// The flip bits are added only after the blending flags are built.
		flags = flags | TreeNode.flagsFor(flipHorizontal, flipVertical);
		g.paintClipped(image, (short)(x + dx), (short)(y + dy), getSourceX(frame), getSourceY(frame), w, h, flags);
	}
}
