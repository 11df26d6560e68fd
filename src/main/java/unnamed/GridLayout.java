package unnamed;

public final class GridLayout{

    public static int layoutRows(ca.lanredex.flight.RadioMenu grid, int spacing, int selectedIndex){
        int visibleRows = grid.itemCount;
        ca.lanredex.flight.Container content = (ca.lanredex.flight.Container) grid.getChild(0);
        ca.lanredex.flight.Container arrows = (ca.lanredex.flight.Container) grid.getChild(1);
        ca.lanredex.flight.SelectableItem downArrow = (ca.lanredex.flight.SelectableItem) arrows.getChild(0);
        ca.lanredex.flight.SelectableItem upArrow = (ca.lanredex.flight.SelectableItem) arrows.getChild(1);
        short width = grid.width;
        short height = grid.height;
        int contentHeight = height;
        short arrowsHeight = arrows.height;

        grid.upButton = upArrow;
        grid.downButton = downArrow;
        grid.content = content;

        int count = grid.itemCount;
        short rowHeight = grid.getItem(0).height;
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
            ca.lanredex.flight.SelectableItem item = grid.getItem(i);

            item.setPosition((short) 0, (short) y);

            item.setParent(content);
            y += rowHeight + spacing;
            ++i;
        }
        
        grid.layoutItems();
        if(selectedIndex != -1){
            grid.selectItem(selectedIndex, false, false);
        }

        return visibleRows;
    }
}
