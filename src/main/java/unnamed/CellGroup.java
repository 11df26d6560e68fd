package unnamed;

final class CellGroup extends FocusGroup
{
    CellGroup()
    {
        super(6);
        new PackedString("Cells");
        enabled = true;
    }
    
    final void onLoad(Tokenizer tk)
    {
        tk.match(new PackedString("{"));
        readLayout(tk);
        readKeys(tk);
        if (tk.match(new PackedString("PLACERULE")))
        {
            enterFilter = new RuleSet();
            enterFilter.parse(tk);
        }
        tk.match(new PackedString("}"));
        itemCount = 4;
        items = new CardPile[itemCount];
        for (int n = 0; n < itemCount; n++)
        {
            items[n] = new CardPile();
        }
        int total = 0;
        for (int n = 0; n < itemCount; n++)
        {
            total += (28 + CardGame.spareInt);
        }
        adjustPosition(total, 43);
    }
    
    final void onFocusLost()
    {
        for (int i = posX, idx = 0; idx < itemCount; i += (28 + CardGame.spareInt), idx++)
        {
            CardGame.drawSlot(i, posY);
        }
    }
    
    final boolean trySelect(int dir)
    {
        pendingIndex = dir;
        if (dir == -1)
        {
            return true;
        }
        for (int offset = 0; offset < itemCount; offset++)
        {
            int target = dir - offset;
            if (target >= 0 && !items[target].isNotEmpty())
            {
                pendingIndex = target;
                break;
            }
            target = dir + offset;
            if (target < itemCount && !items[target].isNotEmpty())
            {
                pendingIndex = target;
                break;
            }
        }
        return true;
    }
    
    final void onUnload()
    {
        for (int x = posX, idx = 0; idx < itemCount; x += (28 + CardGame.spareInt), idx++)
        {
            CardPile slot = items[idx];
            slot.originX = x;
            slot.originY = posY;
            for (int c = 0; c < slot.cardCount; c++)
            {
                slot.cards[c].setTarget2(x, posY);
            }
        }
    }
    
    final void onShow()
    {
        activateCurrent();
    }
}
