package unnamed;

final class PyramidGame extends FocusGroup {

    boolean wrapAround;

    PyramidGame() {
        super(5);
        // the group's label; built but not kept
        new PackedString("Pyramid");
    }

    final void setScrollTarget(int pile, int slot, int x, int y) {
        scrollX = x;
        scrollY = y;
        Card card;
        if ((card = items[pile].findBySlot(slot)) == null)
            return;
        scrollX = card.targetX2 << 8;
        scrollY = card.targetY2 << 8;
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
        adjustPosition(28 * itemCount, 14 * (itemCount - 1) + 43);
    }

    final void onStart() {
        if (wrapAround) {
            for (int i = 0; i < itemCount; i++) {
                if (i == 0 || i == 1)
                    continue;
                if (i == 2) {
                    host.cards.pushFrom(type, i, 2);
                    items[i].cards[0].position = 0;
                    items[i].cards[1].position = 2;
                    continue;
                }
                int j = i + 1;
                host.cards.pushFrom(type, i, j);
                for (int k = 0; k < j; k++)
                    items[i].cards[k].position = k;

            }

            items[itemCount - 1].faceUpLast(itemCount);
        } else {
            for (int l = 0; l < itemCount; l++) {
                int count = l + 1;
                host.cards.pushFrom(type, l, count);
                items[l].faceUpLast(count);
                for (int k = 0; k < count; k++)
                    items[l].cards[k].position = k;

            }
        }
        onUnload();
    }

    final void onUnload() {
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
                        card.setTarget2(x + 1, y - 2);
                    else
                        card.setTarget2(x, y);
                x += 28;
            }

            y += 14;
            shift += 14;
        }
    }

    final int findSelectable(int i, boolean flag) {
        for (int j = itemCount - 1; j >= 0; j--)
            if (items[j].isNotEmpty()) {
                host.selCol = items[j].cards[0].position;
                return j;
            }
        return -1;
    }

    final boolean moveFocus(int i, boolean flag) {
        int j;
        int k = j = host.selCol;
        do {
            if ((k += i) < 0)
                k = itemCount - 1;
            if (k == itemCount)
                k = 0;
            for (int l = itemCount - 1; l >= 0; l--)
                if (items[l].findBySlot(k) != null && (l == itemCount - 1 || items[l + 1].findBySlot(k + 1) == null)) {
                    host.selRow = l;
                    host.selCol = k;
                    return true;
                }

        } while (k != j);
        return false;
    }

    final void onShow() {
        CardPile cardpile;
        if (toggleHold((cardpile = items[host.selRow]).findBySlot(host.selCol)))
            if (wrapAround)
                host.queueAction(12);
        if (cardpile.findBySlot(host.selCol) == null)
            moveFocus(1, false);
    }

}
