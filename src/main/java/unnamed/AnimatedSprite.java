/*
 * Plays and draws a sprite animation whose sequences, draw lists and image regions come from a
 * shared entry in CardGame.sprites. A caller picks a sequence and feeds elapsed time to
 * advanceFrame, which steps one frame per 110 time units. moveTowardTarget can glide the sprite
 * toward a target point before drawing. Positions are fixed point with 8 fractional bits. Drawing
 * shifts a position back to pixels, adds the frame's packed offset, and draws each quad of the
 * frame's draw list through the sheet image's drawClipped.
 */
package unnamed;

public class AnimatedSprite {
    public int x;
    public int y;
    public int speed;
    public int targetX;
    public int targetY;
    public int sequence;
    public int frame;

    /**
     * Time collected toward the next frame; it is pinned at exactly 110 to mark a non-looping
     * sequence held on its last frame.
     */
    public short tick;
    public int cycle;

    /**
     * Shared animation data: sequences of packed frame placements, packed draw lists, quad regions
     * stored as four shorts each, and the index of the image to draw from.
     */
    public SpriteFrame2 data;

    public AnimatedSprite() {
    }
    public AnimatedSprite(int idx) {
        this.data = CardGame.sprites[idx];
        this.cycle = 0;
        this.setSequence(0);
    }
    public final void setSequence(int sequence) {
        this.sequence = sequence;
        this.frame = 0;
        this.tick = 0;
    }
    public final boolean advanceFrame(int newSequence, int elapsed) { // returns true when the sequence or the frame changed
        if (this.sequence != newSequence) {
            this.setSequence(newSequence);
            return true;
        }
        // A frame advances once 110 units have built up; any time above 110 is dropped when tick
        // resets to 0.
        this.tick += elapsed;
        if (this.tick < 110)
            return false;
        ItemSlot seq = this.data.sequences[this.sequence];
        this.frame++;
        this.tick = 0;
        if (this.frame >= this.data.sequences[this.sequence].frameCount) {
            if (seq.looping) {
                this.frame = 0;
                return true;
            }
            // A non-looping sequence holds its last frame with tick pinned at 110, the state
            // isSequenceEnd checks for; later calls run this branch again and land in the same
            // state.
            this.frame = this.data.sequences[this.sequence].frameCount - 1;
            this.tick = 110;
            return false;
        }
        return true;
    }

    // Returns true once a non-looping sequence has stopped on its last frame
    public final boolean isSequenceEnd() {
        if (this.frame == this.data.sequences[this.sequence].frameCount - 1 && this.tick == 110) {
            return true;
        }
        return false;
    }

    // places both the sprite and its target at the given point (positions are 8-bit fixed point)
    public final void setTarget(int x, int y) {
        this.x = x << 8;
        this.targetX = this.x;
        this.y = y << 8;
        this.targetY = this.y;
    }
    public final boolean moveTowardTarget(int elapsed) { // returns false when already at the target
        int dx = this.targetX - this.x;
        int dy = this.targetY - this.y;
        if (dx == 0 && dy == 0) return false;
        int adx = dx >= 0 ? dx : -dx;
        int ady = dy >= 0 ? dy : -dy;
        // Dividing by the larger axis gives the dominant axis 256. Example: dx=1000 and dy=500
        // give mx=256 and my=128. With speed 2 and elapsed 50 the steps are 400 and 200, which is
        // about 1.56 and 0.78 pixels.
        int m = (adx > ady ? adx : ady);
        int mx = (dx << 8) / m;
        int my = (dy << 8) / m;
        int vdx = (speed * elapsed * mx) >> 6;
        int vdy = (speed * elapsed * my) >> 6;
        // Each axis is clamped at the target so a large step cannot overshoot it.
        if (this.x < this.targetX) {
            this.x += vdx;
            if (this.x > this.targetX)
                this.x = this.targetX;
        } else if (this.x > this.targetX) {
            this.x += vdx;
            if (this.x < this.targetX)
                this.x = this.targetX;
        }
        if (this.y < this.targetY) {
            this.y += vdy;
            if (this.y > this.targetY)
                this.y = this.targetY;
        } else if (this.y > this.targetY) {
            this.y += vdy;
            if (this.y < this.targetY)
                this.y = this.targetY;
        }
        return true;
    }

    public final void drawAt(int x, int y) {
        this.x = x << 8;
        this.y = y << 8;
        this.drawFrame();
    }
    public void draw() {
        this.drawFrame();
    }

    private void drawFrame() {
        // A sequence of -1 draws nothing.
        if (this.sequence == -1)
            return;
        final int x = this.x >> 8;
        final int y = this.y >> 8;
        // A frame placement packs the draw-list index in the top byte, a signed x offset in bits 8
        // to 15 and a signed y offset in the low byte.
        int a = this.data.sequences[this.sequence].frames[this.frame];
        final int frameIndex = a >>> 24;
        final int centerX = x + (byte) (a >> 8);
        final int centerY = y + (byte) a;
        final int[] frameCommands = this.data.drawLists[frameIndex];
        final short[] quadData = this.data.quadData;
        a = frameCommands.length - 1;
        // Entries are drawn from last to first, so entry 0 lands on top. Each entry packs a quad
        // index, a transform byte and signed x and y offsets, and the quad's region is the four
        // shorts starting at quad*4 in quadData.
        for (int i = a; i >= 0; i--) {
            final int entry = frameCommands[i];
            final int quad = entry >>> 24;
            final int transform = entry >> 16 & 0xff;
            final int dx = centerX + (byte) (entry >> 8);
            final int dy = centerY + (byte) entry;
            final int quadOffset = quad << 2;
            CardGame.images[this.data.imageIndex].drawClipped(
                    quadData[quadOffset], quadData[quadOffset + 1],
                    quadData[quadOffset + 2], quadData[quadOffset + 3],
                    dx, dy, transform
            );
        }
    }

    public final void drawFrames(int startIdx, int endIdx) {
        if (this.sequence == -1)
            return;
        final int x = this.x >> 8;
        final int y = this.y >> 8;
        int placement = this.data.sequences[this.sequence].frames[this.frame];
        final int frameIndex = placement >>> 24;
        final int centerX = x + (byte) (placement >> 8);
        final int centerY = y + (byte) placement;
        final int[] frameData = this.data.drawLists[frameIndex];
        final short[] quadData = this.data.quadData;
        // Indices past the list end are clamped to the last entry, and the range from startIdx to
        // endIdx is drawn inclusively, from endIdx down to startIdx.
        if (startIdx >= frameData.length)
            startIdx = frameData.length - 1;
        if (endIdx >= frameData.length)
            endIdx = frameData.length - 1;
        for (int i = endIdx; i >= startIdx; i--) {
            final int entry = frameData[i];
            final int quad = entry >>> 24;
            final int transform = entry >> 16 & 0xff;
            final int dx = centerX + (byte) (entry >> 8);
            final int dy = centerY + (byte) entry;
            final int quadOffset = quad << 2;
            CardGame.images[this.data.imageIndex].drawClipped(
                    quadData[quadOffset], quadData[quadOffset + 1],
                    quadData[quadOffset + 2], quadData[quadOffset + 3],
                    dx, dy, transform
            );
        }
    }
}
