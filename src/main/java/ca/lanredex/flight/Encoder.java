package ca.lanredex.flight;

//Sheet of frames (or font glyphs) cut from one image. Each frame has 8 shorts in metrics:
//source x, source y, width, height, draw offset x, draw offset y, frame box width, frame box height.
public final class Encoder {
	public Probability metrics;
	public ImageSprite image;

	public final int getTileCount() {
		return metrics.values.length >> 3;
	}

	public final short getOffsetX(int frame) {
		return metrics.getMetric(frame, 0);
	}

	public final short getOffsetY(int frame) {
		return metrics.getMetric(frame, 1);
	}

	public final short getSize(int frame) {
		return metrics.getMetric(frame, 2);
	}

	public final short getExtent(int frame) {
		return metrics.getMetric(frame, 3);
	}

	public final short getStart(int frame) {
		return metrics.getMetric(frame, 4);
	}

	public final short getEnd(int frame) {
		return metrics.getMetric(frame, 5);
	}

	public final short getLength(int frame) {
		return metrics.getMetric(frame, 6);
	}

	public final short getTotal(int frame) {
		return metrics.getMetric(frame, 7);
	}

	//Draws a frame into the box (x, y, width, height); a flipped frame is mirrored inside that box.
	public final void render(int frame, Sprite g, short x, short y, short width, short height, boolean translucent, boolean additive, boolean flipHorizontal, boolean flipVertical) {
		short w = getSize(frame);
		short h = getExtent(frame);
		int dx = flipHorizontal ? width - getStart(frame) - w : getStart(frame);
		int dy = flipVertical ? height - getEnd(frame) - h : getEnd(frame);
		int flags = TreeNode.applyMask(0xFF, TreeNode.withFlags(0, translucent, additive));
		flags = flags | TreeNode.flagsFor(flipHorizontal, flipVertical);
		g.paintClipped(image, (short)(x + dx), (short)(y + dy), getOffsetX(frame), getOffsetY(frame), w, h, flags);
	}
}
