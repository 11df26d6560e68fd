package ca.lanredex.flight;

public final class RenderDelegate {
    public RenderEngine painter;
    public Encoder target;

    public final void render(Sprite image, CString value, short hotspotX, short hotspotY, int width, int flags) {
        painter.render(target, image, value, hotspotX, hotspotY, width, flags);
    }

    public final int advance(CString image, int textID, int amount) {
        return advance(image, textID, amount, true);
    }

    public final int advance(CString image, int textID, int amount, boolean filter) {
        if (amount == 0) {
            return 0;
        }
        return painter.measureString(target, image, textID, amount, filter, true);
    }

    public final int advanceByKind(byte stop, boolean page, boolean line) {
        return painter.measureAll(target, stop, page, line, true);
    }
}
