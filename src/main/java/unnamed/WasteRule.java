package unnamed;

final class WasteRule extends FocusGroup {
    WasteRule() {
        super(1);

        new PackedString("Waste");
    }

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

        for (int n = 0; n < itemCount; n++) {
            items[n] = new CardPile();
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

        if (host.drawMode == 1) {
            // single draw: cards stack on one spot
            for (int n = 0; n < pile.cardCount; n++) {
                Card card = pile.cards[n];
                if (card.state == 2) {
                    card.setTarget2(posX + 1, posY - 2);
                } else {
                    card.setTarget2(posX, posY);
                }
            }
        } else {
            // split waste into visible and hidden parts
            int overlap = host.drawMode;
            int hidden = pile.cardCount - overlap;
            if (hidden < 0) hidden = 0;
            int vx = posX;
            boolean s5 = pile.containsState(5);
            for (int ix = 0; ix < hidden; ix++) {
                Card card = pile.cards[ix];
                card.setTarget2(vx, posY);
                if (s5) {
                    card.state = 7;
                } else {
                    if (card.state == 7) {
                        card.state = 1;
                        card.setTarget(card.targetX2, card.targetY2);
                    }
                }
            }

            boolean s6 = host.piles[2].items[0].containsState(6);
            for (int ix = hidden; ix < pile.cardCount; ix++) {
                Card card = pile.cards[ix];
                card.setTarget2(vx, posY);
                if (s6) card.setTarget(card.targetX2, card.targetY2);
                vx += 14;
            }
        }
    }

    final void onShow() {
        if (acceptFilter != null) {
            toggleHold(items[0].peek());
            if (items[0].cardCount == 0 && !moveToEntry(2, -1, false)) {
                moveToEntry(5, -1, false);
            }
        } else {
            this.activateCurrent();
        }
    }
}
