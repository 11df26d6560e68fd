/*
 * A scene that takes a panel from a loaded frame, shows or hides it on updateRoot, and places the
 * next scene at y 0x15.
 */
package unnamed;

import ca.lanredex.flight.Container;
import ca.lanredex.flight.GameStateScreen;

public final class MenuScreen extends BaseScene {
    private Container panel;

public MenuScreen( byte type )
{
	super(type);
}

public final void updateView()
{
	SpriteFrame frame = ResourceLoader.getFrame(0x16002C);
	GameStateScreen screen = frame.image;
	initialize(134, 84);
	this.panel = ((Container) screen.getSlot(0xad));
	// The frame is released right after the panel is read, but the panel reference is kept.
	ResourceLoader.release(frame);
	super.updateView();
}

public final void reset()
{
	super.reset();
}

public final void buildNodes()
{
	this.nextScene.setPosition(this.nextScene.posX, (short) 0x15);
}

public final void onPick( Unit item )
{
	// Sends the picked unit's hp to the timer controller for this scene's animator.
	TimerController.getInstance().sendUpdate( this.animator, item.hp );

}

public final void updateRoot(boolean visible)
{
	this.panel.setVisible(visible);
}

}
