package unnamed;

public final class TextLayout{
    public static void layoutText(ca.lanredex.flight.ListMenu menu, ca.lanredex.flight.CString text, boolean fitToContent){
        ca.lanredex.flight.Container content = (ca.lanredex.flight.Container) menu.getChild(0);
        ca.lanredex.flight.Container arrows = (ca.lanredex.flight.Container) menu.getChild(1);
        ca.lanredex.flight.SelectableItem downArrow = (ca.lanredex.flight.SelectableItem) arrows.getChild(0);
        ca.lanredex.flight.SelectableItem upArrow = (ca.lanredex.flight.SelectableItem) arrows.getChild(1);
        short width = menu.width;
        short height = menu.height;
        int contentHeight = height;
        short arrowsHeight = arrows.height;
        menu.upButton = upArrow;
        menu.downButton = downArrow;
        menu.content = content;
        ca.lanredex.flight.TextBlock label = (ca.lanredex.flight.TextBlock) menu.items[0];
        label.setParent(content);
        label.setSize(width, height);
        label.setText(text);
        
        short lineHeight = label.getFontHeight();
        int maxLines = height / lineHeight;
        short lineCount = label.lineCount;
        if(lineCount > maxLines){
            contentHeight = lineHeight * ((height - arrowsHeight) / lineHeight);
            arrows.setPosition(arrows.posX, (short) (height - arrowsHeight));
            arrows.setVisible(true);
        } else {
            if(fitToContent){
                contentHeight = lineHeight * lineCount;
                arrows.setPosition(arrows.posX, (short) (contentHeight - arrowsHeight));
                menu.setSize(menu.width, (short) contentHeight);
            }
            arrows.setVisible(false);
        }
        content.setSize(width, (short) contentHeight);
        menu.layoutItems();
    }
}
