/*
 * Draws onto an MIDP Graphics target for a Sprite-based layer, so setGraphics must supply the
 * Graphics before any drawing call, because every method goes through that one field. Fills and
 * frames are clipped to the sprite's own left, top, width and height. clear uses the layout
 * rectangle from SpriteHolder, and drawRegion clips to its destination rectangle.
 */
package ca.lanredex.flight;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;

public final class ClipRenderer extends Sprite {
    private Graphics graphics;

    /**
     * The Graphics3D instance returned here is not kept.
     */
    public ClipRenderer(ScreenMode screenMode) {
        super(screenMode);
        Graphics3D.getInstance();
    }

    private void setClipRect(int left, int top, int width, int height) {
        this.graphics.setClip(left, top, width, height);
    }

    /**
     * The alpha argument is not passed on; only the RGB components reach setColor.
     */
    private void setColorRgb(int alpha, int r, int g, int b) {
        this.graphics.setColor(r, g, b);
    }

    private void fillRectangle(int left, int top, int width, int height) {
        graphics.fillRect(left, top, width, height);
    }

    public final void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * Fills the layout rectangle (values 0 to 3 as left, top, width, height) with the given
     * colour. It then restores the previous colour with its alpha byte masked off.
     */
    public final void clear(ShortVector3 colour) {
        short left = SpriteHolder.getLayout().values[0];
        short top = SpriteHolder.getLayout().values[1];
        short width = SpriteHolder.getLayout().values[2];
        short height = SpriteHolder.getLayout().values[3];
        int color = this.graphics.getColor();
        this.setClipRect(left, top, width, height);
        this.setColorRgb(255, colour.values[0], colour.values[1], colour.values[2]);
        this.fillRectangle(left, top, width, height);
        this.graphics.setColor(color & 0xffffff);
    }

    public final void drawRegion(ImageSprite image, int x, int y, int srcX, int srcY, int width, int height, int trans) {
        this.setClipRect(x, y, width, height);
        Counter.increment();
        Image spriteImage = image.getImage();
        Counter.increment();
        // Bits 16 to 18 of trans hold the transform, so 0x30000, for example, becomes 3 after the
        // mask and shift.
        int transformFlags = trans & 0x70000;
        Counter.increment();
        transformFlags >>>= 16;
        this.graphics.drawRegion(spriteImage, srcX, srcY, width, height, transformFlags, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shifts the rectangle by the sprite offset, then either fills it whole or draws its four
     * one-pixel edges. Each edge is drawn only when it lies on or inside the matching side of the
     * sprite bounds.
     */
    public final void drawFrame(short left, short top, short w, short h, boolean fill, int red, int green, int blue, int alpha) {
        short x = (short) (left + this.offsetX);
        short y = (short) (top + this.offsetY);
        Counter.increment();
        this.setColorRgb(255, red, green, blue);
        if (fill) {
            this.clipAndFill(x, y, w, h);
            return;
        }
        if (this.top <= y){
        	this.clipAndFill(x, y, w, (short) 1);}
        if (this.left <= x){
        	this.clipAndFill(x, y, (short) 1, h);}
        if (this.top + this.height >= y + h){
        	this.clipAndFill(x, (short) (y + h - 1), w, (short) 1);}
        if (this.left + this.width >= x + w)
            this.clipAndFill((short) (x + w - 1), y, (short) 1, h);
    }

    /**
     * Intersects the rectangle with the sprite bounds, then clips and fills. With bounds at left 0
     * and width 100, a rectangle at x 90 with width 20 fills from x 90 with width 10.
     */
    private void clipAndFill(short x, short y, short w, short h) {
        int rectRight, rectBottom, clipX, clipY, right, bottom, clipWidth, clipHeight;
        right = this.left + this.width;
        rectRight = x + w;
        bottom = this.top + this.height;
        rectBottom = y + h;
        clipX = this.left > x ? this.left : x;
        clipY = this.top > y ? this.top : y;
        right = right < rectRight ? right : rectRight;
        bottom = bottom < rectBottom ? bottom : rectBottom;
        this.setClipRect(clipX, clipY, (clipWidth = (short) (right - clipX)), (clipHeight = (short) (bottom - clipY)));
        this.fillRectangle(clipX, clipY, clipWidth, clipHeight);
    }
}
