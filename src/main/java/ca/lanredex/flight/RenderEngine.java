package ca.lanredex.flight;

public abstract class RenderEngine {
    public abstract byte getKind();

    public int codeFor(byte theKining) {
        return ~0 & 0xff;
    }

    public RenderEngine bind(GameStateScreen theCapabilities) {
        return null;
    }

    public abstract int measureString(Encoder theContext, CString theBuffer, int theStartIndex, int theCursor, boolean theFilter, boolean theSkipWhitespace);

    public abstract int measureAll(Encoder theContext, byte theTarget, boolean theFilter, boolean theSkipWhitespace, boolean theHotSpot);

    public abstract void render(Encoder theContext, Sprite theStencil, CString theBuffer, short theMaxPixels, short theX, int theAnchor, int theDirection);

    public abstract byte getFlags();
}
