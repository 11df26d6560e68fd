/*
 * Drives a menu scene whose layout depends on stateId (0 to 3). updateView picks a root container
 * slot and a menu key for the state and calls initialize. initialize reads the root and the text
 * box from a resource frame, wraps the root's child 11 in a PanelHandler, and passes the next slot
 * index on to the base scene. After that, the event and command handlers clear or fill the text
 * box and the animator text, and onPick counts the controller toward a unit's hp through the
 * TimerController. reset clears the sprite sheet and the context through clearReferences before
 * dropping the fields.
 */
package unnamed;

import ca.lanredex.flight.AnimatedSprite;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.Encoder;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.TextBlock;

public final class GameMenuScreen extends BaseScene
{
	private TextBlock	textBox;
	public Container	root;
	public PanelHandler controller;
	public SpriteFrame	context;

	public boolean ready = true;
	public boolean paused;
	
	public GameMenuScreen(byte stateId)
	{
		super(stateId);
	}
	
	public final void updateView()
	{
		int rootId = 0;
		// An unknown stateId leaves root slot 0 and menu key -1.
		int menuKey = -1;
		
		switch (stateId)
		{
			case 0:{
				rootId = 153;
				menuKey = 0x74;
				break;
			}
			case 1:{
				rootId = 139;
				menuKey = 0x5C;
				break;
			}
			case 2:{
				rootId = 146;
				menuKey = 0x64;
				break;
			}
			case 3:{
				rootId = 160;
				menuKey = 0x6C;
				break;
			}
		}
		
		initialize(rootId, menuKey);
		// The previous scene is made visible before the base view update runs.
		prevScene.setVisible(true);
		super.updateView();
	}
	
	public final void initialize(int rootIndex, int menuKey)
	{
		SpriteFrame sprite = ResourceLoader.getFrame(1441836);
		GameStateScreen reader = sprite.image;

		// the text box is stored right after the root container
		int nextIndex = rootIndex + 1;
		this.root = (Container) reader.getSlot(rootIndex);
		// The post-increment moves on past the text box: for rootIndex 153, the root is slot 153,
		// the text box is 154, and the base scene starts at 155.
		this.textBox = (TextBlock) reader.getSlot(nextIndex++);
		TextBlock panelText = (TextBlock) this.root.getChild(11);
		this.controller = new PanelHandler(panelText);
		ResourceLoader.release(sprite);
		super.initialize(nextIndex, menuKey);
	}
	
	public final void reset()
	{
		if (this.textBox != null)
			this.textBox = null;
		
		// Must run before root is nulled, because it reads the root's child 3.
		this.clearReferences();
		
		if (this.controller != null)
			this.controller = null;

		if (this.root != null)
			this.root = null;

		super.reset();
	}

	public final void retry()
	{
		this.ready = true;
		super.retry();
	}
	
	public final void clearReferences()
	{
		if (this.root != null)
		{
			// The sprite in child 3 loses its sheet, and the context frame is handed back to the
			// loader.
			Container holder = (Container)this.root.getChild(3);
			((AnimatedSprite)holder.getChild(0)).setSheet((Encoder)null);
		}

		if (this.context != null)
		{
			ResourceLoader.release(this.context);
		}
	}
	
	public final void showMessage(int msgId)
	{
		CString message = new CString();
		// The message is only the number, in text form.
		CString number = new CString(msgId);
		message.append(number);
		this.controller.setText(message);
	}
	
	public final void buildNodes()
	{
		short sceneId = 0;
		
		// States 0 and 1 place the next scene at x 8, states 2 and 3 at x 48, and any other state
		// at 0.
		switch (stateId)
		{
			case 0: {
				sceneId = 8;
				break;
			}
			case 1: {
				sceneId = 8;
				break;
			}
			case 2: {
				sceneId = 48;
				break;
			}
			case 3: {
				sceneId = 48;
				break;
			}
		}

		this.nextScene.setPosition(sceneId, (short)0);
	}
	
	public final void clearIcons()
	{
		CString cleared = new CString();
		this.animator.setText(cleared);
	}
	
	public final void clearText()
	{
		CString cleared = new CString();
		this.textBox.setText(cleared);
	}
	
	public final void onPick(Unit unit)
	{
		this.clearText();
		this.clearIcons();
		TimerController timer = TimerController.getInstance();
		timer.sendUpdate(this.controller, unit.hp);
	}
	
	public final void onEvent(byte event, ReelState detail)
	{
		this.clearIcons();
		super.onEvent(event, detail);
		CString label = new CString();
		byte type = detail.type;
		MatchState2 match = MatchState2.getInstance();
		
		// A skipped turn shows card label 5; types 6 and 7 leave the label empty.
		if (this.skipped) {
			label.assign(match.gameCards[5]);
		} else if (type != 6 && type != 7) {
			label.assign(match.gameCards[type]);
		}

		// types 3 and 4 also show their position
		if (detail.type == 4 || detail.type == 3) {
			CString position = new CString();
			position.append(new CString(detail.position));
			this.animator.setText(position);
		}

		this.textBox.setText(label);
	}
	
	public final void handleCommand(byte command, boolean flag) {
		if (command == 2) {
			this.setPhase((byte) 1);
			this.clearIcons();
			SpriteFrame sprite = ResourceLoader.getFrame(1441836);
			GameStateScreen reader = sprite.image;
			CString text = (CString) reader.getSlot(31);
			this.textBox.setText(text);
			ResourceLoader.release(sprite);
		} else if (command == 6) {
			this.clearText();
			this.clearIcons();
		}

		super.handleCommand(command, flag);
	}
	
	public final void updateRoot(boolean selected)
	{
		SpriteFrame sprite = ResourceLoader.getFrame(1441836);
		GameStateScreen reader = sprite.image;

		int sheetIndex;
		// A selected root uses sheet slot 133, otherwise slot 132.
		if (selected) {
			sheetIndex = 133;
		} else {
			sheetIndex = 132;
		}

		Encoder sheet = (Encoder) reader.getSlot(sheetIndex);
		this.sprite.setSheet(sheet);
		ResourceLoader.release(sprite);
	}
	
	public final PanelHandler getAnimator()
	{
		return this.controller;
	}
	
	public final void resetState()
	{
		this.clearText();
		this.clearIcons();
		super.resetState();
	}
	
	public final void pause()
	{
		this.clearText();
		this.clearIcons();
		super.pause();
	}
}
