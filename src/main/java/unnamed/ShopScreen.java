/*
 * Shop screen that lists the items held in its view slots, filtered and ordered by the product
 * list in ProductSelection, with up to two action buttons for the selected item. initScreen builds
 * the items, keeps only those whose title is a product, matches the thumbnail menu to them and
 * lays out the menus. When a thumbnail is selected, accept fills the title and description blocks
 * and rebuilds the button menu in slot 4 from the selection's mode, URLs, sortOrder and
 * filterMode. hasKey stores the selected title in selection.buffer and runs the chosen button's
 * command. applyFocus shows or hides the aligner, relay and button menu together.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.GameScreen;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.ImageSprite;
import ca.lanredex.flight.LauncherHolder;
import ca.lanredex.flight.ListMenu;
import ca.lanredex.flight.MathUtil;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.TextEntry;
import ca.lanredex.flight.TileSprite;
import ca.lanredex.flight.Widget;

public final class ShopScreen
        extends PlaybackPanel
{
    /**
     * Entries for the shown thumbnails; after initScreen they follow the product order and only
     * itemCount of them are used.
     */
    private TextEntry[] items = null;
    
    private int itemCount;
    
    /**
     * Button index remembered by the -128 event, selected again once on the next rebuild and then
     * reset to 0.
     */
    private int selectedIndex;
    
    public ShopScreen(int resourceId, int callbackId)
    {
        super(19, 2687058);
        // initScreen, accept and applyFocus use the aligner and relay made here.
        this.aligner = new FrameAligner();
        relay = new EventRelay();
    }
    
    public final void initScreen()
    {
        super.initScreen();
        if (this.aligner != null)
        {
            this.aligner.setVisible(false);
        }
        GameStateScreen reader = this.view;
        // Slot 10 holds the item count; each item i reads its fields from slots 12+i, 16+i and
        // 20+i and its sprite from 24+i.
        int count = view.getInt(10);
        items = new TextEntry[count];
        itemCount = count;
        CString empty = new CString();
        for (int i = 0; i < count; i++)
        {
            CString name = (CString)view.getSlot(12 + i);
            CString desc = (CString)view.getSlot(16 + i);
            CString category = (CString)view.getSlot(20 + i);
            TileSprite itemSprite = (TileSprite)view.getSlot(24 + i);
            ImageSprite itemImage = itemSprite.cell;
            
            items[i] = new TextEntry(name, empty, category, empty, desc, itemImage);
        }
        GameApp instance = GameApp.getInstance();
        ProductSelection selection = instance.state.selection;
        CString[] names = selection.products;
        count = selection.productCount;
        TextEntry[] copy = new TextEntry[itemCount];
        int sliceSize = 0;
        
        // Keep the items in the order of the product list
        for (int k = 0; k < count; k++)
        {
            TextEntry entry = findItem(items, itemCount, names[k]);
            if (entry != null)
            {
                copy[(sliceSize++)] = entry;
            }
        }
        for (int idx = 0; idx < itemCount; idx++)
        {
            TextEntry item = items[idx];
            TextEntry foundInCopy = findItem(copy, itemCount, item.getTitle());
            if (foundInCopy == null)
            {
                items[idx] = null;
            }
        }
        items = null;
        items = copy;
        itemCount = sliceSize;
        instance = GameApp.getInstance();
        selection = instance.state.selection;
        // The previous and next arrows in slots 28 and 29 are hidden when there is at most one
        // product or item.
        if ((selection.productCount <= 1) || (itemCount <= 1))
        {
            TileSprite prevArrow = (TileSprite)view.getSlot(28);
            prevArrow.setVisible(false);
            TileSprite nextArrow = (TileSprite)view.getSlot(29);
            nextArrow.setVisible(false);
        }
        RadioMenu menu = track;
        TextEntry[] itemList = items;
        int listCount = itemCount;
        int arraySize = menu.itemCount;
        int padding = MathUtil.max(listCount, arraySize);
        int removeCount = 0;
        // Gives each kept item's thumbnail its frame and removes extra menu rows from the end;
        // with 2 items and 4 rows, rows 3 and then 2 are removed.
        for (int targetIdx = 0; targetIdx < padding; targetIdx++)
        {
            if (targetIdx < listCount)
            {
                SelectableItem item = menu.getItem(targetIdx);
                TileSprite thumbnail = (TileSprite)item.getChild(0);
                thumbnail.setFrame(itemList[targetIdx].getOwner());
            }
            else
            {
                ArrayUtils.removeAt(menu, arraySize - removeCount - 1);
                removeCount++;
            }
        }
        menu.itemCount = listCount;
        RadioMenu currentMenu = (RadioMenu)view.getSlot(4);
        // The button menu is laid out from selectedIndex, and the thumbnail menu from cursorIndex.
        gridRows = GridLayout.layoutRows(currentMenu, 0, selectedIndex);
        MenuLayout.layoutMenuItems(track, cursorIndex);
        menu = track;
        Container options = (Container)menu.getChild(1);
        SelectableItem optionPrev = (SelectableItem)options.getChild(0);
        SelectableItem optionNext = (SelectableItem)options.getChild(1);
        // Moves the two option widgets 3 pixels apart, the first to the left and the second to the
        // right.
        optionPrev.setPosition((short)(optionPrev.posX - 3), optionPrev.posY);
        optionNext.setPosition((short)(optionNext.posX + 3), optionNext.posY);
        menu.moveToFront();
    }
    
    public final void unload()
    {
        // Clears only the first itemCount slots and then drops the array before the base unload
        // runs.
        if (items != null)
        {
            for (int i = 0; i < itemCount; i++)
            {
                items[i] = null;
            }
        }
        items = null;
        itemCount = 0;
        super.unload();
    }
    
    public final boolean hasKey(int key)
    {
        boolean result = false;
        SelectableItem buyButton = (SelectableItem)view.getSlot(5);
        SelectableItem catButton = (SelectableItem)view.getSlot(6);
        if (key != 0)
        {
            // Keys other than 0, -46 and the two buttons' current values are left to the base
            // class.
            if ((key != -46) && (key != buyButton.value) && (key != catButton.value))
            {
                return super.hasKey(key);
            }
            GameApp instance = GameApp.getInstance();
            ProductSelection selection = instance.state.selection;
            CString title = items[track.selectedIndex].getTitle();
            // The selected thumbnail's title is put in the shared buffer before any command runs.
            selection.buffer.assign(title);
            RadioMenu menu = (RadioMenu)view.getSlot(4);
            if (menu.itemCount > 0)
            {
                SelectableItem selected = menu.getItem(menu.selectedIndex);
                short cmdId = selected.value;
                boolean handled = true;
                int dest = -36;
                // -35 sets dest to -37 and falls through to -34's transition, so -34 goes to -36
                // and -35 to -37; -30 opens the card keyed by slot 11; other values go to the base
                // class. An empty button menu returns false.
                switch (cmdId)
                {
                    case -35:
                        dest = -37;
                    case -34:
                        transitionTo(dest, -68, 17, false);
                        break;
                    case -30:
                        CString cardId = (CString)view.getSlot(11);
                        openKeyedCard(cardId, -68);
                        break;
                    default:
                        handled = super.hasKey(cmdId);
                        break;
                }
                result = handled;
            }
            return result;
        }
        result = super.hasKey(key);
        return result;
    }
    
    public final boolean accept(Widget widget, int handler, int page)
    {
        boolean result = super.accept(widget, handler, page);
        // Runs when the thumbnail that is now selected reports -127 on page 1.
        if ((handler == -127) && (page == 1))
        {
            int idx = track.selectedIndex;
            if ((idx != -1) && (widget == track.getItem(idx)))
            {
                TextEntry entry = items[idx];
                GameStateScreen readerRef = view;
                TextBlock title = (TextBlock)readerRef.getSlot(8);
                
                CString titleStr = new CString(entry.getHint());
                title.setText(titleStr);
                // Centres the title in a 34-pixel band: height 20 gives y = (34-20)/2 = 7, and a
                // height of 34 or more goes to y 0.
                if (title.height < 34)
                {
                    int blockHeight = 34 - title.height;
                    int centered = blockHeight / 2;
                    title.setPosition(title.posX, (short)centered);
                }
                else
                {
                    title.setPosition(title.posX, (short)0);
                }
                TextBlock description = (TextBlock)readerRef.getSlot(9);
                CString descStr = new CString(entry.getSubtitle());
                description.setText(descStr);
                RadioMenu buttons = (RadioMenu)readerRef.getSlot(4);
                SelectableItem buyBtn = (SelectableItem)readerRef.getSlot(5);
                SelectableItem catBtn = (SelectableItem)readerRef.getSlot(6);
                GameApp gameApp = GameApp.getInstance();
                ProductSelection prodSel = gameApp.state.selection;
                // Visible buttons are taken off the front of the menu so it can be rebuilt from
                // the start.
                if (buyBtn.visible)
                {
                    ArrayUtils.removeAt(buttons, 0);
                }
                if (catBtn.visible)
                {
                    ArrayUtils.removeAt(buttons, 0);
                }
                CString itemTitle = entry.getTitle();
                int btnEnabled = 0;
                // Buy gets -36 only in a ready mode with a valid buy URL for this title and
                // sortOrder not 2; otherwise its value is 0 and it stays out of the menu.
                if (prodSel.isActive())
                {
                    if (prodSel.isReady())
                    {
                        CString buyUrlBuffer = ProductSelection.buyUrl(itemTitle);
                        buyUrlBuffer = GameScreen.transformBuffer(buyUrlBuffer);
                        
                        CString buyUrlStr = buyUrlBuffer;
                        boolean isValidUrl = ProductSelection.isValid(buyUrlStr);
                        if (prodSel.sortOrder == 2)
                        {
                            isValidUrl = false;
                        }
                        if (isValidUrl)
                        {
                            LauncherHolder.getInstance();
                            btnEnabled = -36;
                        }
                    }
                }
                buyBtn.value = (byte)btnEnabled;
                // When buy is in the menu, the category button goes after it at index 1.
                int catInsertIdx = 0;
                if (btnEnabled != 0)
                {
                    catInsertIdx++;
                    ArrayUtils.insertElement(buttons, buyBtn, 0);
                }
                itemTitle = entry.getTitle();
                btnEnabled = 0;
                if (prodSel.isActive())
                {
                    if (prodSel.isReady())
                    {
                        CString catUrlBuffer = ProductSelection.catUrl(itemTitle);
                        catUrlBuffer = GameScreen.transformBuffer(catUrlBuffer);
                        
                        CString catUrlStr = catUrlBuffer;
                        boolean isValidCat = ProductSelection.isValid(catUrlStr);
                        if (prodSel.filterMode == 2)
                        {
                            isValidCat = false;
                        }
                        if (isValidCat)
                        {
                            LauncherHolder.getInstance();
                            btnEnabled = -37;
                        }
                    }
                    // With no valid category URL, an active mode other than 2 (state 1, or state
                    // 3) gives -30 instead; state 2 leaves the button out.
                    if (btnEnabled == 0)
                    {
                        if (prodSel.state == 2)
                        {
                            btnEnabled = 0;
                        }
                        else
                        {
                            btnEnabled = -30;
                        }
                    }
                }
                catBtn.value = (byte)btnEnabled;
                if (btnEnabled != 0)
                {
                    ArrayUtils.insertElement(buttons, catBtn, catInsertIdx);
                }
                // Clears focus on every button, focuses the remembered index, and points the
                // aligner and relay at it before the index is reset to 0.
                if (buttons.itemCount > 0)
                {
                    for (int i = 0; i < buttons.itemCount; i++)
                    {
                        SelectableItem item = buttons.getItem(i);
                        item.setFocused(false);
                    }
                    boolean quiet = false;
                    buttons.selectItem(selectedIndex, quiet, false);
                    buttons.getItem(selectedIndex).setFocused(true);
                    buttons.layoutItems();
                    
                    this.aligner.alignToTarget((Widget)buttons.getItem(selectedIndex));
                    relay.adjustDragTarget(buttons.getItem(selectedIndex), buttons.parent);
                    selectedIndex = 0;
                    applyFocus(true);
                }
                else
                {
                    applyFocus(false);
                }
            }
        }
        else if ((handler == -128) && (widget == root) && (page == 0))
        {
            RadioMenu menu = (RadioMenu)view.getSlot(4);
            selectedIndex = menu.selectedIndex;
            SelectableItem selected = menu.getItem(selectedIndex);
            boolean notify = false;
            selected.setFocusState(notify, false, true);
        }
        return result;
    }
    
    public final void onEntered()
    {
        super.onEntered();
        ListMenu currentMenu = (RadioMenu)view.getSlot(4);
        int count = currentMenu.itemCount;
        // Hides the focus controls when the button menu starts empty.
        if (count == 0)
        {
            applyFocus(false);
        }
    }
    
    public final void clearSprites()
    {
        this.aligner = null;
    }
    
    /**
     * Linear scan that skips null slots and returns the first entry whose title matches, or null.
     */
    private static TextEntry findItem(TextEntry[] list, int size, CString needle)
    {
        TextEntry result = null;
        outer:
        for (int i = 0; i < size; i++)
        {
            TextEntry item;
            if ((item = list[i]) != null)
            {
                CString title = item.getTitle();
                if (title.contentEquals(needle))
                {
                    result = item;
                    break outer;
                }
            }
        }
        return result;
    }
    
    private void applyFocus(boolean focused)
    {
        this.aligner.setVisible(focused);
        relay.setVisible(focused);
        ((Widget)view.getSlot(4)).setVisible(focused);
    }
}
