package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.ListMenu;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.Widget;

public final class ListScene extends GameScene
{
    private int originX;
    private int originY;
    private CString label;
    private int index;
    private int count;
    private RadioMenu lengthField;
    
    public ListScene(final GameScreen gameScreen, final ItemHandle itemHandle, final ItemHandle itemHandle2, final int originX, final int originY, final int index, final int count) {
        super(gameScreen, itemHandle, itemHandle2, (byte)3);
        this.originX = originX;
        this.originY = originY;
        this.index = index;
        this.count = count;
    }
    
    public ListScene(final GameScreen gameScreen, final ItemHandle itemHandle, final ItemHandle itemHandle2, final int n, final int n2, final CString label, final int n3) {
        super(gameScreen, itemHandle, itemHandle2, (byte)3);
        this.originX = n;
        this.originY = n2;
        this.label = label;
        this.index = -1;
        this.count = n3;
    }
    
    public final void onEnter() {
        super.onEnter();
        if (this.data == null) {
            this.data = ResourceLoader.getFrame(1409067);
        }
    }
    
    public final void onExit() {
        if (this.state < 2 && this.label != null) {
            this.label = null;
        }
        super.onExit();
    }
    
    public final void loadContent() {
        super.loadContent();
        this.lengthField = (RadioMenu)this.data.image.getSlot(6);
    }
    
    public final void onLayout() {
        final GameStateScreen header = this.data.image;
        final SelectableItem selectableItem = (SelectableItem)header.getSlot(7);
        final SelectableItem selectableItem2 = (SelectableItem)header.getSlot(8);
        selectableItem.value = (byte)this.originX;
        selectableItem2.value = (byte)this.originY;
        if (this.count != -1) {
            final SelectableItem selectableItem3 = (SelectableItem)header.getSlot(7);
            final SelectableItem selectableItem4 = (SelectableItem)header.getSlot(8);
            final CString cString = (CString)header.getSlot(this.count);
            final int int1 = header.getInt(this.count + 1);
            final CString cString2 = (CString)header.getSlot(this.count + 2);
            final int int2 = header.getInt(this.count + 3);
            final short n = (short)((int1 > int2) ? int1 : int2);
            final TextBlock textBlock = (TextBlock)selectableItem3.getChild(0);
            final TextBlock textBlock2 = (TextBlock)selectableItem4.getChild(0);
            final short c = ((SelectableItem)((Container)this.lengthField.getChild(1)).getChild(0)).width;
            textBlock.setSize(n, textBlock.height);
            textBlock.setText(cString);
            selectableItem3.setSize(n, selectableItem3.height);
            textBlock2.setSize(n, textBlock2.height);
            textBlock2.setText(cString2);
            selectableItem4.setSize(n, selectableItem4.height);
            this.lengthField.setSize((short)(n + c * 2), this.lengthField.height);
            this.lengthField.setPosition((short)((this.page.width - (n + c * 2)) / 2), this.lengthField.posY);
        }
        if (this.label == null) {
            this.label = (CString)header.getSlot(this.index);
        }
        final ListMenu list = (ListMenu)header.getSlot(5);
        final Widget widget = this.lengthField;
        final CString label = this.label;
        final Widget widget2 = widget;
        final ListMenu list2 = list;
        final TextBlock textBlock3 = (TextBlock)list.items[0];
        textBlock3.setParent(null);
        textBlock3.setText(new CString(label));
        final short n2 = (short)(textBlock3.lineCount * textBlock3.getFontHeight());
        list2.setSize(list2.getSize().coords[0], n2);
        textBlock3.setParent(list2);
        final ListMenu list3 = list2;
        list3.setPosition(list3.getPosition().coords[0], (short)((list2.parent.getSize().coords[1] - (n2 + widget2.getSize().coords[1] + 3)) / 2));
        widget2.setPosition(widget2.getPosition().coords[0], (short)(list2.getPosition().coords[1] + n2 + 3));
        final CString cString3 = label;
        final ListMenu list4 = list2;
        TextLayout.layoutText(list2, cString3, false);
        MenuLayout.layoutMenuItems(this.lengthField, 0);
    }
    
    public final void refreshPage() {
        this.lengthField.selectItem(0, true, true);
    }
}
