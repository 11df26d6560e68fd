package unnamed;

// ---------------------------------------------------------------------------
// Card selection zone: holds a set of sub-piles organized by a layout mode.
// Subclasses customize navigation and confirm behavior.
// ---------------------------------------------------------------------------
class FocusGroup {

    /** Group types that navigate freely in game type 11 */
    static final int KIND_TABLEAU = 4;
    static final int KIND_DOZEN   = 7;

    Solitaire host;                // reference to the game state

    int anchorX;                   // horizontal alignment flags
    private int anchorY;           // vertical alignment flags
    int posX, posY;                // explicit coordinates
    int viewWidth, viewHeight;     // resolved width/height

    int type;                      // type ordinal identifying the kind
    CardPile[] items;              // sub-piles belonging to this group
    int itemCount;                 // count of sub-piles

    /**
     * Fixed at 8 entries and never grown. A KEYS block with a ninth entry overflows the array.
     */
    Hint[] entries = new Hint[8];          // key navigation entries
    int    entryCount;                     // count of key entries

    boolean enabled;               // returned by trySelect()

    boolean locked;                // cards cannot be picked up from here

    RuleSet acceptFilter;          // rule checked when picking up cards
    RuleSet enterFilter;           // rule checked when placing cards

    int pendingIndex;              // silent index written by trySelect()

    int scrollX, scrollY;          // target computed by setScrollTarget()

    /** Constructor: creates a group of the given type with empty items */
    FocusGroup(int kind) {
        this.itemCount = 0;
        this.items = null;
        this.type = kind;
        this.entryCount = 0;
        this.enabled = false;
        this.locked = false;
        this.enterFilter = null;
        this.acceptFilter = null;
    }

    void onLoad(Tokenizer reader) {}

    void onStart() {}

    void onUnload() {}

    /**
     * Reads in this order: x anchor name, x offset, y anchor name, y offset. The names resolve
     * through table 3 to the flag values that adjustPosition tests.
     */
    final void readLayout(Tokenizer reader) {
        PackedString xName = reader.readIdentifier();
        this.posX = reader.readInt();
        PackedString yName = reader.readIdentifier();
        this.posY = reader.readInt();

        this.anchorX = CardGame.lookupString(xName, 3);
        this.anchorY = CardGame.lookupString(yName, 3);
    }

    final void adjustPosition(int width, int height) {
        // posX and posY are offsets from the anchor and are added to here, so call this once per
        // layout. Example: screen width 240, view width 100, centered adds (240 - 100) >> 1 = 70.
        if (this.anchorX == 64) { // centered horizontally
            this.posX += (CardGame.width - width) >> 1;
        } else if (this.anchorX == 32) { // right aligned
            this.posX += CardGame.width - width;
        }

        if (this.anchorY == 512) { // centered vertically
            this.posY += (CardGame.height - height) >> 1;
        } else if (this.anchorY == 256) { // bottom aligned
            this.posY += CardGame.height - height;
        }

        this.viewWidth = width;
        this.viewHeight = height;
    }

    /** Reads the block between KEYS_BEGIN and KEYS_END into the key entries */
    final void readKeys(Tokenizer reader) {
        reader.match(new PackedString("KEYS_BEGIN"));
        // Each entry holds a key and a type, then up to three optional target groups. A target
        // that is left out keeps the value Hint starts with.
        while (!reader.match(new PackedString("KEYS_END"))) {
            Hint hint = new Hint();
            hint.key = CardGame.lookupString(reader.readIdentifier(), 1); // key
            hint.kind = CardGame.lookupString(reader.readIdentifier(), 2); // type
            if (!reader.isBlankAhead()) {
                hint.firstTarget = CardGame.lookupString(reader.readIdentifier(), 0); // first target group
            }

            if (!reader.isBlankAhead()) {
                hint.secondTarget = CardGame.lookupString(reader.readIdentifier(), 0); // second target group
            }

            if (!reader.isBlankAhead()) {
                hint.thirdTarget = CardGame.lookupString(reader.readIdentifier(), 0); // third target group
            }
            this.entries[this.entryCount++] = hint;
        }
    }

    void onShow() {}

    /** True when every sub-pile is empty */
    final boolean allItemsDisabled() {
        for (int i = 0; i < this.itemCount; i++) {
            if (this.items[i].isNotEmpty()) {
                return false;
            }
        }
        return true;
    }

    void onFocusLost() {}

    /** Passes the value on to every sub-pile */
    void broadcastEvent(int kind) {
        for (int i = 0; i < this.itemCount; i++) {
            this.items[i].drawLayer(kind);
        }
    }

    /** Computes the scroll target for the given sub-pile */
    void setScrollTarget(int bottomIndex, int anchor, int baseX, int baseY) {
        // Results are positions shifted left by 8, i.e. times 256. Example: homeX 12 gives 3072.
        this.scrollX = baseX;
        this.scrollY = baseY;

        CardPile pile = this.items[bottomIndex];
        int topIdx;
        // Scans down from the top for the highest card that is not locked. -1 means the pile is
        // empty or every card is locked, and the view then falls back to the slot origin.
        for (topIdx = pile.cardCount - 1; topIdx >= 0; topIdx--) {
            if (!pile.cards[topIdx].locked) {
                break;
            }
        }
        if (topIdx == -1) { // empty -> point at the slot
            this.scrollX = pile.originX << 8;
            this.scrollY = pile.originY << 8;
        } else { // aim at the top unlocked card
            Card top = pile.cards[topIdx];
            this.scrollX = top.homeX << 8;
            this.scrollY = top.homeY << 8;
            // Held card (state 2): x moves one unit (256) lower. Subtracting -512 raises y by two
            // units.
            if (top.state == 2) { // held card: shift the view
                this.scrollX -= 256;
                this.scrollY -= -512;
            }
        }
    }

    /** Passes the step on to every sub-pile's layout */
    void broadcastStep(int step) {
        for (int i = 0; i < this.itemCount; i++) {
            this.items[i].layoutStack(step);
        }
    }

    /** Finds the first selectable sub-pile, starting from start */
    int findSelectable(int start, boolean reverse) {
        // Reverse ignores start and returns the last non-empty pile. Forward scans from start to
        // the end, then wraps from 0 up to start - 1. Returns -1 when every sub-pile is empty.
        if (reverse) {
            for (int i = this.itemCount - 1; i >= 0; i--) {
                if (this.items[i].isNotEmpty()) {
                    return i;
                }
            }
            return -1;
        }

        if (start == -1) {
            start = 0;
        }

        for (int i = start; i < this.itemCount; i++) {
            if (this.items[i].isNotEmpty()) {
                return i;
            }
        }

        for (int i = 0; i < start; i++) {
            if (this.items[i].isNotEmpty()) {
                return i;
            }
        }

        return -1;
    }

    void onClose() {}

    void onReset() {}

    void onHide() {}

    /** Tries to select this group silently; subclasses override */
    boolean trySelect(int index) {
        // The base version records the index for moveToEntry to read back from pendingIndex. It
        // succeeds only when enabled is set.
        this.pendingIndex = index;
        return this.enabled;
    }

    boolean canCancel() {
        return false;
    }

    /**
     * Points the host cursor (selPile, selRow) at group type. Every false return leaves the cursor
     * unchanged.
     */
    final boolean moveToEntry(int type, int start, boolean reverse) {
        if (type == -1) {
            return false;
        }

        // type indexes host.piles; a null group is refused.
        FocusGroup fg = this.host.piles[type];
        if (fg == null) {
            return false;
        }

        if (this.host.hasHeldCards()) { // pre-pick already active
            Card topCard = this.host.selection.cards[0];

            // Aiming at the group the held cards came from puts the cursor back on their own slot.
            if (topCard.pileIndex == fg.type) { // already on the target pile
                this.host.selPile = topCard.pileIndex;
                this.host.selRow = topCard.slotIndex;
                return true;
            }

            if (!fg.trySelect(start)) {
                return false;
            }

            int index = fg.pendingIndex; // resolved index from the row
            this.host.selPile = type;
            // A pendingIndex of -1 falls back to row 0.
            this.host.selRow = index == -1 ? 0 : index;
        } else { // pick-up phase
            if (fg.locked) {
                return false;
            }
            int index = fg.findSelectable(start, reverse);
            if (index == -1) {
                // With no non-empty sub-pile, only a group that allows cancel gets the cursor, on
                // row 0.
                if (!fg.canCancel()) {
                    return false;
                }
                index = 0;
            }

            this.host.selPile = type;
            this.host.selRow = index;
        }

        return true;
    }

    /** Moves the cursor one step inside this group, optionally wrapping */
    boolean moveFocus(int step, boolean wrap) {
        // Returns false when the cursor cannot move that way without wrapping. While holding, the
        // row is then clamped to the first or last row.
        boolean holding = this.host.hasHeldCards();

        if (this.host.gameType == 11 && (this.type == KIND_TABLEAU || this.type == KIND_DOZEN)) {
            holding = false; // these groups skip empty piles even while holding
        }

        if (holding) { // linear navigation while holding
            // While holding, every row is reachable, empty or not.
            this.host.selRow += step;
            if (this.host.selRow >= this.itemCount) {
                if (!wrap) {
                    this.host.selRow = this.itemCount - 1;
                    return false;
                }
                this.host.selRow = 0;
            }
            if (this.host.selRow < 0) {
                if (!wrap) {
                    this.host.selRow = 0;
                    return false;
                }
                this.host.selRow = this.itemCount - 1;
            }
            return true;
        }

        // Step through the sub-piles, skipping empty ones.
        int start = this.host.selRow;
        // With a step of ±1 the loop always ends. When wrapping, coming back to start counts as
        // found.
        int index = start;
        int found;

        while (true) {
            if ((index += step) < 0) {
                if (wrap) { // wrap to the last
                    index = this.itemCount - 1;
                } else {
                    found = -1;
                    break;
                }
            }

            if (index == this.itemCount) {
                if (wrap) { // wrap to the first
                    index = 0;
                } else {
                    found = -1;
                    break;
                }
            }

            if (this.items[index].isNotEmpty() || index == start) {
                found = index; // found a non-empty pile or returned to the same one
                break;
            }
        }

        if (found == -1) {
            return false; // nothing in that direction
        }

        this.host.selRow = found;
        return true;
    }

    /** Finds the nearest pile index in a source group by slot x-position */
    private int nearestItem(int targetIndex, int sourceType, boolean nonEmpty) {
        // Compares only the slot originX. Ties keep the lower index, and nonEmpty skips empty
        // sub-piles. Returns -1 when sourceType is -1 or nothing qualifies.
        if (sourceType == -1) {
            return -1;
        }

        FocusGroup group = this.host.piles[sourceType];
        int best = 999999; // infinity
        int bestIndex = -1;

        for (int i = 0; i < group.itemCount; i++) {
            if (nonEmpty && !group.items[i].isNotEmpty()) {
                continue;
            }

            int dist = group.items[i].originX - this.items[targetIndex].originX;
            if (dist < 0) {
                dist = -dist; // absolute distance
            }
            if (dist < best) {
                best = dist;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    /** Finds the nearest hint target by position across the registered types */
    final boolean moveToKeyTarget(Hint hint, boolean nonEmpty) {
        // Each of the hint's three targets is tried by really moving there and measuring the x
        // distance from the current slot. The cursor is then restored. The closest target wins,
        // and ties keep the earlier one.
        int bestDistance;
        int minDistance = 999999;
        int minType = -1;

        // Search every target registered for the key.
        for (int i = 0; i < 3; i++) {
            int targetType = -1;
            switch (i) {
                case 0: targetType = hint.firstTarget;
                    break;
                case 1: targetType = hint.secondTarget;
                    break;
                case 2: targetType = hint.thirdTarget;
                    break;
            }

            // Saved before each trial because a successful moveToEntry changes selPile and selRow.
            int originType = this.host.selPile;
            int originRow = this.host.selRow;
            int index;
            if ((index = nearestItem(originRow, targetType, nonEmpty)) != -1 && moveToEntry(targetType, index, false)) {
                // Record the nearest entry for this target.
                FocusGroup selectedGroup = this.host.piles[this.host.selPile];
                bestDistance = this.items[originRow].originX - selectedGroup.items[this.host.selRow].originX;
                if (bestDistance < 0) {
                    bestDistance = -bestDistance;
                }
                if (bestDistance < minDistance) {
                    minDistance = bestDistance;
                    minType = targetType;
                }
                this.host.selPile = originType; // restore the cursor position
                this.host.selRow = originRow;
            }
        }

        // No target was reachable, so the cursor stays where it was. The final lookup below uses
        // the restored selRow, i.e. the original row.
        if (minType == -1) {
            return false;
        }

        // Apply the final move to the winning entry.
        return moveToEntry(minType, nearestItem(this.host.selRow, minType, nonEmpty), false);
    }

    /** Pre-picks (moves to pending) whatever the cursor is on */
    final boolean activateCurrent() {
        // With cards held, only the slot the held run came from can be amended, using its topmost
        // unlocked card. Otherwise the top card of a non-empty pile is taken.
        CardPile selectedPile = this.items[this.host.selRow];
        Card card;

        if (this.host.hasHeldCards()) { // amend an existing pick
            Card heldTop = this.host.selection.cards[0];

            if (heldTop.pileIndex != this.host.selPile ||
                heldTop.slotIndex != this.host.selRow) {
                return false;
            }

            if ((card = selectedPile.findTopUnlocked()) == null) {
                return false;
            }
        } else { // fresh pick-up
            if (selectedPile.cardCount == 0) {
                return false; // empty pile: nothing to grab
            }
            card = selectedPile.peek();
        }

        if (card.state == 0) { // card is face-down
            return false;
        }

        // Apply the acceptance rule.
        CardPile draft = new CardPile();
        draft.push(card);
        if (this.acceptFilter != null && !this.acceptFilter.matches(draft, this.host.selection)) {
            return false;
        }

        this.host.grab(card); // pre-pick if acception is allowed
        return true;
    }

    /** Repeats a move action reps times between two pile slots */
    final void repeatAction(int reps, int targetType, int targetIndex, boolean silent) {
        // One undo record (kind 0) covers all reps moves. Silent runs record nothing and skip the
        // animation wait. The sound and markDirty run even when reps is 0.
        if (!silent) {
            this.host.pushUndo(0, reps, this.host.selPile, this.host.selRow, targetType, targetIndex);
        }

        for (int i = 0; i < reps; i++) {
            moveItem(targetType, targetIndex, silent);
        }

        CardGame.playSound(1);
        if (!silent) {
            this.host.setAnimWait();
        }
        this.host.markDirty();
    }

    /** Moves the top card of the current pile to another pile/slot */
    final void moveItem(int targetType, int targetIndex, boolean nonBlocking) {
        CardPile sourcePile = this.items[this.host.selRow];
        CardPile targetPile = this.host.piles[targetType].items[targetIndex];
        // Used without a null check, so the sub-pile under the cursor must hold a card.
        Card topCard = sourcePile.pop();

        if (this.host.selPile == targetType) { // same pile: animate into the slot
            if (!nonBlocking) {
                topCard.turnUp();
            } else {
                topCard.setSequence(1);
                topCard.state = 4;
            }
        } else {
            if (!nonBlocking) {
                topCard.turnUpWhileMoving();
            } else {
                topCard.turnDownWhileMoving();
            }
        }

        targetPile.push(topCard);
        // Other moves find a card's source pile through these two fields, so they must follow the
        // card.
        topCard.pileIndex = targetType;
        topCard.slotIndex = targetIndex;
    }

    final boolean toggleHold(Card card) {
        // A card in state 2 is taken back out of dragCards. Otherwise the run is offered to each
        // foundation slot of group 0 in order, and the first slot that acceptFilter accepts wins.
        if (card.state == 2) { // drop back into the pack
            CardGame.playSound(2);
            card.state = 1;
            this.host.dragCards.remove(card);
            this.host.setAnimWait();
            return true;
        }

        FocusGroup fg = this.host.piles[0]; // foundation pile
        card.state = 2;
        this.host.dragCards.push(card); // mark as held
        int slotIndex;

        // Find a foundation slot that accepts the held run.
        for (slotIndex = 0; slotIndex < fg.itemCount &&
             !this.acceptFilter.matches(this.host.dragCards, fg.items[slotIndex]); slotIndex++) {
        }

        // The card just added is taken off again, so dragCards is as before.
        if (slotIndex == fg.itemCount) { // none accepts it
            card.state = 1;
            this.host.dragCards.pop();
            return false;
        }

        // Cards move only when group 0's enterFilter passes. Otherwise the run stays held and true
        // is still returned.
        if (fg.enterFilter.matches(this.host.dragCards, null)) {
            int cardCount = this.host.dragCards.cardCount;
            Card firstCard = this.host.dragCards.cards[0];
            // For undo, a single card goes through queueMoveCards, while a run gets a kind-3
            // record with its first and last positions.
            if (cardCount == 1) { // single card: play the send animation
                this.host.queueMoveCards(0x0000 | slotIndex,
                        firstCard.pileIndex, firstCard.slotIndex);
            } else { // multi-card run send
                Card lastCard = this.host.dragCards.peek();
                this.host.pushUndo(3, 0x0000 | slotIndex,
                        firstCard.pileIndex, firstCard.slotIndex,
                        lastCard.pileIndex, lastCard.slotIndex);
            }

            // Popping from the end puts the cards on the foundation in reverse drag order.
            // Example: dragged A, B, C lands as C, B, A with A on top.
            for (int i = 0; i < cardCount; i++) {
                Card moved = this.host.dragCards.pop();
                moved.state = 1; // back to normal state
                this.host.piles[moved.pileIndex].items[moved.slotIndex].remove(moved);

                fg.items[slotIndex].push(moved);
                moved.pileIndex = 0;
                moved.slotIndex = slotIndex;
            }
        }

        CardGame.playSound(2);
        this.host.setAnimWait();
        this.host.markDirty();
        return true;
    }

    /**
     * Confirms the current pick: moves the held cards to the target sub-pile.
     *
     * @param silent     if true, the placement rules and the undo record are skipped
     * @param forceMove  passed on when the selection is released
     * @return true if the cards were moved, false if the move was refused
     */
    final boolean confirmSelection(boolean silent, boolean forceMove) {
        Card bottomCard = this.host.selection.cards[0]; // bottom card of the pick
        CardPile targetPile = this.items[this.host.selRow]; // target pile under the cursor

        // Check placement rules (unless silent).
        if (this.enterFilter != null && !silent &&
            !this.enterFilter.matches(this.host.selection, targetPile)) {
            return false;
        }

        // Block moving onto a face-down top card (unless silent).
        if (targetPile.isNotEmpty() && !silent && targetPile.peek().state == 0) {
            return false;
        }

        // Detect the reveal from pile 3 when a slot of group 4 is emptied in game type 7.
        int refillSlot = -1;
        int numSelected = this.host.selection.cardCount;

        // Holds only when the whole source pile in group 4 is taken (its count equals the
        // selection) and pile 3 has a card to fill it.
        if (!silent && this.host.gameType == 7 &&
            bottomCard.pileIndex == 4 &&
            this.host.piles[4].items[bottomCard.slotIndex].cardCount == numSelected &&
            this.host.piles[3].items[0].cardCount > 0) {
            refillSlot = bottomCard.slotIndex;
        }

        CardPile sourcePile = this.host.piles[bottomCard.pileIndex].items[bottomCard.slotIndex];
        if (!silent) {
            // Undo kind 5 marks a move that also refills from pile 3. Kind 2 is a plain move.
            if (refillSlot != -1) {
                this.host.pushUndo(5, numSelected, bottomCard.pileIndex,
                        bottomCard.slotIndex, this.host.selPile, this.host.selRow);
            } else {
                this.host.pushUndo(2, numSelected, bottomCard.pileIndex,
                        bottomCard.slotIndex, this.host.selPile, this.host.selRow);
            }
        }

        // Move the held cards from their source pile onto the target pile.
        for (int i = numSelected - 1; i >= 0; i--) {
            Card card = this.host.selection.cards[i]; // snapshot from selection
            sourcePile.pop();
            targetPile.push(card);

            card.pileIndex = this.type;
            card.slotIndex = this.host.selRow;
        }

        // Runs after the cards are placed and before the undo record is amended below.
        this.host.release(forceMove); // finalize the drag

        // Auto-flip the card exposed by moving cards away.
        if (!silent && sourcePile.cardCount > 0 && sourcePile.peek().state == 0) {
            Command cmd = this.host.peekUndo();
            this.host.queueActionWith(16, cmd.arg2, cmd.arg3); // auto-flip
            cmd.arg2 |= 0x10000;
        }

        // Locked groups queue action 11 unless messages are pending for game types 7, 2 or 4.
        if (this.locked && !silent) {
            boolean canfieldPending = this.host.hasMessages() && this.host.gameType == 7;
            boolean yukonPending = this.host.hasMessages() && this.host.gameType == 2;
            boolean freeCellPending = this.host.hasMessages() && this.host.gameType == 4;

            if (!canfieldPending && !yukonPending && !freeCellPending &&
                this.host.moveMode != 1) {
                this.host.queueAction(11);
            }
        }

        // Complete the reveal from pile 3.
        if (refillSlot != -1) {
            CardPile reservePile = this.host.piles[3].items[0];
            // Pile 3 was checked to be non-empty before the move, so this pop yields a card.
            Card revealedCard = reservePile.pop(); // top of reserve
            this.host.piles[4].items[refillSlot].push(revealedCard);

            revealedCard.pileIndex = 4;
            revealedCard.slotIndex = refillSlot;
            revealedCard.state = 7;

            this.host.queueActionWith(14, 4, refillSlot); // message carries target pile
        }

        CardGame.playSound(0);
        this.host.markDirty();
        return true;
    }
}
