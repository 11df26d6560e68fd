/*
 * Two-choice prompt scene: its data frame supplies a text list and a RadioMenu whose two items
 * take firstCommand and secondCommand as values. The prompt comes from the constructor's label or
 * from textSlot. onLayout sizes the text to its line count and centres text and menu together,
 * after optionally widening both options to the larger of two widths read from optionsSlot.
 */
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
    private int firstCommand;
    private int secondCommand;
    private CString label;
    private int textSlot;
    private int optionsSlot;
    private RadioMenu choiceMenu;
    
    public ListScene(final GameScreen owner, final ItemHandle leftSlot, final ItemHandle rightSlot, final int firstCommand, final int secondCommand, final int textSlot, final int optionsSlot) {
        super(owner, leftSlot, rightSlot, (byte)3);
        this.firstCommand = firstCommand;
        this.secondCommand = secondCommand;
        this.textSlot = textSlot;
        this.optionsSlot = optionsSlot;
    }
    
    /**
     * textSlot is -1 here, so onLayout relies on label being set.
     */
    public ListScene(final GameScreen owner, final ItemHandle leftSlot, final ItemHandle rightSlot, final int firstCommand, final int secondCommand, final CString label, final int optionsSlot) {
        super(owner, leftSlot, rightSlot, (byte)3);
        this.firstCommand = firstCommand;
        this.secondCommand = secondCommand;
        this.label = label;
        this.textSlot = -1;
        this.optionsSlot = optionsSlot;
    }
    
    /**
     * data is requested after super.onEnter has found it missing, so a first entry always waits
     * for notifyChange.
     */
    public final void onEnter() {
        super.onEnter();
        if (this.data == null) {
            this.data = ResourceLoader.getFrame(1409067);
        }
    }
    
    public final void onExit() {
        // Before the page is built the label is dropped, so a later layout reads it from textSlot
        // again.
        if (this.state < 2 && this.label != null) {
            this.label = null;
        }
        super.onExit();
    }
    
    public final void loadContent() {
        super.loadContent();
        this.choiceMenu = (RadioMenu)this.data.image.getSlot(6);
    }
    
    public final void onLayout() {
        final GameStateScreen reader = this.data.image;
        final SelectableItem firstItem = (SelectableItem)reader.getSlot(7);
        final SelectableItem secondItem = (SelectableItem)reader.getSlot(8);
        firstItem.value = (byte)this.firstCommand;
        secondItem.value = (byte)this.secondCommand;
        if (this.optionsSlot != -1) {
            final SelectableItem firstOption = (SelectableItem)reader.getSlot(7);
            final SelectableItem secondOption = (SelectableItem)reader.getSlot(8);
            final CString firstText = (CString)reader.getSlot(this.optionsSlot);
            // optionsSlot to optionsSlot+3 hold text, width, text, width.
            final int firstWidth = reader.getInt(this.optionsSlot + 1);
            final CString secondText = (CString)reader.getSlot(this.optionsSlot + 2);
            final int secondWidth = reader.getInt(this.optionsSlot + 3);
            // Widths 40 and 55 with an arrow width of 10 give options 55 wide and a menu 75 wide,
            // placed at x 50 on a page 175 wide.
            final short width = (short)((firstWidth > secondWidth) ? firstWidth : secondWidth);
            final TextBlock firstLabel = (TextBlock)firstOption.getChild(0);
            final TextBlock secondLabel = (TextBlock)secondOption.getChild(0);
            final short arrowWidth = ((SelectableItem)((Container)this.choiceMenu.getChild(1)).getChild(0)).width;
            firstLabel.setSize(width, firstLabel.height);
            firstLabel.setText(firstText);
            firstOption.setSize(width, firstOption.height);
            secondLabel.setSize(width, secondLabel.height);
            secondLabel.setText(secondText);
            secondOption.setSize(width, secondOption.height);
            this.choiceMenu.setSize((short)(width + arrowWidth * 2), this.choiceMenu.height);
            this.choiceMenu.setPosition((short)((this.page.width - (width + arrowWidth * 2)) / 2), this.choiceMenu.posY);
        }
        if (this.label == null) {
            this.label = (CString)reader.getSlot(this.textSlot);
        }
        final ListMenu list = (ListMenu)reader.getSlot(5);
        final Widget choices = this.choiceMenu;
        final CString label = this.label;
        final TextBlock text = (TextBlock)list.items[0];
        // The text block is detached while its text is set; its height, line count times font
        // height, then sets the list's height before it is reattached.
        text.setParent(null);
        text.setText(new CString(label));
        final short textHeight = (short)(text.lineCount * text.getFontHeight());
        list.setSize(list.getSize().coords[0], textHeight);
        text.setParent(list);
        // Text, a 3 px gap and the menu are centred as one block: parent 120, two 14 px lines and
        // a menu 30 high give y (120-61)/2 = 29 and menu y 29+28+3 = 60.
        list.setPosition(list.getPosition().coords[0], (short)((list.parent.getSize().coords[1] - (textHeight + choices.getSize().coords[1] + 3)) / 2));
        choices.setPosition(choices.getPosition().coords[0], (short)(list.getPosition().coords[1] + textHeight + 3));
        TextLayout.layoutText(list, label, false);
        MenuLayout.layoutMenuItems(this.choiceMenu, 0);
    }
    
    /**
     * Replaces the page invalidate with selecting the first choice.
     */
    public final void refreshPage() {
        this.choiceMenu.selectItem(0, true, true);
    }
}
