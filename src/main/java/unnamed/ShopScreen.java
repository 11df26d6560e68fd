package unnamed;

public final class ShopScreen
        extends PlaybackPanel
{
    private ca.lanredex.flight.TextEntry[] items = null;
    
    private int itemCount;
    
    private int selectedIndex;
    
    public ShopScreen(int resourceId, int callbackId)
    {
        super(19, 2687058);
        this.menu = new FrameAligner();
        layer = new EventRelay();
    }
    
    public final void initScreen()
    {
        super.initScreen();
        if (this.menu != null)
        {
            this.menu.setEnabled(false);
        }
        ca.lanredex.flight.GameStateScreen reader = this.view;
        int count = view.getInt(10);
        items = new ca.lanredex.flight.TextEntry[count];
        itemCount = count;
        ca.lanredex.flight.CString empty = new ca.lanredex.flight.CString();
        for (int i = 0; i < count; i++)
        {
            ca.lanredex.flight.CString name = (ca.lanredex.flight.CString)view.getSlot(12 + i);
            ca.lanredex.flight.CString desc = (ca.lanredex.flight.CString)view.getSlot(16 + i);
            ca.lanredex.flight.CString category = (ca.lanredex.flight.CString)view.getSlot(20 + i);
            ca.lanredex.flight.TileSprite itemSprite = (ca.lanredex.flight.TileSprite)view.getSlot(24 + i);
            ca.lanredex.flight.ImageSprite itemImage = itemSprite.cell;
            
            items[i] = new ca.lanredex.flight.TextEntry(name, empty, category, empty, desc, itemImage);
        }
        GameApp instance = GameApp.getInstance();
        ProductSelection selection = instance.state.selection;
        ca.lanredex.flight.CString[] names = selection.products;
        count = selection.productCount;
        ca.lanredex.flight.TextEntry[] copy = new ca.lanredex.flight.TextEntry[itemCount];
        int sliceSize = 0;
        
        // Keep the items in the order of the product list
        for (int k = 0; k < count; k++)
        {
            ca.lanredex.flight.TextEntry entry = findItem(items, itemCount, names[k]);
            if (entry != null)
            {
                copy[(sliceSize++)] = entry;
            }
        }
        for (int idx = 0; idx < itemCount; idx++)
        {
            ca.lanredex.flight.TextEntry item = items[idx];
            ca.lanredex.flight.TextEntry foundInCopy = findItem(copy, itemCount, item.getTitle());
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
        if ((selection.productCount <= 1) || (itemCount <= 1))
        {
            ca.lanredex.flight.TileSprite prevArrow = (ca.lanredex.flight.TileSprite)view.getSlot(28);
            prevArrow.setVisible(false);
            ca.lanredex.flight.TileSprite nextArrow = (ca.lanredex.flight.TileSprite)view.getSlot(29);
            nextArrow.setVisible(false);
        }
        ca.lanredex.flight.RadioMenu menu = track;
        ca.lanredex.flight.TextEntry[] itemList = items;
        int listCount = itemCount;
        int arraySize = menu.itemCount;
        int padding = ca.lanredex.flight.MathUtil.max(listCount, arraySize);
        int removeCount = 0;
        for (int targetIdx = 0; targetIdx < padding; targetIdx++)
        {
            if (targetIdx < listCount)
            {
                ca.lanredex.flight.SelectableItem item = menu.getItem(targetIdx);
                ca.lanredex.flight.TileSprite thumbnail = (ca.lanredex.flight.TileSprite)item.getChild(0);
                thumbnail.setFrame(itemList[targetIdx].getOwner());
            }
            else
            {
                ArrayUtils.removeAt(menu, arraySize - removeCount - 1);
                removeCount++;
            }
        }
        menu.itemCount = listCount;
        ca.lanredex.flight.RadioMenu currentMenu = (ca.lanredex.flight.RadioMenu)view.getSlot(4);
        gridRows = GridLayout.layoutRows(currentMenu, 0, selectedIndex);
        MenuLayout.layoutMenuItems(track, cursorIndex);
        menu = track;
        ca.lanredex.flight.Container options = (ca.lanredex.flight.Container)menu.getChild(1);
        ca.lanredex.flight.SelectableItem optionPrev = (ca.lanredex.flight.SelectableItem)options.getChild(0);
        ca.lanredex.flight.SelectableItem optionNext = (ca.lanredex.flight.SelectableItem)options.getChild(1);
        optionPrev.setPosition((short)(optionPrev.posX - 3), optionPrev.posY);
        optionNext.setPosition((short)(optionNext.posX + 3), optionNext.posY);
        menu.moveToFront();
    }
    
    public final void unload()
    {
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
        ca.lanredex.flight.SelectableItem buyButton = (ca.lanredex.flight.SelectableItem)view.getSlot(5);
        ca.lanredex.flight.SelectableItem catButton = (ca.lanredex.flight.SelectableItem)view.getSlot(6);
        if (key != 0)
        {
            if ((key != -46) && (key != buyButton.value) && (key != catButton.value))
            {
                return super.hasKey(key);
            }
            GameApp instance = GameApp.getInstance();
            ProductSelection selection = instance.state.selection;
            ca.lanredex.flight.CString title = items[track.selectedIndex].getTitle();
            selection.buffer.assign(title);
            ca.lanredex.flight.RadioMenu menu = (ca.lanredex.flight.RadioMenu)view.getSlot(4);
            if (menu.itemCount > 0)
            {
                ca.lanredex.flight.SelectableItem selected = menu.getItem(menu.selectedIndex);
                short cmdId = selected.value;
                boolean handled = true;
                int dest = -36;
                switch (cmdId)
                {
                    case -35:
                        dest = -37;
                    case -34:
                        transitionTo(dest, -68, 17, false);
                        break;
                    case -30:
                        ca.lanredex.flight.CString cardId = (ca.lanredex.flight.CString)view.getSlot(11);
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
    
    public final boolean accept(ca.lanredex.flight.Widget widget, int handler, int page)
    {
        boolean result = super.accept(widget, handler, page);
        if ((handler == -127) && (page == 1))
        {
            int idx = track.selectedIndex;
            if ((idx != -1) && (widget == track.getItem(idx)))
            {
                ca.lanredex.flight.TextEntry entry = items[idx];
                ca.lanredex.flight.GameStateScreen readerRef = view;
                ca.lanredex.flight.TextBlock title = (ca.lanredex.flight.TextBlock)readerRef.getSlot(8);
                
                ca.lanredex.flight.CString titleStr = new ca.lanredex.flight.CString(entry.getHint());
                title.setText(titleStr);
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
                ca.lanredex.flight.TextBlock description = (ca.lanredex.flight.TextBlock)readerRef.getSlot(9);
                ca.lanredex.flight.CString descStr = new ca.lanredex.flight.CString(entry.getSubtitle());
                description.setText(descStr);
                ca.lanredex.flight.RadioMenu buttons = (ca.lanredex.flight.RadioMenu)readerRef.getSlot(4);
                ca.lanredex.flight.SelectableItem buyBtn = (ca.lanredex.flight.SelectableItem)readerRef.getSlot(5);
                ca.lanredex.flight.SelectableItem catBtn = (ca.lanredex.flight.SelectableItem)readerRef.getSlot(6);
                GameApp gameApp = GameApp.getInstance();
                ProductSelection prodSel = gameApp.state.selection;
                if (buyBtn.visible)
                {
                    ArrayUtils.removeAt(buttons, 0);
                }
                if (catBtn.visible)
                {
                    ArrayUtils.removeAt(buttons, 0);
                }
                ca.lanredex.flight.CString itemTitle = entry.getTitle();
                int btnEnabled = 0;
                if (prodSel.isActive())
                {
                    if (prodSel.isReady())
                    {
                        ca.lanredex.flight.CString buyUrlBuffer = ProductSelection.buyUrl(itemTitle);
                        buyUrlBuffer = ca.lanredex.flight.GameScreen.transformBuffer(buyUrlBuffer);
                        
                        ca.lanredex.flight.CString buyUrlStr = buyUrlBuffer;
                        boolean isValidUrl = ProductSelection.isValid(buyUrlStr);
                        if (prodSel.sortOrder == 2)
                        {
                            isValidUrl = false;
                        }
                        if (isValidUrl)
                        {
                            ca.lanredex.flight.LauncherHolder.getInstance();
                            btnEnabled = -36;
                        }
                    }
                }
                buyBtn.value = (byte)btnEnabled;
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
                        ca.lanredex.flight.CString catUrlBuffer = ProductSelection.catUrl(itemTitle);
                        catUrlBuffer = ca.lanredex.flight.GameScreen.transformBuffer(catUrlBuffer);
                        
                        ca.lanredex.flight.CString catUrlStr = catUrlBuffer;
                        boolean isValidCat = ProductSelection.isValid(catUrlStr);
                        if (prodSel.filterMode == 2)
                        {
                            isValidCat = false;
                        }
                        if (isValidCat)
                        {
                            ca.lanredex.flight.LauncherHolder.getInstance();
                            btnEnabled = -37;
                        }
                    }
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
                if (buttons.itemCount > 0)
                {
                    for (int i = 0; i < buttons.itemCount; i++)
                    {
                        ca.lanredex.flight.SelectableItem item = buttons.getItem(i);
                        item.setFocused(false);
                    }
                    boolean quiet = false;
                    buttons.selectItem(selectedIndex, quiet, false);
                    buttons.getItem(selectedIndex).setFocused(true);
                    buttons.layoutItems();
                    
                    this.menu.alignToTarget((ca.lanredex.flight.Widget)buttons.getItem(selectedIndex));
                    layer.adjustDragTarget(buttons.getItem(selectedIndex), buttons.parent);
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
            ca.lanredex.flight.RadioMenu menu = (ca.lanredex.flight.RadioMenu)view.getSlot(4);
            selectedIndex = menu.selectedIndex;
            ca.lanredex.flight.SelectableItem selected = menu.getItem(selectedIndex);
            boolean notify = false;
            selected.setFocusState(notify, false, true);
        }
        return result;
    }
    
    public final void onEntered()
    {
        super.onEntered();
        ca.lanredex.flight.ListMenu currentMenu = (ca.lanredex.flight.RadioMenu)view.getSlot(4);
        int count = currentMenu.itemCount;
        if (count == 0)
        {
            applyFocus(false);
        }
    }
    
    public final void clearSprites()
    {
        this.menu = null;
    }
    
    private static ca.lanredex.flight.TextEntry findItem(ca.lanredex.flight.TextEntry[] list, int size, ca.lanredex.flight.CString needle)
    {
        ca.lanredex.flight.TextEntry result = null;
        outer:
        for (int i = 0; i < size; i++)
        {
            ca.lanredex.flight.TextEntry item;
            if ((item = list[i]) != null)
            {
                ca.lanredex.flight.CString title = item.getTitle();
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
        this.menu.setEnabled(focused);
        layer.forwardState(focused);
        ((ca.lanredex.flight.Widget)view.getSlot(4)).setVisible(focused);
    }
}
