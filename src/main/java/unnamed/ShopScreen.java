package unnamed;

public final class ShopScreen
        extends PlaybackPanel
{
    private ca.lanredex.flight.bn[] items = null;
    
    private int itemCount;
    
    private int selectedIndex;
    
    public ShopScreen(int resourceId, int callbackId)
    {
        super(19, 2687058);
        display = new FrameAligner();
        layer = new EventRelay();
    }
    
    public final void initScreen()
    {
        super.initScreen();
        if (sprites != null)
        {
            sprites.onVisibilityChanged(false);
        }
        ca.lanredex.flight.aw reader = this.reader;
        int count = reader.d(10);
        items = new ca.lanredex.flight.bn[count];
        itemCount = count;
        ca.lanredex.flight.ag empty = new ca.lanredex.flight.ag();
        for (int i = 0; i < count; i++)
        {
            ca.lanredex.flight.ag name = (ca.lanredex.flight.ag)reader.c(12 + i);
            ca.lanredex.flight.ag desc = (ca.lanredex.flight.ag)reader.c(16 + i);
            ca.lanredex.flight.ag category = (ca.lanredex.flight.ag)reader.c(20 + i);
            ca.lanredex.flight.bl itemSprite = (ca.lanredex.flight.bl)reader.c(24 + i);
            ca.lanredex.flight.n itemImage = itemSprite.h;
            
            items[i] = new ca.lanredex.flight.bn(name, empty, category, empty, desc, itemImage);
        }
        GameApp instance = GameApp.getInstance();
        ProductSelection selection = instance.state.selection;
        ca.lanredex.flight.ag[] names = selection.products;
        count = selection.productCount;
        ca.lanredex.flight.bn[] copy = new ca.lanredex.flight.bn[itemCount];
        int sliceSize = 0;
        
        // Keep the items in the order of the product list
        for (int k = 0; k < count; k++)
        {
            ca.lanredex.flight.bn entry = findItem(items, itemCount, names[k]);
            if (entry != null)
            {
                copy[(sliceSize++)] = entry;
            }
        }
        for (int idx = 0; idx < itemCount; idx++)
        {
            ca.lanredex.flight.bn item = items[idx];
            ca.lanredex.flight.bn foundInCopy = findItem(copy, itemCount, item.a());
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
            ca.lanredex.flight.bl prevArrow = (ca.lanredex.flight.bl)reader.c(28);
            prevArrow.b(false);
            ca.lanredex.flight.bl nextArrow = (ca.lanredex.flight.bl)reader.c(29);
            nextArrow.b(false);
        }
        ca.lanredex.flight.bf menu = track;
        ca.lanredex.flight.bn[] itemList = items;
        int listCount = itemCount;
        int arraySize = menu.i;
        int padding = ca.lanredex.flight.ac.d(listCount, arraySize);
        int removeCount = 0;
        for (int targetIdx = 0; targetIdx < padding; targetIdx++)
        {
            if (targetIdx < listCount)
            {
                ca.lanredex.flight.be item = menu.c(targetIdx);
                ca.lanredex.flight.bl thumbnail = (ca.lanredex.flight.bl)item.e(0);
                thumbnail.a(itemList[targetIdx].d());
            }
            else
            {
                ArrayUtils.removeAt(menu, arraySize - removeCount - 1);
                removeCount++;
            }
        }
        menu.i = listCount;
        ca.lanredex.flight.bf currentMenu = (ca.lanredex.flight.bf)reader.c(4);
        layoutTop = GridLayout.layoutRows(currentMenu, 0, selectedIndex);
        MenuLayout.layoutMenuItems(track, pendingIndex);
        menu = track;
        ca.lanredex.flight.bv options = (ca.lanredex.flight.bv)menu.e(1);
        ca.lanredex.flight.be optionPrev = (ca.lanredex.flight.be)options.e(0);
        ca.lanredex.flight.be optionNext = (ca.lanredex.flight.be)options.e(1);
        optionPrev.a((short)(optionPrev.a - 3), optionPrev.b);
        optionNext.a((short)(optionNext.a + 3), optionNext.b);
        menu.k();
    }
    
    public final void release()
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
        super.release();
    }
    
    public final boolean hasKey(int key)
    {
        boolean result = false;
        ca.lanredex.flight.be buyButton = (ca.lanredex.flight.be)reader.c(5);
        ca.lanredex.flight.be catButton = (ca.lanredex.flight.be)reader.c(6);
        if (key != 0)
        {
            if ((key != -46) && (key != buyButton.l) && (key != catButton.l))
            {
                return super.hasKey(key);
            }
            GameApp instance = GameApp.getInstance();
            ProductSelection selection = instance.state.selection;
            ca.lanredex.flight.ag title = items[track.o].a();
            selection.buffer.a(title);
            ca.lanredex.flight.bf menu = (ca.lanredex.flight.bf)reader.c(4);
            if (menu.i > 0)
            {
                ca.lanredex.flight.be selected = menu.c(menu.o);
                short cmdId = selected.l;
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
                        ca.lanredex.flight.ag cardId = (ca.lanredex.flight.ag)reader.c(11);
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
    
    public final boolean accept(ca.lanredex.flight.f widget, int handler, int page)
    {
        boolean result = super.accept(widget, handler, page);
        if ((handler == -127) && (page == 1))
        {
            int idx = track.o;
            if ((idx != -1) && (widget == track.c(idx)))
            {
                ca.lanredex.flight.bn entry = items[idx];
                ca.lanredex.flight.aw readerRef = reader;
                ca.lanredex.flight.bo title = (ca.lanredex.flight.bo)readerRef.c(8);
                
                ca.lanredex.flight.ag titleStr = new ca.lanredex.flight.ag(entry.b());
                title.a(titleStr);
                if (title.d < 34)
                {
                    int blockHeight = 34 - title.d;
                    int centered = blockHeight / 2;
                    title.a(title.a, (short)centered);
                }
                else
                {
                    title.a(title.a, (short)0);
                }
                ca.lanredex.flight.bo description = (ca.lanredex.flight.bo)readerRef.c(9);
                ca.lanredex.flight.ag descStr = new ca.lanredex.flight.ag(entry.c());
                description.a(descStr);
                ca.lanredex.flight.bf buttons = (ca.lanredex.flight.bf)readerRef.c(4);
                ca.lanredex.flight.be buyBtn = (ca.lanredex.flight.be)readerRef.c(5);
                ca.lanredex.flight.be catBtn = (ca.lanredex.flight.be)readerRef.c(6);
                GameApp gameApp = GameApp.getInstance();
                ProductSelection prodSel = gameApp.state.selection;
                if (buyBtn.f)
                {
                    ArrayUtils.removeAt(buttons, 0);
                }
                if (catBtn.f)
                {
                    ArrayUtils.removeAt(buttons, 0);
                }
                ca.lanredex.flight.ag itemTitle = entry.a();
                int btnEnabled = 0;
                if (prodSel.isActive())
                {
                    if (prodSel.isReady())
                    {
                        ca.lanredex.flight.ag buyUrlBuffer = ProductSelection.buyUrl(itemTitle);
                        buyUrlBuffer = ca.lanredex.flight.m.a(buyUrlBuffer);
                        
                        ca.lanredex.flight.ag buyUrlStr = buyUrlBuffer;
                        boolean isValidUrl = ProductSelection.isValid(buyUrlStr);
                        if (prodSel.sortOrder == 2)
                        {
                            isValidUrl = false;
                        }
                        if (isValidUrl)
                        {
                            ca.lanredex.flight.s.a();
                            btnEnabled = -36;
                        }
                    }
                }
                buyBtn.l = (byte)btnEnabled;
                int catInsertIdx = 0;
                if (btnEnabled != 0)
                {
                    catInsertIdx++;
                    ArrayUtils.insertElement(buttons, buyBtn, 0);
                }
                itemTitle = entry.a();
                btnEnabled = 0;
                if (prodSel.isActive())
                {
                    if (prodSel.isReady())
                    {
                        ca.lanredex.flight.ag catUrlBuffer = ProductSelection.catUrl(itemTitle);
                        catUrlBuffer = ca.lanredex.flight.m.a(catUrlBuffer);
                        
                        ca.lanredex.flight.ag catUrlStr = catUrlBuffer;
                        boolean isValidCat = ProductSelection.isValid(catUrlStr);
                        if (prodSel.filterMode == 2)
                        {
                            isValidCat = false;
                        }
                        if (isValidCat)
                        {
                            ca.lanredex.flight.s.a();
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
                catBtn.l = (byte)btnEnabled;
                if (btnEnabled != 0)
                {
                    ArrayUtils.insertElement(buttons, catBtn, catInsertIdx);
                }
                if (buttons.i > 0)
                {
                    for (int i = 0; i < buttons.i; i++)
                    {
                        ca.lanredex.flight.be item = buttons.c(i);
                        item.f(false);
                    }
                    boolean quiet = false;
                    buttons.a(selectedIndex, quiet, false);
                    buttons.c(selectedIndex).f(true);
                    buttons.p();
                    
                    display.alignTo((ca.lanredex.flight.f)buttons.c(selectedIndex));
                    layer.forwardEvent(buttons.c(selectedIndex), buttons.e_2);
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
            ca.lanredex.flight.bf menu = (ca.lanredex.flight.bf)reader.c(4);
            selectedIndex = menu.o;
            ca.lanredex.flight.be selected = menu.c(selectedIndex);
            boolean notify = false;
            selected.a(notify, false, true);
        }
        return result;
    }
    
    public final void showModel()
    {
        super.showModel();
        ca.lanredex.flight.bd currentMenu = (ca.lanredex.flight.bf)reader.c(4);
        int count = currentMenu.i;
        if (count == 0)
        {
            applyFocus(false);
        }
    }
    
    public final void clearSprites()
    {
        sprites = null;
    }
    
    private static ca.lanredex.flight.bn findItem(ca.lanredex.flight.bn[] list, int size, ca.lanredex.flight.ag needle)
    {
        ca.lanredex.flight.bn result = null;
        outer:
        for (int i = 0; i < size; i++)
        {
            ca.lanredex.flight.bn item;
            if ((item = list[i]) != null)
            {
                ca.lanredex.flight.ag title = item.a();
                if (title.d(needle))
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
        display.setEnabled(focused);
        layer.forwardState(focused);
        theme.setVisible(focused);
    }
}
