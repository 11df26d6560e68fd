/*
 * Runs a seven-row pyramid where row r holds up to r + 1 cards, each keyed by its position field.
 * onStart deals either a full pyramid or, with wrapAround, a shortened layout, and onUnload
 * centres each row so that it starts 14 pixels further left than the row above. moveFocus walks
 * across columns, choosing the lowest card in a column that the checked card below does not cover,
 * and it stores the choice in the host's selRow and selCol. onShow holds or drops the selected
 * card and moves on when its slot has emptied.
 */
package unnamed;

final class PyramidGame extends FocusGroup {

    boolean wrapAround;

    PyramidGame() {
        super(5);
        // the group's label; built but not kept
        new PackedString("Pyramid");
    }

    /**
     * x and y are the fallback when no card occupies the slot. Otherwise the card's home is taken
     * in 8.8 fixed point, and for a raised card (state 2, placed at +1, -2) it subtracts 256 and
     * adds 512, giving back the unraised spot.
     */
    final void setScrollTarget(int pile, int slot, int x, int y) {
        scrollX = x;
        scrollY = y;
        Card card;
        if ((card = items[pile].findBySlot(slot)) == null)
            return;
        scrollX = card.homeX << 8;
        scrollY = card.homeY << 8;
        if (card.state == 2) {
            scrollX -= 256;
            scrollY -= -512;
        }
    }

    final void onLoad(Tokenizer tokenizer) {
        tokenizer.match(new PackedString("{"));
        readLayout(tokenizer);
        readKeys(tokenizer);
        wrapAround = tokenizer.readBoolean();
        if (tokenizer.match(new PackedString("PICKRULE"))) {
            acceptFilter = new RuleSet();
            acceptFilter.parse(tokenizer);
        }
        tokenizer.match(new PackedString("}"));
        itemCount = 7;
        items = new CardPile[itemCount];
        for (int i = 0; i < itemCount; i++)
            items[i] = new CardPile();
        // 7 columns of 28 pixels by 6 row steps of 14 plus 43, i.e. 196 by 127.
        adjustPosition(28 * itemCount, 14 * (itemCount - 1) + 43);
    }

    final void onStart() {
        // With wrapAround, rows 0 and 1 stay empty, row 2 gets cards at positions 0 and 2, and
        // rows 3 to 6 are full; only the bottom row's 7 cards are turned up.
        if (wrapAround) {
            for (int row = 0; row < itemCount; row++) {
                if (row == 0 || row == 1)
                    continue;
                if (row == 2) {
                    host.cards.pushFrom(type, row, 2);
                    items[row].cards[0].position = 0;
                    items[row].cards[1].position = 2;
                    continue;
                }
                int count = row + 1;
                host.cards.pushFrom(type, row, count);
                for (int slot = 0; slot < count; slot++)
                    items[row].cards[slot].position = slot;

            }

            items[itemCount - 1].faceUpLast(itemCount);
        } else {
            for (int row = 0; row < itemCount; row++) {
                int count = row + 1;
                host.cards.pushFrom(type, row, count);
                items[row].faceUpLast(count);
                for (int slot = 0; slot < count; slot++)
                    items[row].cards[slot].position = slot;

            }
        }
        onUnload();
    }

    final void onUnload() {
        // Row r starts 14 * r pixels left of the centred apex, and its cards are 28 apart, so each
        // card sits midway under two cards of the row above.
        int left = posX + (viewWidth - 28) / 2;
        int y = posY;
        int shift = 0;
        for (int row = 0; row < itemCount; row++) {
            CardPile cardpile;
            (cardpile = items[row]).originX = posX;
            cardpile.originY = posY;
            int x = left - shift;
            int count = row + 1;
            for (int slot = 0; slot < count; slot++) {
                Card card;
                if ((card = cardpile.findBySlot(slot)) != null)
                    if (card.state == 2)
                        card.setHome(x + 1, y - 2);
                    else
                        card.setHome(x, y);
                // x advances even when a slot is empty, so the remaining cards keep their columns.
                x += 28;
            }

            y += 14;
            shift += 14;
        }
    }

    /**
     * Ignores both arguments and picks the lowest non-empty row, setting selCol to the position of
     * that row's first card; returns -1 when all rows are empty.
     */
    final int findSelectable(int start, boolean reverse) {
        for (int row = itemCount - 1; row >= 0; row--)
            if (items[row].isNotEmpty()) {
                host.selCol = items[row].cards[0].position;
                return row;
            }
        return -1;
    }

    final boolean moveFocus(int step, boolean wrap) {
        int start;
        int col = start = host.selCol;
        do {
            // Columns wrap within 0 to itemCount - 1, and the step is taken before checking, so
            // the start column is tried last.
            if ((col += step) < 0)
                col = itemCount - 1;
            if (col == itemCount)
                col = 0;
            for (int row = itemCount - 1; row >= 0; row--)
                if (items[row].findBySlot(col) != null && (row == itemCount - 1 || items[row + 1].findBySlot(col + 1) == null)) {
                    host.selRow = row;
                    host.selCol = col;
                    return true;
                }

        } while (col != start);
        return false;
    }

    final void onShow() {
        CardPile cardpile;
        // The card at the selection is held or dropped; in wrapAround mode action 12 is queued
        // when toggleHold returns true.
        if (toggleHold((cardpile = items[host.selRow]).findBySlot(host.selCol)))
            if (wrapAround)
                host.queueAction(12);
        // If that slot is now empty, focus moves to the next selectable column on the right.
        if (cardpile.findBySlot(host.selCol) == null)
            moveFocus(1, false);
    }

}
