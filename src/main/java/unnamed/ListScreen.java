/*
 * Shows a fixed list of nine items in a scrollable list menu taken from a loaded frame. onLayout
 * rebuilds the item panels through BoardScene and cuts the frame to whole 17-pixel rows. When
 * every row fits, it also centres the title text and the list vertically. Each new layout and
 * onExit release the earlier panels first.
 */
package unnamed;

import ca.lanredex.flight.Container;
import ca.lanredex.flight.ListMenu;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.TextBlock;

public final class ListScreen extends GameScene {

	/**
	 * Holds the panels for the current layout and is null when none are held, so releaseItems can
	 * run more than once.
	 */
	private DualPanelView[] panels = null;
    private int itemCount;


    public ListScreen(GameScreen parent, ItemHandle name, ItemHandle msg)
    {
        super(parent, name, msg, (byte) 17, true);
    }

public final void onEnter()
{
        super.onEnter();

        // The frame is loaded only once and kept for later entries.
        if(data == null)
        {
                data = ResourceLoader.getFrame(0x280050);
        }
}

public final void onLayout()
{
	super.onLayout();

        GameStateScreen reader = this.data.image;

        ListMenu menu = (ListMenu) reader.getSlot(0x5);

	int numItems = 9;
	int nSelected = 0;

	this.itemCount = numItems;

	this.releaseItems();

	this.panels = new DualPanelView[this.itemCount];
	for( int i = 0; i < this.panels.length; i++ )
		this.panels[i] = null;

	BoardScene.buildItems(numItems, 6, nSelected, reader, menu, this.panels, false);

	Container frame = (Container) menu.getChild(0);
	Container pArrowPanel = (Container) menu.getChild(1);

	int visible = frame.height;
	int nArrowHeight = pArrowPanel.height;

	// Number of whole rows the frame can show; a height of 60 gives 3 rows.
	visible /= 17;

	int rowsHeight;
	// With more items than visible rows, the frame is cut to whole rows and the arrow panel sits
	// at the menu's bottom.
	if(this.itemCount > visible)
	{
		rowsHeight = visible * 17;

		pArrowPanel.setPosition(
						pArrowPanel.posX,
						(short) (menu.height - nArrowHeight ));
	}
	else
	{
		TextBlock pTextPanel = (TextBlock) reader.getSlot(0xf);

		rowsHeight = this.itemCount * 17;

		int nBorder = 6;

		// center the title and the list vertically
		short y = (short) (9 + (255 - (short) (pTextPanel.height + nBorder + rowsHeight)) / 2);
		// With text height 20, border 6 and nine rows of 153, y = 9 + (255 - 179) / 2 = 47, and
		// the menu starts at 47 + 20 + 6 = 73.
		short menuY = (short) (y + pTextPanel.height + nBorder);

		pTextPanel.setPosition(
						pTextPanel.posX,
						y);

		menu.setPosition(
						menu.posX,
						menuY);

		// The menu grows to hold all rows plus the arrow panel, and the arrow panel is then placed
		// at its bottom edge.
		menu.setSize(
						menu.width,
						(short) (rowsHeight + nArrowHeight));

		pArrowPanel.setPosition(
						pArrowPanel.posX,
						(short) (menu.height - nArrowHeight));
	}


	frame.setSize(
				frame.width,
				(short) rowsHeight);

	menu.updateArrows();

}

public final void initScreen()
{
	ListMenu menu = (ListMenu) this.data.image.getSlot(0x5);

        menu.layoutItems();
}

public final void onExit()
{
        this.releaseItems();

	super.onExit();
}

private void releaseItems()
{
	if(this.panels != null)
	{
		BoardScene.releaseItems(this.panels, this.itemCount);
		this.panels = null;
	}
}

}
