/*
 * Lays out a RadioMenu's items as a vertical stack inside its first child and wires the two
 * children of its second child as the down and up scroll buttons. It returns how many rows are
 * visible. When the rows overflow, the content area shrinks to whole rows and the arrows move to
 * the bottom.
 */
package unnamed;

import ca.lanredex.flight.Container;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.SelectableItem;

public final class GridLayout{

    public static int layoutRows(RadioMenu grid, int spacing, int selectedIndex){
        int visibleRows = grid.itemCount;
        Container content = (Container) grid.getChild(0);
        Container arrows = (Container) grid.getChild(1);
        SelectableItem downArrow = (SelectableItem) arrows.getChild(0);
        SelectableItem upArrow = (SelectableItem) arrows.getChild(1);
        short width = grid.width;
        short height = grid.height;
        int contentHeight = height;
        short arrowsHeight = arrows.height;

        grid.upButton = upArrow;
        grid.downButton = downArrow;
        grid.content = content;

        int count = grid.itemCount;
        // Row height comes from item 0, so the menu needs at least one item and all rows are
        // treated as that height.
        short rowHeight = grid.getItem(0).height;
        // Example: height 100, arrows 20, five rows of 20 with spacing 5 need 120 > 100. That
        // gives rowStep 25, visibleRows (100-20)/25 = 3, content height 75, and arrows at y 80.
        // When everything fits, the full itemCount is returned.
        if(count * rowHeight + (count - 1) * spacing > height){
            int rowStep = rowHeight + spacing;
            visibleRows = (height - arrowsHeight) / rowStep;
            contentHeight = rowStep * visibleRows;
            arrows.setPosition(arrows.posX, (short) (height - arrowsHeight));
        }

        content.setSize(width, (short) contentHeight);
        
        int y = 0;
        int i = 0;
        while(i < count){
            SelectableItem item = grid.getItem(i);

            item.setPosition((short) 0, (short) y);

            item.setParent(content);
            y += rowHeight + spacing;
            ++i;
        }
        
        grid.layoutItems();
        // -1 leaves the selection unchanged.
        if(selectedIndex != -1){
            grid.selectItem(selectedIndex, false, false);
        }

        return visibleRows;
    }
}
