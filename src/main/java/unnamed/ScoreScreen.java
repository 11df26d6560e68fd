/*
 * Fills a list menu with rows about one match, in a short form of four rows or a detailed form of
 * thirteen. onLayout moves row containers from the loaded frame into the menu's container. It
 * writes scores, blinds, costs and bonuses from MatchState into label slots, then sizes the menu
 * in 0x25-pixel rows and sets the first scroll. While the match is locked, the title, subtitle and
 * icon position come from a separate frame instead of the base scene. loadContent must run before
 * onLayout, because it sets the menu that onLayout reads.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.ListMenu;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.TextEntry;
import ca.lanredex.flight.Widget;

public final class ScoreScreen extends GameScene {

	/**
	 * Set by loadContent from slot 6 of the loaded frame.
	 */
	private ListMenu menu;
        private int matchIndex;
        private boolean detailed;
	/**
	 * Number of rows added in this layout; it also becomes the menu's item count.
	 */
	private int rowCount;
	private GameStateScreen reader;
	private Container container;

    public ScoreScreen(GameScreen parent, ItemHandle nameHandle, ItemHandle msgHandle, int matchIndex, boolean detailed)
    {
        super(parent, nameHandle, msgHandle, (byte) 0x04);
        this.matchIndex = matchIndex;
        this.detailed = detailed;
    }

public final void onEnter()
{
	super.onEnter();

        // The frame is loaded only on the first entry.
        if(data == null)
        {
            data = ResourceLoader.getFrame(0x25004A);
        }
}

public final void onLayout()
{
        this.reader = this.data.image;

	this.container = (Container) this.menu.getChild(0);

	// Counting restarts at zero on each layout, so repeated layouts overwrite the same item slots.
	this.rowCount = 0;

	// Capacity matches the rows added below: nine detailed rows plus four shared rows make 13, and
	// the short form has only the four shared rows.
	if(this.detailed)
	{ 
		this.menu.setCapacity(13);
	}
	else
	{
		this.menu.setCapacity(4);
	}

        if(this.detailed)
	{
                // Each detailed row is added to the menu and its value label filled; the label
                // slots 0xb to 0x12 are separate from the row slots.
                this.addRow(0x17);
		{
			CString pText = TextEntry.stringToBuffer("");
			pText.append(new CString(MatchState.calcScore(this.matchIndex, 2)));
                        this.setRowText(0xb, pText);
		}

                this.addRow(0x18);
		{
			CString pText = TextEntry.stringToBuffer("");
			pText.append(new CString(MatchState.calcBaseSmallBlind(this.matchIndex, 0, 2)));
			pText.append(TextEntry.stringToBuffer(" / "));
			pText.append(new CString(MatchState.calcBaseBigBlind(this.matchIndex, 0, 2)));
                        this.setRowText(0xc, pText);
		}

                this.addRow(0x19);
		{
                        // Produces text such as 5, a space, then the text from slot 0x20.
                        CString costFormat = (CString) this.reader.getSlot(0x20);

			CString pText = TextEntry.stringToBuffer("");
			pText.append(new CString(5));
			pText.append(TextEntry.stringToBuffer(" "));
			pText.append(costFormat);
			this.setRowText(0xd, pText);
		}

                this.addRow(0x1a);
		{
			CString pText = TextEntry.stringToBuffer("");
			pText.append(new CString(MatchState.calcBonus(this.matchIndex, 0)));
			this.setRowText( 0xe, pText );
		}

                this.addRow(0x1b);
		{
			CString pText = TextEntry.stringToBuffer("");
			pText.append(new CString(MatchState.calcBonus(this.matchIndex, 1)));
			this.setRowText( 0xf, pText );
		}

                this.addRow(0x1c);
		{
			CString pText = TextEntry.stringToBuffer("");
			pText.append(new CString(MatchState.calcBonus(this.matchIndex, 2)));
			this.setRowText( 0x10, pText );
		}

                this.addRow(0x1d);
		{
			CString pText = TextEntry.stringToBuffer("");
			pText.append(new CString(MatchState.calcBonus(this.matchIndex, 3)));
			this.setRowText( 0x11, pText );
		}

                this.addRow(0x1e);
		{
			CString pText = TextEntry.stringToBuffer("");
			pText.append(new CString(MatchState.calcBonus(this.matchIndex, 4)));
                        this.setRowText(0x12, pText);
		}

                // The last detailed row, 0x1f, is added without filling a label.
                this.addRow(0x1f);
	}

	{
                // Slot 7 gets the match text in both the short and detailed forms.
                this.setRowText( 0x7, MatchState.loadText(this.matchIndex));
	}

                this.addRow(0x13);
	{
		CString pText = TextEntry.stringToBuffer("");
		pText.append(new CString(MatchState.calcScore(this.matchIndex, 1)));
                this.setRowText(0x8, pText);
	}

                this.addRow(0x14);
	{
		CString pText = TextEntry.stringToBuffer("");
		// The shared rows use the same calculations as the detailed ones, but with 1 instead of 2
		// as the last argument.
		pText.append(new CString(MatchState.calcBaseSmallBlind(this.matchIndex, 0, 1)));
		pText.append(TextEntry.stringToBuffer(" / "));
		pText.append(new CString(MatchState.calcBaseBigBlind(this.matchIndex, 0, 1)));
                this.setRowText(0x9, pText);
	}

                this.addRow(0x15);
	{
                CString costFormat = (CString) this.reader.getSlot(0x20);

		CString pText = TextEntry.stringToBuffer("");
		pText.append(new CString(10));
		pText.append(TextEntry.stringToBuffer(" "));
		pText.append(costFormat);
		this.setRowText(0xa, pText);
	}

                this.addRow(0x16);
        
	int nHeight = this.container.height;

        Container pArrows = (Container) this.menu.getChild(1);

	int nArrowHeight = pArrows.height;
	int nRowHeight = 0x25;

	// Number of whole rows the container can show; a height of 120 gives 3 rows of 37.
	nHeight /= nRowHeight;

	int numItems = (detailed ? 13 : 4);

	// When more rows exist than fit, numItems becomes the pixel height of the visible rows, so 3
	// visible rows give 111.
	if(numItems > nHeight)
	{
		numItems = nHeight * nRowHeight;

		pArrows.setPosition(
			pArrows.posX,
				(short) (this.menu.height - nArrowHeight));
	}
	else
	{
		Widget pPanel = this.menu.parent;
		Widget pParent = pPanel.parent;

		// When all rows fit, the menu, its panel and the container are sized to exactly the rows,
		// so 4 rows give 148 pixels, and the arrows sit at the bottom.
		numItems *= nRowHeight;

		pArrows.setPosition(
					pArrows.posX,
					(short) (numItems - nArrowHeight));

		this.menu.setSize(
					this.menu.width,
					(short) numItems);

		pPanel.setSize(
					this.menu.width,
					(short) (numItems + this.menu.posY));

		// center the panel inside its parent
		pPanel.setPosition(
					(short) ((pParent.width - pPanel.width) / 2),
					(short) ((pParent.height - pPanel.height) / 2));
	}


		this.container.setSize(
					this.container.width,
					(short) numItems);

		ListMenu pMenu = this.menu;
		// The short form starts scrolled by nine rows (333 pixels) and the detailed form at the
		// top; the offset goes on the axis the menu scrolls along.
		short nRow   = (short) (nRowHeight * (detailed ? 0 : 9));

		short nRowY = (short) (pMenu.vertical ? nRow : 0);
		short nRowX = (short) (pMenu.vertical ? 0 : nRow);

		pMenu.content.setScroll( nRowX, nRowY );
}

public final void loadContent()
{
	super.loadContent();

        this.menu = (ListMenu) this.data.image.getSlot(0x6);
}

public final void initScreen()
{
	// Resets the container's scroll to the top.
	this.container.setScroll((short) 0, (short) 0);
}

public final void refreshPage()
{
	super.refreshPage();
	// Arrows are refreshed after the base page refresh.
	this.menu.updateArrows();
}

public final CString getSubtitle()
{
	CString pText;

	// A locked match shows slot 2 of another frame as its subtitle, and that frame is released
	// once the text is read.
	if(!GameApp.getInstance().state.playerStats.unlocked[this.matchIndex])
	{
                SpriteFrame pData = ResourceLoader.getFrame(0x2A0054);
		GameStateScreen pReader = pData.image;
		pText = (CString) pReader.getSlot(2);
		ResourceLoader.release(pData);
	}
	else
	{
		pText = super.getSubtitle();
	}

	return pText;
}


public final CString getTitle()
{
	CString pText;

	if(!GameApp.getInstance().state.playerStats.unlocked[this.matchIndex])
	{
                SpriteFrame pData = ResourceLoader.getFrame(0x2A0054);
		GameStateScreen pReader = pData.image;
		pText = (CString) pReader.getSlot(1);
		ResourceLoader.release(pData);
	}
	else
	{
		pText = super.getTitle();
	}

	return pText;
}

public final int getIconX()
{
	int nIconX;

	// A locked match uses a fixed icon offset of 24, 0.
	if (!(GameApp.getInstance().state.playerStats.unlocked[this.matchIndex]))
	{
		nIconX = 24;
	}
	else
	{
		nIconX = super.getIconX();
	}

	return nIconX;
}

public final int getIconY()
{
	int nIconY;

	if (!(GameApp.getInstance().state.playerStats.unlocked[this.matchIndex]))
	{
		nIconY = 0;
	}
	else
	{
		nIconY = super.getIconY();
	}

	return nIconY;
}

private void setRowText( int rowIndex, CString text )
{
	TextBlock pLabel = (TextBlock) this.reader.getSlot(rowIndex);

	pLabel.setText(text);
}

/**
 * Moves a row container from the frame into the menu's container and appends it to the menu's
 * items; the first row goes to index 0.
 */
private void addRow( int rowIndex )
{
	Container pRow = (Container) this.reader.getSlot(rowIndex);
	pRow.setParent(this.container);

	this.rowCount++;
	this.menu.itemCount = this.rowCount;
	this.menu.items[this.rowCount - 1] = pRow;
}

}
