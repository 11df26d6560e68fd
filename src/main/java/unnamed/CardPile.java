/*
 * A fixed-capacity stack of up to 52 cards that the game's groups use both as real piles and as
 * scratch lists. Cards are added and removed at the top (the highest index), and the array order
 * is the drawing and stacking order. Besides plain stack operations it deals cards into other
 * groups' piles, finds cards by their position field or by rank and suit, and lays out a column so
 * it fits above a given Y. The rule checks test whether the pile forms an ordered face-up run.
 */
package unnamed;

/**
 * A pile of cards.
 */
final class CardPile {
    /**
     * Holds at most 52 cards; push does no bounds check, so a 53rd card throws
     * ArrayIndexOutOfBoundsException.
     */
    Card[] cards;
    int cardCount;
    int originX;
    int originY;
    /**
     * Read cursor for pushFrom, which deals from here and advances it, so successive calls hand
     * out consecutive cards without removing them.
     */
    int nextSlot;

    CardPile() {
        cards = new Card[52];
        cardCount = 0;
    }

    /**
     * Cards are drawn in array order, so a later card on the same layer paints over an earlier
     * one.
     */
    final void drawLayer(int layer) {
        for (int i = 0; i < cardCount; i++) {
            Card card;
            if ((card = cards[i]).layer == layer) {
                card.draw();
            }
        }
    }

    final void push(Card card) {
        cards[cardCount++] = card;
    }

    /**
     * The pile must not be empty; cardCount would go negative and the access would throw.
     */
    final Card pop() {
        return cards[--cardCount];
    }

    /**
     * Shifts the cards above the removed one down by one so order is kept; the cards' index fields
     * are not rewritten here.
     */
    final void remove(Card card) {
        int i;
        for (i = 0; i < cardCount; i++) {
            if (cards[i] == card) {
                break;
            }
        }

        for (; i < cardCount - 1; i++) {
            cards[i] = cards[i + 1];
        }

        cardCount--;
    }

    /**
     * Pops from the top and pushes onto slot 0 of the target group, so order reverses: with A, B,
     * C (C on top) the target receives C, B, A and ends with A on top.
     */
    final void transferAllTo(int pile) {
        CardPile target = CardGame.level.piles[pile].items[0];
        int total = cardCount;
        for (int i = 0; i < total; i++) {
            Card card;
            (card = pop()).pileIndex = pile;
            card.slotIndex = 0;
            target.push(card);
        }
    }

    final Card peek() {
        return cards[cardCount - 1];
    }

    /**
     * Matches on the card's position field, not its array index; returns the first match, or null
     * when none has that position.
     */
    final Card findBySlot(int slot) {
        Card card = null;
        for (int j = 0; j < cardCount; j++) {
            if (cards[j].position == slot) {
                card = cards[j];
                break;
            }
        }
        return card;
    }

    /**
     * Walks down from the top past locked cards; returns null when the pile is empty or every card
     * is locked.
     */
    final Card findTopUnlocked() {
        int i;
        for (i = cardCount - 1; i >= 0 && cards[i].locked; i--) {
        }
        if (i == -1) {
            return null;
        } else {
            return cards[i];
        }
    }

    final boolean isNotEmpty() {
        if (cardCount != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns the top count cards face up; count must not exceed cardCount, or the start index goes
     * negative.
     */
    final void faceUpLast(int count) {
        for (int j = cardCount - count; j < cardCount; j++) {
            cards[j].state = 1;
        }
    }

    /**
     * Returns cardCount when nothing matches. Since && binds tighter than ||, a card of the right
     * rank and suit is still skipped when ignorePinned is set and the card is pinned.
     */
    final int indexOfCard(int rank, int suit, boolean ignorePinned) {
        int i;
        Card card;
        for (i = 0; i < cardCount
                && ((card = cards[i]).rank != rank || card.suit != suit || ignorePinned
                        && card.pinned); i++) {
        }
        return i;
    }

    /**
     * Also rewrites both cards' index fields so each card's index keeps matching its array slot.
     */
    final void swap(int i, int j) {
        Card card = cards[i];
        cards[i] = cards[j];
        cards[j] = card;
        cards[i].index = i;
        cards[j].index = j;
    }

    /**
     * Copies count cards starting at nextSlot into the given group's slot, tagging each with its
     * new pile and slot; this pile's cardCount is unchanged.
     */
    final void pushFrom(int pile, int slot, int count) {
        CardPile target = CardGame.level.piles[pile].items[slot];
        for (int i = 0; i < count; i++) {
            Card card;
            (card = cards[nextSlot]).pileIndex = pile;
            card.slotIndex = slot;
            target.push(card);
            nextSlot++;
        }

    }

    /**
     * Setting target equal to the position places the cards at once with no travel; the array
     * entries stay but the pile is emptied by zeroing the count.
     */
    final void resetCards(int x, int y) {
        for (int i = 0; i < cardCount; i++) {
            Card card = cards[i];
            card.x = x;
            card.targetX = x;
            card.y = y;
            card.targetY = y;
            card.locked = false;
        }

        cardCount = 0;
    }

    final boolean containsState(int state) {
        for (int i = 0; i < cardCount; i++) {
            if (cards[i].state == state) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pushes matching cards onto target in bottom-to-top order; they stay in this pile too, so
     * both piles share the same Card objects.
     */
    final void collectState(int state, CardPile target, boolean skipLocked) {
        for (int i = 0; i < cardCount; i++) {
            Card card = cards[i];
            if ((!skipLocked || !card.locked) && card.state == state) {
                target.push(card);
            }
        }

    }

    final void setState(int state) {
        for (int i = 0; i < cardCount; i++) {
            cards[i].state = state;
        }

    }

    final void setBaseSpeed(int speed) {
        for (int i = 0; i < cardCount; i++) {
            cards[i].baseSpeed = speed;
        }

    }

    /**
     * Compresses the column when its top unlocked card would reach past y. Face-down cards take 3
     * pixels each, then face-up cards 10 each; only as many face-up cards as fit stay open and the
     * rest are stacked at one Y as squeezed edges.
     */
    final void layoutStack(int y) {
        for (int i = 0; i < cardCount; i++) {
            cards[i].squeezed = false;
        }

        Card card;
        if ((card = findTopUnlocked()) == null) {
            return;
        }
        // The column already fits, so the squeezed flags just cleared are the whole layout.
        if (card.homeY + 43 <= y) {
            return;
        }

        CardPile faceDownCards = new CardPile();
        collectState(0, faceDownCards, false);
        CardPile faceUpCards = new CardPile();
        collectState(1, faceUpCards, true);
        int nextY = originY + faceDownCards.cardCount * 3;
        int visible;
        // Example: originY 100 with two face-down cards gives nextY 106; for y 200, (200 - 106 -
        // 48) / 10 + 1 = 5 visible face-up cards. Integer division truncates toward zero, so the
        // clamp only acts when the quotient is below -1.
        if ((visible = (((y - nextY) - 43) - 5) / 10 + 1) < 0) {
            visible = 0;
        }
        // With eight face-up cards and five visible, three are squeezed at Y 106 and the rest get
        // 110, 120, 130, 140, 150; if hidden is not positive the first loop does nothing.
        int hidden = faceUpCards.cardCount - visible;
        int n;
        for (n = 0; n < hidden; n++) {
            Card hiddenCard;
            (hiddenCard = faceUpCards.cards[n]).homeY = nextY;
            hiddenCard.squeezed = true;
        }

        nextY += 4;
        for (; n < faceUpCards.cardCount; n++) {
            faceUpCards.cards[n].homeY = nextY;
            nextY += 10;
        }

    }

    /**
     * True only for exactly 13 face-up cards of one suit whose ranks run 0 to 12 from the bottom,
     * or 12 down to 0 when kingFirst is set.
     */
    final boolean isCompleteSuite(boolean kingFirst) {
        if (cardCount != 13) {
            return false;
        }
        int firstSuit = cards[0].suit;

        for (int i = 0; i < cardCount; i++) {
            Card card;
            if ((card = cards[i]).state != 1) {
                return false;
            }
            if (card.suit != firstSuit) {
                return false;
            }

            int expectedRank = kingFirst ? 12 - i : i;

            if (card.rank != expectedRank) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads cards[0], so the pile must not be empty. Ranks must fall strictly from bottom to top
     * and every card must be face up; gaps in rank and suits are not checked.
     */
    final boolean isRunDescending() {
        Card card;
        if ((card = cards[0]).state != 1) {
            return false;
        }

        for (int i = 1; i < cardCount; i++) {
            Card previous = cards[i - 1];
            if ((card = cards[i]).state != 1) {
                return false;
            }
            if (card.rank >= previous.rank) {
                return false;
            }
        }

        return true;
    }

}
