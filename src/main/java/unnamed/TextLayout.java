/*
 * Flows a CString into a ListMenu's single TextBlock and sizes the visible area to whole lines. If
 * the text has more lines than fit, the content shrinks above the arrows and the arrows are shown.
 * Otherwise the arrows are hidden, and with fitToContent the menu itself shrinks to the text
 * height.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.ListMenu;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.TextBlock;

public final class TextLayout{
    public static void layoutText(ListMenu menu, CString text, boolean fitToContent){
        Container content = (Container) menu.getChild(0);
        Container arrows = (Container) menu.getChild(1);
        SelectableItem downArrow = (SelectableItem) arrows.getChild(0);
        SelectableItem upArrow = (SelectableItem) arrows.getChild(1);
        short width = menu.width;
        short height = menu.height;
        int contentHeight = height;
        short arrowsHeight = arrows.height;
        menu.upButton = upArrow;
        menu.downButton = downArrow;
        menu.content = content;
        // items[0] must be a TextBlock. It is sized to the full menu before setText, and lineCount
        // is read only afterwards.
        TextBlock label = (TextBlock) menu.items[0];
        label.setParent(content);
        label.setSize(width, height);
        label.setText(text);
        
        short lineHeight = label.getFontHeight();
        int maxLines = height / lineHeight;
        short lineCount = label.lineCount;
        // Example: height 100, line height 12, arrows 20, 10 lines. maxLines 8 is less than 10, so
        // content becomes 12 * ((100-20)/12) = 72 and the arrows sit at y 80.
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
