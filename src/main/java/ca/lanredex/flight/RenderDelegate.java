/*
 * Forwards text drawing and measuring to the RenderEngine in painter, always with target as its
 * context, so both fields must be set before use.
 */
package ca.lanredex.flight;

public final class RenderDelegate {
    public RenderEngine painter;
    public Encoder target;

    public final void render(Sprite sprite, CString text, short x, short y, int start, int length) {
        painter.render(target, sprite, text, x, y, start, length);
    }

    public final int advance(CString text, int start, int length) {
        return advance(text, start, length, true);
    }

    public final int advance(CString text, int start, int length, boolean filter) {
        // An empty range returns 0 without calling the engine.
        if (length == 0) {
            return 0;
        }
        return painter.measureString(target, text, start, length, filter, true);
    }

    public final int advanceChar(byte character, boolean first, boolean last) {
        return painter.measureChar(target, character, first, last, true);
    }
}
