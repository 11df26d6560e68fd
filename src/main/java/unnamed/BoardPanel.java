package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.Fixed;
import ca.lanredex.flight.ListMenu;
import ca.lanredex.flight.ObjectReader;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.TextEntry;

public final class BoardPanel extends GameScene
{

	public BoardPanel(GameScreen screen, ItemHandle first, ItemHandle second, byte kind)
	{
		super(screen, first, second, kind, kind == 7);
	}

	public final void onEnter()
	{
		super.onEnter();
		if (this.data == null)
			this.data = ResourceLoader.load(2359368);
	}
	
	public final void onLayout()
	{
		SpriteFrame sprite = this.data;
		ObjectReader reader = sprite.image;
		boolean isDialog = this.kind == 7;
		Container dialogBox = (Container) reader.readObject(7);
		dialogBox.setVisible(isDialog);
		Container listBox = (Container) reader.readObject(10);
		listBox.setVisible(!isDialog);
		
		if (isDialog)
		{
			MatchState match = MatchState.getInstance();
			Avatar avatar = (Avatar) match.head;
			ReelState reel = avatar.current;
			TextBlock ratingText = (TextBlock) reader.readObject(5);
			Fixed rate = new Fixed(Fixed.zero(8));
			byte code = MatchState.mapCode(MatchState.getInstance().phase);
			if (code == -1) {
				rate = PlayerAvatars.resolveRate(PlayerAvatars.resolveRate(avatar.stats));
			} else if (avatar.decayRates[code].isGreaterOrEqual(Fixed.zero(8))) {
				if (avatar.maxRates[code].isGreaterOrEqual(Fixed.zero(8))) {
					// decay + (1 - decay) * max
					Fixed remainder = Fixed.ofShifted(1, 8);
					remainder = remainder.subtract(avatar.decayRates[code]);
					remainder = remainder.mulShifted(avatar.maxRates[code], 8);
					rate = avatar.decayRates[code].add(remainder);
				} else {
					rate = avatar.decayRates[code];
				}
			}
			int percent = rate.multiplyInt(100).shiftRight(8);
			int ratingIndex;
			if (percent >= 40 && percent < 80) {
				ratingIndex = 19;
			} else if (percent >= 80) {
				ratingIndex = 20;
			} else {
				ratingIndex = 18;
			}

			CString rating = (CString) reader.readObject(ratingIndex);
			ratingText.setText(rating);
			TextBlock reelText = (TextBlock) reader.readObject(6);
			CString reelName = (CString) reader.readObject(reel.type + 11);
			CString reelLabel = new CString();
			if (percent < 40 && (reel.type != 0 && reel.type != 1)) {
				reelLabel.copyFrom((CString) reader.readObject(17));
			}
			reelLabel.copyFrom(reelName);
			if (reel.type == 4 || reel.type == 3 || reel.type == 2) {
				reelLabel.copyFrom(TextEntry.stringToBuffer(" "));
				reelLabel.copyFrom(new CString(reel.position));
			}

			reelText.setText(reelLabel);
			int bottom = reelText.posY + reelText.height;
			dialogBox.setSize(dialogBox.width, (short) bottom);
			dialogBox.setPosition(dialogBox.posX, (short) ((this.pageNode.height - bottom) / 2));
		}
		else
		{
			ListMenu menu = (ListMenu) reader.readObject(9);
			CString menuText = (CString) reader.readObject(21);
			TextLayout.layoutText(menu, menuText, false);
			Container footer = (Container) menu.getChild(1);
			// without a visible footer the menu shrinks to its first item
			if (!footer.visible) {
				Container header = (Container) menu.getChild(0);
				TextBlock firstItem = (TextBlock) menu.items[0];
				short itemHeight = firstItem.height;
				header.setSize(header.width, itemHeight);
				footer.setPosition(footer.posX, (short) (header.height - footer.height));
				menu.setSize(menu.width, itemHeight);
				listBox.setSize(menu.width, (short) (menu.posY + menu.height));
				listBox.setPosition(listBox.posX, (short) ((this.pageNode.height - listBox.height) / 2));
			}
		}
	}
	
	public final void activate()
	{
		super.activate();
		
		if (this.kind == 1) {
			SpriteFrame sprite = this.data;
			ObjectReader reader = sprite.image;
			CString title = (CString) reader.readObject(1);
			this.panel.setText(title);
		}
	}
	
	public final void refreshPage()
	{
		int kind = this.kind;
		
		if (kind == 1)
		{
			SpriteFrame sprite = this.data;
			ObjectReader reader = sprite.image;
			int menuIndex = 9;
			ListMenu menu = (ListMenu) reader.readObject(menuIndex);
			menu.refresh();
		}
		else
		{
			super.refreshPage();
		}
	}
	
	public final int getTypeId()
	{
		return 15;
	}
	
	public final int getIconX()
	{
		int offset = 22;
		
		if (this.kind == 7) {
			offset = -68;
		}

		return offset;
	}
	
	public final int getIconY()
	{
		int offset = 0;
		
		if (this.kind == 7) {
			offset = -20;
		}

		return offset;
	}
	
	public final CString getSubtitle()
	{
		int index = 3;

		if (this.kind == 7) {
			index = 8;
		}

		SpriteFrame sprite = this.data;
		ObjectReader reader = sprite.image;
		CString subtitle = (CString) reader.readObject(index);
		return subtitle;
	}
}
