package unnamed;

import ca.lanredex.flight.Container;
import ca.lanredex.flight.ObjectReader;

public final class MenuScreen extends BaseScene {
    private Container panel;

public MenuScreen( byte type )
{
	super(type);
}

public final void updateView()
{
	SpriteFrame pData = ResourceLoader.load(0x16002C);
	ObjectReader fl = pData.reader;
	initialize(134, 84);
	this.panel = ((Container) fl.getObject(0xad));
	ResourceLoader.release(pData);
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
	TimerController.getInstance().sendUpdate( this.animator, item.hp );

}

public final void updateRoot(boolean visible)
{
	this.panel.setVisible(false);
}

}
