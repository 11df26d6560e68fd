/*
 * Runs a group of six piles, each dealt four face-up cards from the host's cards at start.
 * onUnload lays the piles out as columns 28 pixels plus the pile gap apart, fanning face-down
 * cards 3 pixels and face-up cards 10 pixels. Activation just activates the current pile, and
 * hiding moves focus to a key target for group 4, or else to group 0.
 */
package unnamed;

final class DozenGame extends FocusGroup {

    DozenGame() {
        super(7);
        // the group's label; built but not kept
        new PackedString("Dozen");
        enabled = true;
    }

    final void onLoad(Tokenizer tokenizer) {
        tokenizer.match(new PackedString("{"));
        readLayout(tokenizer);
        readKeys(tokenizer);
        if (tokenizer.match(new PackedString("PICKRULE"))) {
            acceptFilter = new RuleSet();
            acceptFilter.parse(tokenizer);
        }
        if (tokenizer.match(new PackedString("PLACERULE"))) {
            enterFilter = new RuleSet();
            enterFilter.parse(tokenizer);
        }
        tokenizer.match(new PackedString("}"));
        itemCount = 6;
        items = new CardPile[itemCount];
        for (int i = 0; i < itemCount; i++)
            items[i] = new CardPile();
        // Six columns of 28 pixels plus six gaps.
        adjustPosition(168 + 6 * CardGame.pileGap, 0);
    }

    final void onStart() {
        for (int i = 0; i < itemCount; i++)
            host.cards.pushFrom(type, i, 4);
        for (int j = 0; j < itemCount; j++)
            items[j].faceUpLast(4);
        onUnload();
    }

    final void onUnload() {
        int x = posX;
        for (int p = 0; p < itemCount; p++) {
            int y = posY;
            CardPile cardpile;
            (cardpile = items[p]).originX = x;
            cardpile.originY = y;
            for (int c = 0; c < cardpile.cardCount; c++) {
                Card card;
                (card = cardpile.cards[c]).setHome(x, y);
                // The Y step follows each card's state at layout time, so onUnload must run again
                // after cards flip.
                if (card.state == 0)
                    y += 3;
                else
                    y += 10;
            }

            x += 28 + CardGame.pileGap;
        }
    }

    final void onHide() {
        Hint hint;
        (hint = new Hint()).firstTarget = 4;
        if (moveToKeyTarget(hint, true))
            return;
        moveToEntry(0, -1, false);
    }

    final void onShow() {
        activateCurrent();
    }

}
