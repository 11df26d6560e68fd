package unnamed;

/**
 * Tableau piles
 */
final class BasePile extends FocusGroup {
    
    /** up to 13 piles */
    private int spanA[] = new int[13];
    /** up to 13 piles */
    private int spanB[] = new int[13];
    private boolean stacked;
    
    BasePile() {
        super(4);
        new PackedString("Tableau");
        
        enabled = true;
    }
    
    final void onLoad(Tokenizer state) {
        
        state.match(new PackedString("{"));
        this.readLayout(state);
        this.readKeys(state);
        this.itemCount = state.readInt();
        for (int i = 0; i < this.itemCount; ++i) {
            this.spanA[i] = state.readInt();
        }
        for (int i = 0; i < this.itemCount; ++i) {
            this.spanB[i] = state.readInt();
        }
        this.stacked = state.readBoolean();
        {
            if (state.match(new PackedString("PICKRULE"))) {
                this.acceptFilter = new RuleSet();
                this.acceptFilter.parse(state);
            }
            
            if (state.match(new PackedString("PLACERULE"))) {
                this.enterFilter = new RuleSet();
                this.enterFilter.parse(state);
            }
        }
        state.match(new PackedString("}"));
        this.items = new CardPile[this.itemCount];
        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i] = new CardPile();
        }
        
        final int pile = this.itemCount - 1;
        this.viewHeight = (this.spanA[pile] - this.spanB[pile]) * 3 + (this.spanB[pile] - 1) * 10 + 43;
        this.adjustPosition(this.itemCount * 28 + (this.itemCount - 1) * CardGame.spareInt, this.viewHeight);
    }
    
    final void onStart() {
        for (int i = 0; i < this.itemCount; ++i) {
            this.host.cards.pushFrom(this.type, i, this.spanA[i]);
        }
        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i].faceUpLast(this.spanB[i]);
        }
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
                y += current.state == 0 ? 3 : this.host.hasMessages() && this.host.gameType == 9 && c < 8 ? 2 : 10;
            }
            x += 28 + CardGame.spareInt;
        }
    }

    final void broadcastStep(int arcCos) {
        
        if (this.host.gameType != 11) {
            super.broadcastStep(arcCos);
        }
        else {
            final FocusGroup source = this.host.piles[7];

            for (int p = 0; p < this.itemCount; ++p) {
                CardPile pile = new CardPile();
                if (p < source.itemCount) {
                    source.items[p].collectState(1, pile, true);
                }
                this.items[p].layoutStack(pile.cardCount == 0 ? arcCos : source.posY);
            }
        }
    }

    final void onShow() {
        final Card card;
        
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
        
        final int last = this.host.selection.cardCount;
        
        while (this.activateCurrent()) ;
        
        for (int card = last; card < this.host.selection.cardCount; ++card) {
            final Card data = this.host.selection.cards[card];
            this.host.queueActionWith(2, 1);
            data.locked = false;
        }
        
        this.host.selection.cardCount = last;
    }
}
