/*
 * Waste pile rule: onLoad parses its block from a script and creates one pile, onUnload lays the
 * cards out by host.drawMode, and onShow either holds the top card or activates the current entry.
 */
package unnamed;

final class WasteRule extends FocusGroup {
    WasteRule() {
        super(1);

        new PackedString("Waste");
    }

    /**
     * Parses a brace block of layout and keys with an optional PICKRULE rule set, then creates
     * exactly one pile.
     */
    final void onLoad(Tokenizer script) {
        script.match(new PackedString("{"));

        readLayout(script);
        readKeys(script);

        if (script.match(new PackedString("PICKRULE"))) {
            acceptFilter = new RuleSet();
            acceptFilter.parse(script);
        }

        script.match(new PackedString("}"));

        itemCount = 1;
        items = new CardPile[itemCount];

        for (int i = 0; i < itemCount; i++) {
            items[i] = new CardPile();
        }

    }

    final void onFocusLost() {
        if (host.drawMode == 1) {
            CardGame.drawSlot(posX, posY);
        } else {
            CardGame.drawWideSlot(posX, posY);
        }
    }


    final void onUnload() {
        CardPile pile = items[0];
        pile.originX = posX;
        pile.originY = posY;

        // Mode 1 stacks every card on the slot, with state-2 cards one right and two up.
        if (host.drawMode == 1) {
            // single draw: cards stack on one spot
            for (int i = 0; i < pile.cardCount; i++) {
                Card card = pile.cards[i];
                if (card.state == 2) {
                    card.setHome(posX + 1, posY - 2);
                } else {
                    card.setHome(posX, posY);
                }
            }
        } else {
            // split waste into visible and hidden parts
            int overlap = host.drawMode;
            int hidden = pile.cardCount - overlap;
            if (hidden < 0) hidden = 0;
            int x = posX;
            boolean flippingUp = pile.containsState(5);
            for (int i = 0; i < hidden; i++) {
                Card card = pile.cards[i];
                card.setHome(x, posY);
                // While a waste card is in state 5, hidden cards go to state 7; otherwise leftover
                // state-7 cards return to state 1 and move home.
                if (flippingUp) {
                    card.state = 7;
                } else {
                    if (card.state == 7) {
                        card.state = 1;
                        card.setTarget(card.homeX, card.homeY);
                    }
                }
            }

            boolean flippingDown = host.piles[2].items[0].containsState(6);
            for (int i = hidden; i < pile.cardCount; i++) {
                Card card = pile.cards[i];
                card.setHome(x, posY);
                if (flippingDown) card.setTarget(card.homeX, card.homeY);
                x += 14;
            }
        }
    }

    final void onShow() {
        if (acceptFilter != null) {
            toggleHold(items[0].peek());
            // An empty waste tries entry 2 first and entry 5 only if that move fails.
            if (items[0].cardCount == 0 && !moveToEntry(2, -1, false)) {
                moveToEntry(5, -1, false);
            }
        } else {
            this.activateCurrent();
        }
    }
}
