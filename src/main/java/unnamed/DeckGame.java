/*
 * Runs the stock pile from which cards are dealt. onLoad reads its layout, deal size, draw count,
 * mode and redeal limit in a fixed order, and onStart takes dealCount cards from the host's cards
 * into its single pile. onShow handles activation: an empty stock in mode 1 takes back the cards
 * of group 1; otherwise it deals up to drawMode cards in a way that depends on the mode and game
 * type. canCancel tells whether another redeal is still allowed. broadcastEvent draws a stock
 * image that shrinks as the deal runs out.
 */
package unnamed;

/**
 * The deck pile, which deals its cards to the other piles.
 */
final class DeckGame extends FocusGroup
{
    private int dealCount;
    /**
     * -1 allows unlimited redeals and 0 allows none, as canCancel shows.
     */
    int maxRedeals;
    int redealsUsed;
    private int mode;

    DeckGame()
    {
        super(2);
        // the group's label; built but not kept
        new PackedString("Deck");
    }

    /**
     * The script fields must appear in this order; only the PICKRULE block is optional.
     */
    final void onLoad(Tokenizer tokenizer)
    {
    	tokenizer.match(new PackedString("{"));
        readLayout(tokenizer);
        readKeys(tokenizer);
        dealCount = tokenizer.readInt();
        host.drawMode = tokenizer.readInt();
        mode = CardGame.lookupString(tokenizer.readIdentifier(), 0);
        maxRedeals = tokenizer.readInt();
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
        // The host's cards are copied into this group's slot 0, and onUnload then gives them their
        // home positions; game type 1 deals them face up.
        host.cards.pushFrom(type, 0, dealCount);
        onUnload();
        redealsUsed = 0;
        if (host.gameType == 1)
            items[0].faceUpLast(dealCount);
    }

    final void onUnload()
    {
        CardPile cardpile;
        (cardpile = items[0]).originX = posX;
        cardpile.originY = posY;
        for (int i = 0; i < cardpile.cardCount; i++) {
            Card card;
            // Cards in state 2 sit one pixel right and two up from the stack.
            if ((card = cardpile.cards[i]).state == 2)
                card.setHome(posX + 1, posY - 2);
            else
                card.setHome(posX, posY);
        }
    }

    final void onShow()
    {
        CardPile cardpile;
        if ((cardpile = items[0]).cardCount == 0) {
        	// when the deck is empty.
            if (mode == 1) {
                // Group 1's slot 0 is emptied into group 2. Because transferAllTo reverses order,
                // the cards come back in the order they were first dealt.
                FocusGroup sourceGroup = host.piles[1];
                FocusGroup targetGroup = host.piles[2];
                sourceGroup.items[0].transferAllTo(2);
                CardGame.playSound(1);
                // Outside game type 1 all returned cards are turned face down and the top one
                // plays its flip animation.
                if (host.gameType != 1) {
                    targetGroup.items[0].setState(0);
                    targetGroup.items[0].peek().turnDownWhileMoving();
                }
                host.queueCollect();
                host.setAnimWait();
                host.markDirty();
                // redealsUsed only counts when there is a limit, and it is clamped so it never
                // passes maxRedeals.
                if (maxRedeals != -1) {
                    redealsUsed++;
                    if (redealsUsed >= maxRedeals)
                        redealsUsed = maxRedeals;
                }
            }
            return;
        } 
        
        // it's not an empty pile.
        int count = host.drawMode < cardpile.cardCount ? host.drawMode : cardpile.cardCount;
        
        // Deals min(drawMode, cardCount) cards, e.g. drawMode 3 with two cards left gives 2.
        if (mode == 4) {
            host.queueRedeal(count);
            CardGame.playSound(1);
            for (int k = 0; k < count; k++)
                moveItem(4, k, false);

            host.setAnimWait();
            host.markDirty();
        } else
            if (host.gameType == 1) {
                Card card = null;
                if (items[0].cardCount != 0)
                    card = items[0].peek();
                boolean flag = false;
                if (card != null) {
                    // A king on top clears the selection and is held alone; otherwise it is held
                    // only if cards are already being dragged.
                    if (card.rank == 12)
                    {
                        host.clearCards();
                        flag = true;
                    }
                    if (flag || host.dragCards.cardCount != 0)
                        flag = toggleHold(card);
                }
                host.clearCards();
                if (!flag) {
                    activateCurrent();
                    host.queueActionWith(7, 18);
                    host.queueActionWith(0, 1, 0);
                    host.queueActionWith(5, 0, 1);
                    // The second queued move is added only when a card will remain or a redeal is
                    // still possible.
                    if (items[0].cardCount > 1 || canCancel())
                        host.queueActionWith(0, 2, 0);
                    host.queueActionWith(7, 64);
                }
            } else {
                repeatAction(count, mode, 0, false);
            }
        // Once the stock is empty and cannot be refilled, focus moves to group 1 in mode 1, or
        // else to group 4 and then group 5 when they exist.
        if (cardpile.cardCount == 0 && !canCancel()) {
            if (mode == 1 && moveToEntry(1, 0, false))
                return;
            if (host.piles[4] != null)
                moveToEntry(4, 0, false);
            if (host.piles[5] != null)
                moveToEntry(5, 0, false);
        }
    }

    final boolean canCancel()
    {
        if (maxRedeals == 0)
            return false;
        if (mode == 1 && host.piles[1].items[0].cardCount == 0)
            return false;
        if (maxRedeals == -1)
            return true;
        if (redealsUsed < maxRedeals)
            return true;
        else
            return false;
    }

    /**
     * Layer 0 draws the stock itself; game type 1 draws the cards, while other types draw a tile
     * chosen by how many face-down cards remain. Example with dealCount 24: under 8 gives tile 0,
     * under 16 tile 1, otherwise tile 2.
     */
    final void broadcastEvent(int layer)
    {
        CardPile cardpile = items[0];
        if (layer == 0) {
            if (host.gameType == 1) {
                cardpile.drawLayer(layer);
                return;
            }
            int remaining = 0;
            for (int k = 0; k < cardpile.cardCount; k++)
                if (cardpile.cards[k].state == 0)
                    remaining++;

            if (remaining == 0)
                return;
            // pick the tile by how much of the deal is left
            int tile = 2;
            if (remaining < dealCount / 3)
                tile = 0;
            else if (remaining < 2 * dealCount / 3)
                tile = 1;
            CardGame.drawDeckTile(tile, posX, posY);
            // The remaining count is shown only when redeals are off and no message is showing;
            // anchorX 32 puts it below the tile instead of beside it.
            if (maxRedeals == 0 && !host.hasMessages()) {
                PackedString s = new PackedString(Integer.toString(remaining));
                if (anchorX == 32) {
                    CardGame.drawText(s, posX - 5, posY + 13, 32);
                    return;
                }
                CardGame.drawText(s, posX + 6, posY + 1, 256);
            }
            return;
        } else {
            super.broadcastEvent(layer);
            return;
        }
    }

}
