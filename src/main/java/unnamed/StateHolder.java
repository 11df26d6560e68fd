/*
 * Shows or hides the sprite in slot 0 of the held frame by attaching it to the application or
 * detaching it, and positions that sprite.
 */
package unnamed;

import ca.lanredex.flight.Container;
import ca.lanredex.flight.TileSprite;

public final class StateHolder {
    public SpriteFrame frame;

    public final void updateSoftKey( boolean show )
    {
        TileSprite sprite = (TileSprite) frame.image.getSlot(0);

        if(show)
        {
            sprite.setParent(GameApp.getInstance());
        }
        else
        {
            sprite.setParent((Container) null);
        }
    }

    public final void setCursorPosition(short x, short y)
    {
        TileSprite sprite = (TileSprite) frame.image.getSlot(0);
        // Places the sprite at x 105 and the given y.
        sprite.setPosition((short) 105, y);
    }
}
