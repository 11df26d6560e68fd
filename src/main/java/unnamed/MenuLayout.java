/*
 * Lays out a radio menu as a horizontal strip. The items sit side by side in a panel one item
 * wide, centred in the menu, with left and right arrows beside that panel. It wires the panel and
 * arrows into the menu, then lays out the items and selects the active one.
 */
package unnamed;

import ca.lanredex.flight.Container;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.Widget;

public final class MenuLayout {

public static void layoutMenuItems( RadioMenu menu, int activeItem )
{
	Container panel = (Container) menu.getChild(0);
	Container subPanel = (Container) menu.getChild(1);

	Widget pItem = menu.getItem(0);

	SelectableItem pArrowL = (SelectableItem) subPanel.getChild(0);
	SelectableItem pArrowR = (SelectableItem) subPanel.getChild(1);

	short menuWidth = menu.width;
	short menuHeight = menu.height;
	short itemWidth = pItem.width;
	short itemHeight = pItem.height;
	short itemY = pItem.posY;
	short arrowWidth = pArrowL.width;

	// Centres the panel: a 176-wide menu with 100-wide items gives x = 38, and the arrows line up
	// with the middle of the item's height.
	int x = ( menuWidth - itemWidth ) / 2;
	int y = itemY + ( itemHeight - pArrowL.height) / 2;

	panel.setPosition( (short) x, (short) 0 );
	panel.setSize( itemWidth, itemHeight );

	// The right arrow becomes the menu's up button and the left arrow its down button.
	menu.upButton = pArrowR;
	menu.downButton = pArrowL;
	menu.content = panel;

	subPanel.setSize( menuWidth, menuHeight );
	subPanel.setPosition( (short) 0, (short) 0 );

	pArrowL.setPosition( (short)( x - arrowWidth ), (short) y );
	pArrowR.setPosition( (short)( x + itemWidth ), (short) y );

	int count = menu.itemCount;
	x = 0;
	for(int i = 0; i < count; ++i )
	{
		SelectableItem item = menu.getItem(i);

		item.setParent( panel );
		item.setPosition( (short) x, itemY );

		// Each item sits one item width right of the last, so item i starts at i times itemWidth
		// inside the panel.
		x += itemWidth;

		if(item.getChild(0) instanceof TextBlock)
		{
			TextBlock pText = (TextBlock) item.getChild(0);

			pText.setPosition(
				pText.posX,
				(short) ((itemHeight - pText.height) / 2) );
		}
	}

	menu.layoutItems();

	menu.selectItem(activeItem, false, false);
}

}
