/*
 * Base for text engines: subclasses give line height and gap, and measure and draw strings and
 * single characters against an Encoder context.
 */
package ca.lanredex.flight;

public abstract class RenderEngine {
    public abstract byte getLineHeight();

    public int codeFor(byte theChar) {
        // ~0 & 0xff is 255, the code for every character unless overridden.
        return ~0 & 0xff;
    }

    public RenderEngine bind(GameStateScreen theReader) {
        return null;
    }

    public abstract int measureString(Encoder theContext, CString theText, int theStart, int theLength, boolean theFilter, boolean theSkipWhitespace);

    public abstract int measureChar(Encoder theContext, byte theChar, boolean theFirst, boolean theLast, boolean theTight);

    public abstract void render(Encoder theContext, Sprite theSprite, CString theText, short theX, short theY, int theStart, int theLength);

    public abstract byte getLineGap();
}
