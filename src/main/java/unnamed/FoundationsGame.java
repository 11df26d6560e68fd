/*
 * Runs the foundation piles, which are laid out in one row with the pile gap between them. onLoad
 * reads the pile count, a locked flag and a number of starting cards. In game type 7, onStart
 * moves the top starting card to the pile of its suit and keeps it as pendingCard. With exactly
 * four piles, trySelect sends a card to the pile of its suit and onFocusLost draws indexed slots.
 */
package unnamed;

final class FoundationsGame extends FocusGroup {

    private int initialCards;
    /**
     * In game type 7 this is the card moved to its suit's pile at start; RuleSet condition 0x1000
     * compares a pile's bottom rank against it.
     */
    Card pendingCard;

    FoundationsGame() {
        super(0);
        // the group's label; built but not kept
        new PackedString("Foundations");
        enabled = true;
    }

    final void onLoad(Tokenizer tokenizer) {
        tokenizer.match(new PackedString("{"));
        readLayout(tokenizer);
        readKeys(tokenizer);
        itemCount = tokenizer.readInt();
        locked = tokenizer.readBoolean();
        initialCards = tokenizer.readInt();
        if (tokenizer.match(new PackedString("PLACERULE"))) {
            enterFilter = new RuleSet();
            enterFilter.parse(tokenizer);
        }
        tokenizer.match(new PackedString("}"));
        items = new CardPile[itemCount];
        for (int i = 0; i < itemCount; i++) {
            items[i] = new CardPile();
        }

        // Width is itemCount cards of 28 pixels plus the gaps between them, e.g. 4 piles with gap
        // 2 give 4 * 28 + 3 * 2 = 118.
        viewWidth = 0;
        for (int i = 0; i < itemCount - 1; i++) {
            viewWidth += 28 + CardGame.pileGap;
        }

        viewWidth += 28;
        adjustPosition(viewWidth + 3, 43);
    }

    final void onStart() {
        if (initialCards != 0) {
            host.cards.pushFrom(type, 0, initialCards);
            items[0].faceUpLast(initialCards);
            onUnload();
        }
        if (host.gameType == 7) {
            // Needs at least one card in slot 0, and the suit is used as a pile index, so it must
            // be below itemCount.
            pendingCard = items[0].pop();
            items[pendingCard.suit].push(pendingCard);
        }
    }

    final void onFocusLost() {
        int x = posX;
        for (int i = 0; i < itemCount; i++) {
            if (itemCount == 4) {
                CardGame.drawIndexedSlot(i, x, posY);
            } else {
                CardGame.drawSlot(x, posY);
            }
            x += 28 + CardGame.pileGap;
        }
    }

    final void onUnload() {
        int x = posX;
        for (int i = 0; i < itemCount; i++) {
            CardPile cardpile;
            (cardpile = items[i]).originX = x;
            cardpile.originY = posY;
            for (int j = 0; j < cardpile.cardCount; j++) {
                cardpile.cards[j].setHome(x, posY);
            }

            x += 28 + CardGame.pileGap;
        }
    }

    /**
     * With four piles the chosen index is replaced by the suit of the held selection's top card,
     * so the move always targets that suit's pile.
     */
    final boolean trySelect(int index) {
        pendingIndex = index;
        if (itemCount == 4) {
            pendingIndex = host.selection.peek().suit;
        }
        return true;
    }

    /**
     * Focus cannot leave while cards are held.
     */
    final boolean moveFocus(int step, boolean wrap) {
        if (host.hasHeldCards()) {
            return false;
        } else {
            return super.moveFocus(step, wrap);
        }
    }

    final void onShow() {
        if (locked) {
            return;
        } else {
            activateCurrent();
            return;
        }
    }

    /**
     * Tries a key target in group 4 first and then in group 7; if neither works, focus stays.
     */
    final void onReset() {
        Hint hint;
        (hint = new Hint()).firstTarget = 4;
        if (moveToKeyTarget(hint, true)) {
            return;
        }
        hint.firstTarget = 7;
        if (moveToKeyTarget(hint, true)) {
            return;
        } else {
            return;
        }
    }

}
