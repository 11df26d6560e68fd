/*
 * Manages a row of four card piles, each 28 plus CardGame.pileGap wide. onLoad parses a braced
 * block with layout, keys and an optional PLACERULE filter, creates the piles and reserves their
 * total width. onUnload anchors every pile and its cards at their x positions, onFocusLost draws
 * an empty slot at each one, and trySelect moves a requested index to a nearby empty pile.
 */
package unnamed;

final class CellGroup extends FocusGroup
{
    CellGroup()
    {
        super(6);
        new PackedString("Cells");
        enabled = true;
    }
    
    final void onLoad(Tokenizer tokenizer)
    {
        tokenizer.match(new PackedString("{"));
        readLayout(tokenizer);
        readKeys(tokenizer);
        if (tokenizer.match(new PackedString("PLACERULE")))
        {
            enterFilter = new RuleSet();
            enterFilter.parse(tokenizer);
        }
        tokenizer.match(new PackedString("}"));
        itemCount = 4;
        items = new CardPile[itemCount];
        for (int i = 0; i < itemCount; i++)
        {
            items[i] = new CardPile();
        }
        int total = 0;
        for (int i = 0; i < itemCount; i++)
        {
            // With a pileGap of 2, the reserved width is 4 × 30 = 120.
            total += (28 + CardGame.pileGap);
        }
        adjustPosition(total, 43);
    }
    
    final void onFocusLost()
    {
        for (int x = posX, idx = 0; idx < itemCount; x += (28 + CardGame.pileGap), idx++)
        {
            CardGame.drawSlot(x, posY);
        }
    }
    
    /**
     * Searches outward from index, checking the lower side before the upper at each distance, so
     * if pile 2 is full and pile 1 is empty, index 2 becomes 1. If no pile is empty, the request
     * is kept as given, and -1 is accepted unchanged; the result is always true.
     */
    final boolean trySelect(int index)
    {
        pendingIndex = index;
        if (index == -1)
        {
            return true;
        }
        for (int offset = 0; offset < itemCount; offset++)
        {
            int target = index - offset;
            if (target >= 0 && !items[target].isNotEmpty())
            {
                pendingIndex = target;
                break;
            }
            target = index + offset;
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
        for (int x = posX, idx = 0; idx < itemCount; x += (28 + CardGame.pileGap), idx++)
        {
            CardPile slot = items[idx];
            slot.originX = x;
            slot.originY = posY;
            for (int c = 0; c < slot.cardCount; c++)
            {
                slot.cards[c].setHome(x, posY);
            }
        }
    }
    
    final void onShow()
    {
        activateCurrent();
    }
}
