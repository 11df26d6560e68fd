package ca.lanredex.flight;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;

public final class ClipRenderer extends Sprite {
    private Graphics graphics;

    public ClipRenderer(ScreenMode _s) {
        super(_s);
        Graphics3D.getInstance();
    }

    private void setClipRect(int left, int top, int width, int height) {
        int h = height;
        int w = width;
        int t = top;
        int l = left;
        final ClipRenderer s = this;
        s.graphics.setClip(l, t, w, h);
    }

    private void setColorRgb(int alpha, int r, int g, int b) {
        int bl = b;
        int gr = g;
        int rd = r;
        final ClipRenderer s = this;
        s.graphics.setColor(rd, gr, bl);
    }

    private void fillRectangle(int left, int top, int width, int height) {
        graphics.fillRect(left, top, width, height);
    }

    public final void setGraphics(Graphics _g) {
        graphics = _g;
    }

    public final void update(ShortVector3 colour) {
        Rect layout;
        short left;
        layout = SpriteHolder.getLayout();
        left = (short) layout.values[0];
        short top;
        layout = SpriteHolder.getLayout();
        top = (short) layout.values[1];
        short width;
        layout = SpriteHolder.getLayout();
        width = (short) layout.values[2];
        short h;
        layout = SpriteHolder.getLayout();
        h = (short) layout.values[3];
        final ClipRenderer s = this;
        int color = s.graphics.getColor();
        s.setClipRect(left, top, width, h);
        s.setColorRgb(255, colour.values[0], colour.values[1], colour.values[2]);
        s.fillRectangle(left, top, width, h);
        s.graphics.setColor(color & 0xffffff);
    }

    public final void drawRegion(ImageSprite image, int x, int y, int srcX, int srcY, int width, int height, int trans) {
        final ClipRenderer sprite = this;
        sprite.setClipRect(x, y, width, height);
        Counter.increment();
        Image spriteImage = image.getImage();
        Counter.increment();
        int transformFlags = trans & 0x70000;
        Counter.increment();
        transformFlags >>>= 16;
        sprite.graphics.drawRegion(spriteImage, srcX, srcY, width, height, transformFlags, x, y, 20);
    }

    public final void drawFrame(short left, short top, short w, short h, boolean fill, int red, int green, int blue, int alpha) {
        final ClipRenderer sprite = this;
        short x = (short) (left + sprite.offsetX);
        short y = (short) (top + sprite.offsetY);
        Counter.increment();
        sprite.setColorRgb(255, red, green, blue);
        if (fill) {
            sprite.clipAndFill(x, y, w, h);
            return;
        }
        if (sprite.top <= y){
        	sprite.clipAndFill(x, y, w, (short) 1);}
        if (sprite.left <= x){
        	sprite.clipAndFill(x, y, (short) 1, h);}
        if (sprite.top + sprite.height >= y + h){
        	sprite.clipAndFill(x, (short) (y + h - 1), w, (short) 1);}
        if (sprite.left + sprite.width >= x + w)
            sprite.clipAndFill((short) (x + w - 1), y, (short) 1, h);
    }

    private void clipAndFill(short x, short y, short w, short h) {
        int tx1, ty1, x1b, y1b, x2, y2, cw, ch;
        ClipRenderer sprite = this;
        x2 = sprite.left + sprite.width;
        tx1 = x + w;
        y2 = sprite.top + sprite.height;
        ty1 = y + h;
        x1b = sprite.left > x ? sprite.left : x;
        y1b = sprite.top > y ? sprite.top : y;
        x2 = x2 < tx1 ? x2 : tx1;
        y2 = y2 < ty1 ? y2 : ty1;
        sprite.setClipRect(x1b, y1b, (cw = (short) (x2 - x1b)), (ch = (short) (y2 - y1b)));
        sprite.fillRectangle(x1b, y1b, cw, ch);
    }
}
