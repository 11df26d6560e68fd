/*
 * Shows one of two layouts from a single resource frame: a dialog with a hand rating and the
 * advised move when kind is 7, and a list menu for every other kind. onEnter loads the frame once,
 * and onLayout, activate, refreshPage and getSubtitle then read their texts and containers from
 * the frame's image by slot, so onEnter must run before them. onLayout shows one container, hides
 * the other, then fits the visible one to its content and centres it vertically in the page. Icon
 * offsets and the subtitle slot also depend on whether kind is 7.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.Fixed;
import ca.lanredex.flight.ListMenu;
import ca.lanredex.flight.GameStateScreen;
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
		// The frame is loaded only when none is held, so entering again keeps the frame already in
		// use.
		if (this.data == null)
			this.data = ResourceLoader.getFrame(2359368);
	}
	
	public final void onLayout()
	{
		GameStateScreen reader = this.data.image;
		boolean isDialog = this.kind == 7;
		Container dialogBox = (Container) reader.getSlot(7);
		dialogBox.setVisible(isDialog);
		Container listBox = (Container) reader.getSlot(10);
		listBox.setVisible(!isDialog);
		
		if (isDialog)
		{
			MatchState2 match = MatchState2.getInstance();
			Avatar avatar = (Avatar) match.head;
			ReelState reel = avatar.currentSlot; // the advised move (Controller.processEvent), not the one the player picks
			TextBlock ratingText = (TextBlock) reader.getSlot(5);
			// The rate starts at zero and stays zero when the phase has a code but that decay is
			// negative.
			Fixed rate = new Fixed(Fixed.zero(8));
			byte code = MatchState2.mapCode(MatchState2.getInstance().phase);
			// A code of -1 means the rate comes from the preflop class of the hole cards, not from
			// the per-phase decay tables.
			if (code == -1) {
				rate = PokerHandSolver.encodeHand(PokerHandSolver.classifyPreflop(avatar.holeCards));
			} else if (avatar.decays[code].isGreaterOrEqual(Fixed.zero(8))) {
				if (avatar.thresholds[code].isGreaterOrEqual(Fixed.zero(8))) {
					// decay + (1 - decay) * max
					Fixed remainder = Fixed.ofShifted(1, 8);
					// Values have 8 fraction bits: with decay 128 (0.5) and threshold 128 (0.5),
					// 256 - 128 = 128, times 128 shifted by 8 gives 64, and the rate is 128 + 64 =
					// 192 (0.75).
					remainder = remainder.subtract(avatar.decays[code]);
					remainder = remainder.mulShifted(avatar.thresholds[code], 8);
					rate = avatar.decays[code].add(remainder);
				} else {
					rate = avatar.decays[code];
				}
			}
			// A rate of 192 gives 192 * 100 >> 8 = 75 percent, which picks rating slot 19.
			int percent = rate.multiplyInt(100).shiftRight(8);
			int ratingIndex;
			// Below 40 uses slot 18, 40 to 79 uses slot 19, and 80 or more uses slot 20.
			if (percent >= 40 && percent < 80) {
				ratingIndex = 19;
			} else if (percent >= 80) {
				ratingIndex = 20;
			} else {
				ratingIndex = 18;
			}

			CString rating = (CString) reader.getSlot(ratingIndex);
			ratingText.setText(rating);
			TextBlock reelText = (TextBlock) reader.getSlot(6);
			// Move names start at slot 11 and are indexed by reel type.
			CString reelName = (CString) reader.getSlot(reel.type + 11);
			CString reelLabel = new CString();
			// The slot 17 prefix is added only for a low rating on reel types other than 0 and 1.
			if (percent < 40 && (reel.type != 0 && reel.type != 1)) {
				reelLabel.append((CString) reader.getSlot(17));
			}
			reelLabel.append(reelName);
			if (reel.type == 4 || reel.type == 3 || reel.type == 2) {
				reelLabel.append(TextEntry.stringToBuffer(" "));
				reelLabel.append(new CString(reel.position));
			}

			reelText.setText(reelLabel);
			// The dialog ends at the bottom of the move text; with a page 320 high and a bottom of
			// 120 it sits at y = 100.
			int bottom = reelText.posY + reelText.height;
			dialogBox.setSize(dialogBox.width, (short) bottom);
			dialogBox.setPosition(dialogBox.posX, (short) ((this.pageNode.height - bottom) / 2));
		}
		else
		{
			ListMenu menu = (ListMenu) reader.getSlot(9);
			CString menuText = (CString) reader.getSlot(21);
			TextLayout.layoutText(menu, menuText, false);
			Container footer = (Container) menu.getChild(1);
			// without a visible footer the menu shrinks to its first item
			if (!footer.visible) {
				Container header = (Container) menu.getChild(0);
				TextBlock firstItem = (TextBlock) menu.items[0];
				short itemHeight = firstItem.height;
				header.setSize(header.width, itemHeight);
				// Keeps the footer aligned with the bottom edge of the shrunken header.
				footer.setPosition(footer.posX, (short) (header.height - footer.height));
				menu.setSize(menu.width, itemHeight);
				listBox.setSize(menu.width, (short) (menu.posY + menu.height));
				// Centres the list box in the page, the same way as the dialog.
				listBox.setPosition(listBox.posX, (short) ((this.pageNode.height - listBox.height) / 2));
			}
		}
	}
	
	public final void activate()
	{
		super.activate();
		
		if (this.kind == 1) {
			GameStateScreen reader = this.data.image;
			CString title = (CString) reader.getSlot(1);
			this.panel.setText(title);
		}
	}
	
	public final void refreshPage()
	{
		if (this.kind == 1)
		{
			GameStateScreen reader = this.data.image;
			ListMenu menu = (ListMenu) reader.getSlot(9);
			menu.layoutItems();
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

		GameStateScreen reader = this.data.image;
		return (CString) reader.getSlot(index);
	}
}
