/*
 * onLoad reads the pile's block between braces: layout, keys, the card count and an optional
 * PICKRULE rule set, then makes its single CardPile. onStart moves cardCount cards in from
 * host.cards, calls faceUpLast, and reuses onUnload to give every card its home at the group
 * position.
 */
package unnamed;

/**
 * The reserve pile (group RESERVE): one face-up pile whose top card may be picked up,
 * and which refills emptied tableau columns.
 */
final class TableauPile extends FocusGroup
{
    private int cardCount;

    TableauPile()
    {
        super(3);
    }

    final void onLoad(Tokenizer tokenizer)
    {
        tokenizer.match(new PackedString("{"));
        readLayout(tokenizer);
        readKeys(tokenizer);
        cardCount = tokenizer.readInt();
        // Without PICKRULE the accept filter stays as it was.
        if (tokenizer.match(new PackedString("PICKRULE"))) {
            acceptFilter = new RuleSet();
            acceptFilter.parse(tokenizer);
        }
        tokenizer.match(new PackedString("}"));
        itemCount = 1;
        items = new CardPile[itemCount];
        for (int i = 0; i < itemCount; i++)
            items[i] = new CardPile();

        adjustPosition(28, 43);
    }

    final void onStart()
    {
        host.cards.pushFrom(type, 0, cardCount);
        items[0].faceUpLast(cardCount);
        onUnload();
    }

    final void onUnload()
    {
        CardPile cardpile;
        (cardpile = items[0]).originX = posX;
        cardpile.originY = posY;
        for (int i = 0; i < cardpile.cardCount; i++) {
            Card card;
            if ((card = cardpile.cards[i]).state == 2)
                card.setHome(posX + 1, posY - 2);
            else
                card.setHome(posX, posY);
        }
    }

    final void onFocusLost()
    {
        CardGame.drawSlot(posX, posY);
    }

    final void onShow()
    {
        activateCurrent();
    }
}
