/*
 * Sets up a group of tableau piles from a token stream, deals their opening cards and lays them
 * out. onLoad reads each pile's card count and face-up count, an optional stacked flag and pick
 * and place rules, then sizes the view from the last pile. onStart deals and turns cards, then
 * calls onUnload to place every card under the one before it. The input hooks (onShow, onReset,
 * onClose) act on the host's selected row and selection, and broadcastStep follows host pile 7 in
 * game type 11.
 */
package unnamed;

/**
 * Tableau piles
 */
final class BasePile extends FocusGroup {
    
    /** up to 13 piles */
    private int cardCounts[] = new int[13];
    /** up to 13 piles */
    private int faceUpCounts[] = new int[13];
    private boolean stacked;
    
    BasePile() {
        super(4);
        new PackedString("Tableau");
        
        enabled = true;
    }
    
    final void onLoad(Tokenizer tokenizer) {
        
        // The tokens must come in this order: brace, layout, keys, pile count, all card counts,
        // all face-up counts, stacked flag, then PICKRULE before PLACERULE, each rule optional.
        // The pile count must not exceed 13, the size of both count arrays.
        tokenizer.match(new PackedString("{"));
        this.readLayout(tokenizer);
        this.readKeys(tokenizer);
        this.itemCount = tokenizer.readInt();
        for (int i = 0; i < this.itemCount; ++i) {
            this.cardCounts[i] = tokenizer.readInt();
        }
        for (int i = 0; i < this.itemCount; ++i) {
            this.faceUpCounts[i] = tokenizer.readInt();
        }
        this.stacked = tokenizer.readBoolean();
        {
            if (tokenizer.match(new PackedString("PICKRULE"))) {
                this.acceptFilter = new RuleSet();
                this.acceptFilter.parse(tokenizer);
            }
            
            if (tokenizer.match(new PackedString("PLACERULE"))) {
                this.enterFilter = new RuleSet();
                this.enterFilter.parse(tokenizer);
            }
        }
        tokenizer.match(new PackedString("}"));
        this.items = new CardPile[this.itemCount];
        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i] = new CardPile();
        }
        
        final int pile = this.itemCount - 1;
        // Height comes from the last pile only: 3 units per card not face up, 10 per face-up card
        // after the first, plus 43; a last pile of 7 cards with 1 face up gives 6*3 + 0*10 + 43 =
        // 61.
        this.viewHeight = (this.cardCounts[pile] - this.faceUpCounts[pile]) * 3 + (this.faceUpCounts[pile] - 1) * 10 + 43;
        // Width is 28 per pile plus one CardGame.pileGap between each pair of neighbouring piles.
        this.adjustPosition(this.itemCount * 28 + (this.itemCount - 1) * CardGame.pileGap, this.viewHeight);
    }
    
    final void onStart() {
        for (int i = 0; i < this.itemCount; ++i) {
            this.host.cards.pushFrom(this.type, i, this.cardCounts[i]);
        }
        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i].faceUpLast(this.faceUpCounts[i]);
        }
        // Dealing only fills the piles, so the cards are placed here.
        this.onUnload();
    }

    final void onUnload() {
        int x = this.posX;
        // for each pile
        for (int p = 0; p < this.itemCount; ++p) {
            final CardPile pile;
            int y;
            
            (pile = this.items[p]).originX = x;
            pile.originY = y = this.posY;
            
            // for each card
            for (int c = 0; c < pile.cardCount; ++c) {
                final Card current;
                
                // position current card under the last placed
                (current = pile.cards[c]).setHome(x, y);
                // Cards in state 0 step down 3 units and others 10, the same steps used for
                // viewHeight; game type 9 with host messages uses 2 for the first eight cards.
                y += current.state == 0 ? 3 : this.host.hasMessages() && this.host.gameType == 9 && c < 8 ? 2 : 10;
            }
            x += 28 + CardGame.pileGap;
        }
    }

    final void broadcastStep(int bottomY) {
        
        if (this.host.gameType != 11) {
            super.broadcastStep(bottomY);
        }
        else {
            // In game type 11 each pile lines up with the pile at the same index in host pile 7.
            // Where that pile yields no state-1 cards, or has no pile at this index, the stack is
            // laid out to bottomY instead.
            final FocusGroup source = this.host.piles[7];

            for (int p = 0; p < this.itemCount; ++p) {
                CardPile pile = new CardPile();
                if (p < source.itemCount) {
                    source.items[p].collectState(1, pile, true);
                }
                this.items[p].layoutStack(pile.cardCount == 0 ? bottomY : source.posY);
            }
        }
    }

    final void onShow() {
        final Card card;
        
        // Only acts when the top card of the selected row is in state 1. A stacked group toggles
        // its hold and moves the selection to the next selectable row if findSelectable finds one.
        if ((card = this.items[this.host.selRow].peek()).state == 1) {
            if (this.stacked) {
                this.toggleHold(card);
                
                final int selected;
                if ((selected = this.findSelectable(this.host.selRow, false)) != -1) {
                    this.host.selRow = selected;
                }
            }
            else {
                this.activateCurrent();
            }
        }
    }
    
    final void onReset() {
        this.activateCurrent();
    }
    
    final void onClose() {
        if (this.stacked) {
            return;
        }
        
        // Remembers the selection size so the cards activateCurrent adds below can be queued,
        // unlocked and then removed again by cutting the count back to this value.
        final int last = this.host.selection.cardCount;
        
        while (this.activateCurrent()) ;
        
        for (int i = last; i < this.host.selection.cardCount; ++i) {
            final Card card = this.host.selection.cards[i];
            this.host.queueActionWith(2, 1);
            card.locked = false;
        }
        
        this.host.selection.cardCount = last;
    }
}
