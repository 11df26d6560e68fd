/*
 * Runs one solitaire game from a text definition. The constructor allocates fixed pools of
 * commands and rules and parses the game's ".def" source into move rules and up to eight focus
 * groups. deal or loadState then fills the cards and calls layoutPiles. After that, update
 * advances play each frame and paint draws it. update animates the cards and cursor first. Only on
 * a still frame does it run one queued command, then one tutorial step, then a move search when
 * the board changed, then end-of-game checks and key input. Three command stores are shared: the
 * queue that runCommand plays, the pending move that playPendingMove copies into the queue, and
 * the bounded undo stack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Solitaire
{
    /**
     * One slot per group type; loadDefinition stores each parsed group at the index in its own
     * type field. Slots the definition never fills stay null, which is why most code checks a
     * group for null before using it.
     */
    FocusGroup[] piles;
    /**
     * Every card of the game in deck order; save data and tutorial scripts refer to cards by their
     * index here.
     */
    CardPile cards;
    int gameType;
    /**
     * Rules parsed from the MOVES block and tried in order by the move search; only the first
     * moveCount entries are valid, and the pool holds 20.
     */
    private CombinationRule[] moves;
    private int moveCount;
    /**
     * Tutorial steps read from the ".tutorial" source; messageIndex is the step now playing, and
     * any loaded step makes the game a tutorial (see hasMessages).
     */
    private ActionPlayer[] messages;
    private int messageCount;
    private int messageIndex;
    /**
     * layoutPiles sets this to 0 and update sets it to 1; paint draws the cursor, time and score
     * only in mode 1, and only then lifts moving cards to layer 1.
     */
    private int redrawMode;
    /**
     * FIFO of pooled commands: update runs queue[queueHead] until it reports done, and rewinds
     * both indices to 0 once the head reaches the tail. So no more than 150 steps may be added
     * between rewinds.
     */
    private Command[] queue;
    private int queueHead;
    private int queueTail;
    /**
     * The move found by the last search, held as commands until playPendingMove copies them into
     * the queue.
     */
    private Command[] pending;
    private int pendingCount;
    /**
     * Bounded move history for undo; pushUndo drops the oldest entry once all 128 slots are used.
     */
    private Command[] undoStack;
    private int undoCount;
    /**
     * The focus: group index, item within that group, and column within a pyramid row (-1 where no
     * column applies, as loadState restores it).
     */
    int selPile;
    int selRow;
    int selCol;
    /**
     * Cursor sprite. update points its target at the focused item every frame, and its cycle field
     * selects the behaviour in animateStep.
     */
    private AnimatedSprite animator;
    /**
     * Cards currently picked up. grab adds and locks them, and paint draws the top one next to the
     * cursor.
     */
    CardPile selection;
    /**
     * Cards in state 2; loadState collects them, and clearCards puts them back to state 1 and
     * empties the list.
     */
    CardPile dragCards;
    /**
     * Sum of the ticks passed to update. It is also the clock for the key-hold and double-press
     * tests, the best time, and it is saved with the game.
     */
    int elapsed;
    private int bottomY;
    /**
     * Set when a game ends, both on a win and when no move is left.
     */
    boolean won;
    int difficulty;
    int dealType;
    int suitMode;
    int drawMode;
    boolean autoMoving;
    /**
     * Chosen after the move search: 0 checks whether the rest can be finished automatically, and 1
     * plays each found move at once. Any other value only takes input.
     */
    int moveMode;
    /**
     * Time, group and item of the previous key-16 press, used to spot a quick second press on the
     * same item; -1 means no press is pending.
     */
    private int lastFireTime;
    private int lastFirePile;
    private int lastFireRow;
    /**
     * 0 while idle and 1 while key 2 is held; holdStart is the elapsed value when the hold began.
     */
    private int holdState;
    private int holdStart;
    /**
     * Set whenever the board may have changed. update runs the move search only while this is set,
     * and clears it before searching.
     */
    private boolean dirty;
    private Image backBuffer;
    /**
     * Item index left by the last successful findTarget.
     */
    private int targetIndex;
    /**
     * Set from key 256 only in debug mode; the next end-of-game check then treats the game as
     * cleared.
     */
    private static boolean autoPlayRequested;
    public static boolean debugMode;

    /**
     * Pools are filled once here, so queueStep, queuePending and pushUndo only overwrite fields
     * later. pileGap is set before the definition is read: 5 by default, 1 for games 4
     * ("freecell") and 7 ("canfield"). If the off-screen image cannot be created, the exception is
     * swallowed and backBuffer stays null.
     */
    Solitaire(final int game) {
        piles = new FocusGroup[8];
        cards = new CardPile();
        moves = new CombinationRule[20];
        for (int i = 0; i < 20; ++i) {
            moves[i] = new CombinationRule();
        }
        messages = new ActionPlayer[20];
        queue = new Command[150];
        for (int j = 0; j < 150; ++j) {
            queue[j] = new Command();
        }
        pending = new Command[150];
        for (int k = 0; k < 150; ++k) {
            pending[k] = new Command();
        }
        undoStack = new Command[128];
        for (int l = 0; l < 128; ++l) {
            undoStack[l] = new Command();
        }
        selection = new CardPile();
        dragCards = new CardPile();
        bottomY = CardGame.height;
        for (int m = 0; m < 8; ++m) {
            piles[m] = null;
        }
        moveCount = 0;
        queueHead = 0;
        queueTail = 0;
        undoCount = 0;
        CardGame.pileGap = 5;
        if (game == 4) {
            CardGame.pileGap = 1;
        }
        else if (game == 7) {
            CardGame.pileGap = 1;
        }
        gameType = game;
        this.loadDefinition(game);
        try {
            backBuffer = Image.createImage(CardGame.width, CardGame.height);
        }
        catch (Exception ex) {}
        animator = new AnimatedSprite(1);
        selPile = -1;
        selRow = -1;
        selCol = -1;
        messageCount = 0;
        messageIndex = 0;
        won = false;
        autoMoving = false;
        lastFireTime = -1;
        holdState = 0;
    }
    
    /**
     * Gives the resource base name for game types 0 to 11, e.g. 8 gives "spider"; any other number
     * gives null.
     */
    private static PackedString gameName(final int game) {
        switch (game) {
            case 0: {
                return new PackedString("klondike");
            }
            case 1: {
                return new PackedString("pyramid");
            }
            case 2: {
                return new PackedString("yukon");
            }
            case 3: {
                return new PackedString("golf");
            }
            case 4: {
                return new PackedString("freecell");
            }
            case 5: {
                return new PackedString("wasp");
            }
            case 6: {
                return new PackedString("peaks");
            }
            case 7: {
                return new PackedString("canfield");
            }
            case 8: {
                return new PackedString("spider");
            }
            case 9: {
                return new PackedString("eliminator");
            }
            case 10: {
                return new PackedString("easthaven");
            }
            case 11: {
                return new PackedString("baker");
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Reads the definition until its end. A MOVES block parses one rule per entry until the
     * closing brace. A GROUP looks up the following identifier in table 0 and creates one of eight
     * group classes from it. The new group is linked back to this game, lets onLoad parse its own
     * settings, and is then stored by its type.
     */
    private void loadDefinition(final int game) {
        FocusGroup g = null;
        final Tokenizer s = new Tokenizer();
        s.setSource(new PackedString(new StringBuffer().append(gameName(game).toString()).append(".def").toString()));
        while (!s.atEnd()) {
            s.skipWhitespace();
            if (s.match(new PackedString("MOVES"))) {
                s.match(new PackedString("{"));
                // moveCount restarts at 0 for every MOVES block, so a later block replaces the
                // rules of an earlier one instead of adding to them.
                for (moveCount = 0; !s.match(new PackedString("}")); ++moveCount) {
                    moves[moveCount].parse(this, s);
                }
            }
            if (s.match(new PackedString("GROUP"))) {
                final int groupType = CardGame.lookupString(s.readIdentifier(), 0);
                switch (groupType) {
                    case 0: {
                        g = new FoundationsGame();
                        break;
                    }
                    case 1: {
                        g = new WasteRule();
                        break;
                    }
                    case 2: {
                        g = new DeckGame();
                        break;
                    }
                    case 3: {
                        g = new TableauPile();
                        break;
                    }
                    case 4: {
                        g = new BasePile();
                        break;
                    }
                    case 5: {
                        g = new PyramidGame();
                        break;
                    }
                    case 6: {
                        g = new CellGroup();
                        break;
                    }
                    case 7: {
                        g = new DozenGame();
                        break;
                    }
                }
                g.host = this;
                g.onLoad(s);
                // The slot comes from g.type as it stands after onLoad, not from the GROUP
                // identifier's index.
                piles[g.type] = g;
            }
        }
    }
    
    /**
     * Builds a fresh deck and shuffles it. With tutorial set it then rearranges the deck from a
     * script, starts every group and places the focus. Card ids run 0 to 51 with rank id / 4 and
     * suit id % 4, so id 13 is rank 3, suit 1.
     */
    final void deal(boolean tutorial) {
        final CardPile cardPile = this.cards;
        final int gameType = this.gameType;
        cardPile.nextSlot = 0;
        if (gameType != 8) {
            for (int i = 0; i < 52; ++i) {
                final int rank = i / 4;
                final int suit = i % 4;
                cardPile.push(new Card(rank, suit, i));
            }
        }
        else {
            for (int j = 0; j < 52; ++j) {
                final int rank = j / 4;
                int suit = j % 4;
                // spider plays with one, two or four suits
                if (CardGame.level.suitMode == 0) {
                    // suitMode 0: all 52 cards get suit 1.
                    suit = 1;
                }
                else if (CardGame.level.suitMode == 1) {
                    // suitMode 1: suits 0 and 1 become 0 and suits 2 and 3 become 1; for j = 6, 6
                    // % 4 = 2 and 2 / 2 = 1.
                    suit = j % 4 / 2;
                }
                cardPile.push(new Card(rank, suit, j));
            }
        }
        for (int k = 0; k < cardPile.cardCount; ++k) {
            // Position k is swapped with k plus nextRandom(cardCount - 1 - k), so positions before
            // k are never touched again.
            cardPile.swap(k, k + SolitaireCanvas.nextRandom(cardPile.cardCount - 1 - k));
        }
        // Game 11 ("baker") moves the rank-12 card of each suit l to position l << 2, that is 0,
        // 4, 8 and 12, after the shuffle.
        if (gameType == 11) {
            for (int l = 0; l < 4; ++l) {
                cardPile.swap(cardPile.indexOfCard(12, l, false), l << 2);
            }
        }
        if (tutorial) {
            // Everything the tutorial does sits inside this try. An exception at any point leaves
            // the rest of the tutorial setup undone, and the shuffled deal is kept.
            try {
                final Tokenizer s = new Tokenizer();
                s.setSource(new PackedString(new StringBuffer().append(gameName(this.gameType).toString()).append(".tutorial").toString()));
                s.match(new PackedString("CARDS"));
                s.match(new PackedString("{"));
                // pinned is cleared on every card first, so afterwards only the cards the script
                // places are pinned.
                for (int i = 0; i < this.cards.cardCount; ++i) {
                    this.cards.cards[i].pinned = false;
                }
                // Each entry is a position, a rank name and a suit name, looked up in tables 6 and
                // 7. The named card is swapped into that position. For -5, the card is searched
                // with indexOfCard's last argument true and put at position 5.
                while (!s.match(new PackedString("}"))) {
                    int position = s.readInt();
                    s.readRawToken();
                    final int rank = CardGame.lookupString(s.token, 6);
                    s.readRawToken();
                    final int suit = CardGame.lookupString(s.token, 7);
                    int index;
                    // a negative position asks for the card to be face down
                    if (position >= 0) {
                        index = this.cards.indexOfCard(rank, suit, false);
                    }
                    else {
                        index = this.cards.indexOfCard(rank, suit, true);
                        position = -position;
                    }
                    this.cards.swap(index, position);
                    this.cards.cards[position].pinned = true;
                }
                // After the CARDS block, the rest of the source is scanned for MSG entries. Each
                // one is loaded into a new ActionPlayer and appended to messages, which holds 20.
                this.messageCount = 0;
                while (!s.atEnd()) {
                    if (s.match(new PackedString("MSG"))) {
                        final ActionPlayer actionPlayer = new ActionPlayer();
                        actionPlayer.load(this, s);
                        this.messages[this.messageCount++] = actionPlayer;
                    }
                }
                // Except in games 2, 4, 5, 8 and 11, every present group is raised by 22 for the
                // tutorial, but not above posY 2. The per-game offsets below then adjust single
                // groups.
                if (this.gameType != 2 && this.gameType != 5 && this.gameType != 8 && this.gameType != 11 && this.gameType != 4) {
                    for (int i = 0; i < 8; ++i) {
                        final FocusGroup focusGroup = this.piles[i];
                        if (focusGroup != null) {
                            focusGroup.posY -= 22;
                            if (focusGroup.posY < 2) {
                                focusGroup.posY = 2;
                            }
                        }
                    }
                }
                if (this.gameType == 0) {
                    this.piles[4].posY += 8;
                }
                if (this.gameType == 4) {
                    this.piles[4].posY -= 17;
                    this.piles[0].posY -= 18;
                    this.piles[6].posY -= 18;
                }
                if (this.gameType == 11) {
                    this.piles[7].posY -= 5;
                }
                if (this.gameType == 7) {
                    this.piles[3].posY -= 2;
                    this.piles[4].posY += 24;
                    this.piles[1].posY += 24;
                }
                if (this.gameType == 10) {
                    this.piles[4].posY += 24;
                }
                if (this.gameType == 1 || this.gameType == 6) {
                    this.piles[5].posY -= 18;
                }
                if (this.gameType == 9) {
                    this.piles[4].posY += 22;
                }
            }
            catch (Exception ex) {}
        }
        // Every present group gets onStart only after the card order is final, tutorial changes
        // included.
        for (int n9 = 0; n9 < 8; ++n9) {
            if (this.piles[n9] != null) {
                this.piles[n9].onStart();
            }
        }
        // Games 1 and 6 start on the last item of group 5 at column 0; all other games start on
        // item 0 of group 4.
        switch (this.gameType) {
            case 1:
            case 6: {
                this.selPile = 5;
                this.selRow = this.piles[5].itemCount - 1;
                this.selCol = 0;
                break;
            }
            default: {
                this.selPile = 4;
                this.selRow = 0;
                break;
            }
        }
        this.layoutPiles();
    }
    
    /**
     * Applies option-dependent layout and then resets the view. Both deal and loadState end here,
     * so the same settings follow a fresh deal and a restored game.
     */
    private void layoutPiles() {
        if (this.gameType == 0) {
            // Game 0 draws 3 cards at difficulty 1 and 1 otherwise. Difficulty 2 sets maxRedeals
            // to 0 and moves groups 2, 1, 0 and 4 down by 10, calling onUnload after each move.
            this.drawMode = ((this.difficulty == 1) ? 3 : 1);
            if (this.difficulty == 2) {
                ((DeckGame)this.piles[2]).maxRedeals = 0;
                this.piles[2].posY += 10;
                this.piles[2].onUnload();
                this.piles[1].posY += 10;
                this.piles[1].onUnload();
                this.piles[0].posY += 10;
                this.piles[0].onUnload();
                this.piles[4].posY += 10;
                this.piles[4].onUnload();
            }
        }
        if (this.gameType == 7) {
            // Game 7 draws 3 cards when dealType is 1, otherwise 1.
            this.drawMode = ((this.dealType == 1) ? 3 : 1);
        }
        if (this.piles[1] != null) {
            final WasteRule wasteRule = (WasteRule)this.piles[1];
            // Group 1's size follows drawMode: 28 by 43 for one card, otherwise drawMode * 14 + 14
            // wide, so a draw of 3 gives 56.
            if (wasteRule.host.drawMode == 1) {
                wasteRule.adjustPosition(28, 43);
            }
            else {
                wasteRule.adjustPosition(wasteRule.host.drawMode * 14 + 14, 43);
            }
        }
        // Outside tutorials, games 1, 3 and 6 get base card speed 36 and game 9 gets 72.
        if (!this.hasMessages()) {
            if (this.gameType == 1 || this.gameType == 3 || this.gameType == 6) {
                this.cards.setBaseSpeed(36);
            }
            if (this.gameType == 9) {
                this.cards.setBaseSpeed(72);
            }
        }
        // The cursor jumps straight to the focus; cycle 3 keeps it hidden in paint until
        // animateStep finds no card moving.
        this.centerOn(this.selPile, this.selRow, this.selCol);
        this.moveMode = 0;
        this.redrawMode = 0;
        this.animator.cycle = 3;
        this.dirty = true;
        // dirty forces a move search on the first still frame, and the background is drawn again
        // for the new layout.
        this.render();
    }
    
    /**
     * Rebuilds a saved game from CardGame.save, reading in exactly the order the data was written:
     * settings, the card table, pile contents, counters, the focus and elapsed time. It fills
     * CardGame.level and its cards, then runs layoutPiles on this object.
     */
    final void loadState() {
        final StateBuffer save = CardGame.save;
        final Solitaire level = CardGame.level;
        save.readSettings();
        final CardPile cards = CardGame.level.cards;
        final int cardTotal = save.readUnsignedByte();
        // Each card record has five fields: state, rank, suit, position (255 read as -1) and the
        // locked flag. The card's id is its record number.
        for (int i = 0; i < cardTotal; ++i) {
            final int state = save.readUnsignedByte();
            final int rank = save.readUnsignedByte();
            final int suit = save.readUnsignedByte();
            final int position = save.readUnsignedByte();
            final boolean locked = save.readBoolean();
            final Card card = new Card(rank, suit, i);
            card.state = state;
            card.position = ((position == 255) ? -1 : position);
            card.locked = locked;
            cards.push(card);
        }
        // Pile contents follow in group order and item order. Each entry is a byte index into the
        // card table just read, so the table must come first. Null groups read nothing, so the
        // saved layout must match the definition the constructor loaded.
        for (int j = 0; j < 8; ++j) {
            final FocusGroup focusGroup = level.piles[j];
            if (focusGroup != null) {
                for (int k = 0; k < focusGroup.itemCount; ++k) {
                    final CardPile cardPile = CardGame.level.piles[j].items[k];
                    final int pileSize = save.readUnsignedByte();
                    for (int l = 0; l < pileSize; ++l) {
                        final Card card = CardGame.level.cards.cards[save.readUnsignedByte()];
                        card.pileIndex = j;
                        card.slotIndex = k;
                        cardPile.push(card);
                    }
                }
                focusGroup.onUnload();
            }
        }
        // Five bytes follow: redeals used, the rank and suit of a card that only game 7 uses as
        // its pending foundation card, then difficulty and deal type.
        final int redealsUsed = save.readUnsignedByte();
        final int pendingRank = save.readUnsignedByte();
        final int pendingSuit = save.readUnsignedByte();
        final int savedDifficulty = save.readUnsignedByte();
        final int savedDealType = save.readUnsignedByte();
        level.difficulty = savedDifficulty;
        level.dealType = savedDealType;
        if (level.piles[2] != null) {
            ((DeckGame)level.piles[2]).redealsUsed = redealsUsed;
        }
        if (level.gameType == 7) {
            final FoundationsGame foundations = (FoundationsGame)level.piles[0];
            final int index = level.cards.indexOfCard(pendingRank, pendingSuit, false);
            foundations.pendingCard = level.cards.cards[index];
        }
        final int savedPile = save.readUnsignedByte();
        final int savedRow = save.readUnsignedByte();
        final int savedCol = save.readUnsignedByte();
        level.elapsed = save.readInt();
        level.selPile = savedPile;
        level.selRow = savedRow;
        // A saved column of 255 stands for -1.
        level.selCol = ((savedCol == 255) ? -1 : savedCol);
        // Locked cards go back into the held selection and cards in state 2 into dragCards, in
        // card-table order.
        for (int i = 0; i < level.cards.cardCount; ++i) {
            final Card card = level.cards.cards[i];
            if (card.locked) {
                level.selection.push(card);
            }
            if (card.state == 2) {
                level.dragCards.push(card);
            }
        }
        this.layoutPiles();
    }
    
    /**
     * Lets the group compute its scroll position for the item, then sets the cursor's position and
     * target to it. The cursor therefore jumps instead of gliding; speed is set to 64.
     */
    private void centerOn(final int pile, final int row, final int col) {
        this.piles[pile].setScrollTarget(row, col, this.animator.targetX, this.animator.targetY);
        final int scrollX = this.piles[pile].scrollX;
        this.animator.targetX = scrollX;
        this.animator.x = scrollX;
        final int scrollY = this.piles[pile].scrollY;
        this.animator.targetY = scrollY;
        this.animator.y = scrollY;
        this.animator.speed = 64;
    }
    
    /**
     * True only when no card needs redrawing, the cursor has reached its target and every queued
     * command has run.
     */
    final boolean isIdle() {
        for (int i = 0; i < this.cards.cardCount; ++i) {
            if (this.cards.cards[i].needsRedraw()) {
                return false;
            }
        }
        return this.animator.x == this.animator.targetX && this.animator.y == this.animator.targetY && this.queueHead >= this.queueTail;
    }
    
    /**
     * Advances play by ticks. Groups step first, then the cards animate, then the cursor follows
     * the focus. Only when the cursor is still and no card moves does control reach the stages
     * below: one queued command, one tutorial step, the move search, the end checks and then
     * input. A stage that has work returns early, so input is read only on a frame where all
     * stages before it are idle.
     */
    final void update(final int ticks) {
        if (CardGame.hasKeysPressed() && Solitaire.debugMode) {
            Solitaire.autoPlayRequested = CardGame.isKeyNewlyPressed(256);
        }
        // elapsed grows on every call, even while cards are still moving.
        this.elapsed += ticks;
        for (int i = 0; i < 8; ++i) {
            if (this.piles[i] != null) {
                // Each present group gets onUnload and then broadcastStep with the bottom edge,
                // before any card moves.
                this.piles[i].onUnload();
                this.piles[i].broadcastStep(this.bottomY);
            }
        }
        boolean animating = false;
        for (int j = 0; j < this.cards.cardCount; ++j) {
            final Card card = this.cards.cards[j];
            // Cards in state 7 are not animated at all. Unlocked cards are aimed at their home
            // position, scaled by 256; locked cards keep whatever target was set for them.
            if (card.state != 7) {
                if (!card.locked) {
                    card.targetX = card.homeX << 8;
                    card.targetY = card.homeY << 8;
                }
                card.speed = card.baseSpeed;
                int fastGame = 0;
                if (CardGame.level != null) {
                    // fastGame is 1 for games 5, 6, 8 and 10 and doubles the speed of the sliding
                    // flips below.
                    fastGame = ((CardGame.level.gameType == 8 || CardGame.level.gameType == 5 || CardGame.level.gameType == 10 || CardGame.level.gameType == 6) ? 1 : 0);
                }
                switch (card.state) {
                    // States 3 and 4 play the current sequence at triple rate, then settle in
                    // state 1 or state 0 respectively.
                    case 3: {
                        card.advanceFrame(card.sequence, ticks * 3);
                        if (card.isSequenceEnd()) {
                            card.state = 1;
                            card.setSequence(0);
                        }
                        break;
                    }
                    case 4: {
                        card.advanceFrame(card.sequence, ticks * 3);
                        if (card.isSequenceEnd()) {
                            card.state = 0;
                            card.setSequence(0);
                        }
                        break;
                    }
                    case 5: {
                        // State 5 slides and flips at three quarters of base speed: a base of 36
                        // gives 27, or 54 in a fast game.
                        card.speed = card.baseSpeed * 3 / 4;
                        if (fastGame != 0) {
                            card.speed <<= 1;
                        }
                        card.moveTowardTarget(ticks);
                        // Until x arrives, the frame is the fraction of distance covered times the
                        // frame count: from flipStartX 0 toward 1000 with 8 frames, x 500 gives
                        // frame 4. On arrival the card ends in state 1 on sequence 0.
                        if (card.x != card.targetX) {
                            // flip frame follows the distance travelled
                            card.frame = (card.x - card.flipStartX) * card.data.sequences[card.sequence].frameCount / (card.targetX - card.flipStartX);
                            card.tick = 0;
                            break;
                        }
                        card.state = 1;
                        card.setSequence(0);
                        break;
                    }
                    case 6: {
                        card.speed = card.baseSpeed * 3 / 4;
                        if (fastGame != 0) {
                            card.speed <<= 1;
                        }
                        card.moveTowardTarget(ticks);
                        if (card.x != card.targetX) {
                            // State 6 runs the same sweep backwards, from the last frame down, and
                            // ends in state 0.
                            card.frame = card.data.sequences[card.sequence].frameCount - 1 - (card.x - card.flipStartX) * card.data.sequences[card.sequence].frameCount / (card.targetX - card.flipStartX);
                            card.tick = 0;
                            break;
                        }
                        card.setSequence(0);
                        card.state = 0;
                        break;
                    }
                    default: {
                        // Other states: a card marked moved travels at double speed, and moved is
                        // cleared once moveTowardTarget returns false.
                        if (card.moved) {
                            card.speed <<= 1;
                        }
                        if (!card.moveTowardTarget(ticks)) {
                            card.moved = false;
                        }
                        break;
                    }
                }
            }
            // Any card still needing a redraw sets animating, which holds back the queue and input
            // for this frame.
            if (card.needsRedraw()) {
                animating = true;
                this.dirty = true;
            }
        }
        // From here on paint draws the cursor and status.
        this.redrawMode = 1;
        // The cursor target is recomputed from the focus every frame, so a focus change made by a
        // command or a key moves the cursor on the next frames.
        this.piles[this.selPile].setScrollTarget(this.selRow, this.selCol, this.animator.targetX, this.animator.targetY);
        this.animator.targetX = this.piles[this.selPile].scrollX;
        this.animator.targetY = this.piles[this.selPile].scrollY;
        // Both must hold: animateStep reports the cursor at its target and no card is animating.
        if (this.animateStep(ticks, animating) && !animating) {
            if (this.queueHead < this.queueTail) {
                // Only the head command runs. It stays at the head until runCommand reports it
                // done, so a wait can span several frames. When the last one finishes, dirty
                // forces a new move search.
                if (this.runCommand(this.queue[this.queueHead], ticks)) {
                    ++this.queueHead;
                    if (this.queueHead == this.queueTail) {
                        this.dirty = true;
                    }
                }
                return;
            }
            // The drained queue is rewound so the next batch starts at slot 0.
            this.queueHead = 0;
            this.queueTail = 0;
            if (this.messageIndex < this.messageCount) {
                // Tutorial steps play one after another; a step's update returning true moves on
                // to the next.
                if (this.messages[this.messageIndex].update()) {
                    ++this.messageIndex;
                }
                return;
            }
            // Once the last step of a tutorial has played, the tutorial is marked as offered for
            // this game type and state 7 is entered.
            if (this.hasMessages()) {
                CardGame.tutorialOffered[this.gameType] = true;
                CardGame.setState(7);
                return;
            }
            // Rules are tried in definition order and the search stops at the first one that
            // yields a move, so the rule order in the .def source sets the priority. Every found
            // move is framed by kind-7 commands that set the cursor speed to 18 and then back to
            // 64.
            if (this.dirty) {
                this.dirty = false;
                // look for the first available move and keep it as the pending auto move
                this.pendingCount = 0;
                for (int i = 0; i < this.moveCount; ++i) {
                    final CombinationRule rule = this.moves[i];
                    boolean found;
                    search: switch (rule.kind) {
                        // Kind 0: takes the first item of firstPile whose top card is in state 0.
                        // It queues a focus move there and a kind-4 repeatAction with argument 1.
                        case 0: {
                            final FocusGroup group = rule.board.piles[rule.firstPile];
                            int row;
                            // The scan skips empty items and items whose top card is not in state
                            // 0.
                            for (row = 0; row < group.itemCount && (!group.items[row].isNotEmpty() || group.items[row].peek().state != 0); ++row) {}
                            if (row != group.itemCount) {
                                rule.board.queuePendingWith(7, 18);
                                rule.board.queueMove(rule.firstPile, row);
                                rule.board.queuePending(4, 1, rule.firstPile, row, 0);
                                rule.board.queuePendingWith(7, 64);
                                found = true;
                                break;
                            }
                            found = false;
                            break;
                        }
                        // Kind 1: every top card not in state 0 in the other piles is tried in
                        // turn. The card is pushed onto selection to act as the held card, and
                        // trySelect(-1) is asked on the target group. If the group reports a
                        // pendingIndex, only that item is tried; otherwise each item whose
                        // enterFilter takes the card. The first fit queues focus on the source,
                        // one activate, focus on the target and a confirm.
                        case 1: {
                            final FocusGroup group = rule.board.piles[rule.firstPile];
                            final CardPile probe = new CardPile();
                            for (int k = 0; k < rule.otherCount; ++k) {
                                final int sourceIndex = rule.otherPiles[k];
                                final FocusGroup sourceGroup = rule.board.piles[sourceIndex];
                                for (int l = 0; l < sourceGroup.itemCount; ++l) {
                                    final CardPile source = sourceGroup.items[l];
                                    if (source.isNotEmpty() && source.peek().state != 0) {
                                        final Card top = source.peek();
                                        probe.cardCount = 0;
                                        probe.push(top);
                                        rule.board.selection.push(top);
                                        if (group.trySelect(-1)) {
                                            final int pendingIndex = group.pendingIndex;
                                            // The probe card is popped on both paths, so the
                                            // search leaves selection as it found it.
                                            rule.board.selection.pop();
                                            int first = 0;
                                            int last = group.itemCount - 1;
                                            if (pendingIndex != -1) {
                                                last = pendingIndex;
                                                first = pendingIndex;
                                            }
                                            for (int t = first; t <= last; ++t) {
                                                final CardPile target = group.items[t];
                                                if (group.enterFilter != null && !group.enterFilter.matches(probe, target)) {
                                                    continue;
                                                }
                                                rule.board.queuePendingWith(7, 18);
                                                rule.board.queueMove(sourceIndex, l);
                                                rule.board.queuePendingWith(2, 1);
                                                rule.board.queueMove(rule.firstPile, t);
                                                rule.board.queuePendingWith(5, 0);
                                                rule.board.queuePendingWith(7, 64);
                                                found = true;
                                                break search;
                                            }
                                            continue;
                                        }
                                        rule.board.selection.pop();
                                    }
                                }
                            }
                            found = false;
                            break;
                        }
                        // Kind 2: drawing from group 2 counts as a move while its first item has
                        // cards or canCancel is true. The move is queued as focus on group 2, item
                        // 0 plus a kind-15 command, which calls onShow on the focused group.
                        case 2: {
                            final DeckGame deckGame = (DeckGame)rule.board.piles[2];
                            if (deckGame.items[0].cardCount == 0 && !deckGame.canCancel()) {
                                found = false;
                                break;
                            }
                            rule.board.queuePendingWith(7, 18);
                            rule.board.queueMove(2, 0);
                            rule.board.queueFlip();
                            rule.board.queuePendingWith(7, 64);
                            found = true;
                            break;
                        }
                        // Kind 3: moves runs from group otherPiles[0] to firstPile. Every pairing
                        // of target item and source item is tried, except an item with itself. At
                        // most 30 candidates are kept, each holding the run length, the target
                        // item and the source item.
                        case 3: {
                            final FocusGroup targetGroup = rule.board.piles[rule.firstPile];
                            final int sourceIndex = rule.otherPiles[0];
                            final FocusGroup sourceGroup = rule.board.piles[sourceIndex];
                            final CardPile probe = new CardPile();
                            final CardPile run = new CardPile();
                            final Command[] candidates = new Command[30];
                            for (int k = 0; k < 30; ++k) {
                                candidates[k] = new Command();
                            }
                            int count = 0;
                            for (int t = 0; t < targetGroup.itemCount; ++t) {
                                final CardPile target = targetGroup.items[t];
                                for (int s = 0; s < sourceGroup.itemCount; ++s) {
                                    if (s != t || sourceGroup != targetGroup) {
                                        final CardPile source = sourceGroup.items[s];
                                        run.cardCount = 0;
                                        Card faceUp;
                                        // collect the face-up cards that may move together
                                        for (int k = source.cardCount - 1; k >= 0 && (faceUp = source.cards[k]).state != 0; --k) {
                                            probe.cardCount = 0;
                                            probe.push(faceUp);
                                            if (sourceGroup.acceptFilter != null && !sourceGroup.acceptFilter.matches(probe, run)) {
                                                break;
                                            }
                                            run.push(faceUp);
                                        }
                                        // Run cards are tried from the deepest up, so the longest
                                        // run that enterFilter accepts on the target is recorded
                                        // first, and the break keeps only that one.
                                        for (int k = run.cardCount - 1; k >= 0; --k) {
                                            final Card moving = run.cards[k];
                                            probe.cardCount = 0;
                                            probe.push(moving);
                                            if (targetGroup.enterFilter.matches(probe, target)) {
                                                // below is the index of the card the move would
                                                // expose; a 6-card source moving a 3-card run (k =
                                                // 2) exposes index 2.
                                                final int below = source.cardCount - (k + 1) - 1;
                                                // a move that only swaps one equal card for another is no progress
                                                boolean pointless;
                                                // Moving a whole column counts as pointless only
                                                // when the target is empty. Otherwise, when the
                                                // exposed card is not in state 0 and the target has
                                                // a top card, games 0, 2, 4, 7 and 10 need equal
                                                // ranks with suits of the same parity, game 8 equal
                                                // rank and suit, and game 11 equal ranks alone.
                                                if (below < 0) {
                                                    pointless = !target.isNotEmpty();
                                                }
                                                else {
                                                    final Card under = source.cards[below];
                                                    if (under.state != 0 && target.isNotEmpty()) {
                                                        final Card top = target.peek();
                                                        final int type = rule.board.gameType;
                                                        if (type == 0 || type == 2 || type == 7 || type == 10 || type == 4) {
                                                            // Suits 1 and 3 add to 4, an even sum, so two rank-5
                                                            // cards of suits 1 and 3 count as interchangeable.
                                                            pointless = under.rank == top.rank && (under.suit + top.suit & 1) == 0;
                                                        }
                                                        else if (type == 8) {
                                                            pointless = under.rank == top.rank && under.suit == top.suit;
                                                        }
                                                        else if (type == 11) {
                                                            pointless = under.rank == top.rank;
                                                        }
                                                        else {
                                                            pointless = false;
                                                        }
                                                    }
                                                    else {
                                                        pointless = false;
                                                    }
                                                }
                                                if (!pointless && count < 30) {
                                                    candidates[count].arg1 = k + 1;
                                                    candidates[count].arg2 = t;
                                                    candidates[count].arg3 = s;
                                                    ++count;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The score starts at the run length. Game 5 adds 100 times the rank
                            // of the target's top card, and game 8 adds 100 when that card shares
                            // the suit of the run's first card. Exposing a card in state 0 adds
                            // 10000. A game-8 run of 2 onto its own suit that uncovers such a card
                            // scores 10102. Every length is at least 1, so the first candidate
                            // always beats the initial 0, and ties keep the earlier one.
                            int bestLength = 0;
                            int best = -1;
                            int bestScore = 0;
                            if (count != 0) {
                                for (int k = 0; k < count; ++k) {
                                    final int runLength = candidates[k].arg1;
                                    final CardPile source = sourceGroup.items[candidates[k].arg3];
                                    final CardPile target = targetGroup.items[candidates[k].arg2];
                                    int score;
                                    if (rule.board.gameType == 5) {
                                        score = (target.isNotEmpty() ? target.peek().rank : 0) * 100 + runLength;
                                    }
                                    else if (rule.board.gameType == 8) {
                                        score = runLength;
                                        final Card first = source.cards[source.cardCount - runLength];
                                        if (target.isNotEmpty() && target.peek().suit == first.suit) {
                                            score += 100;
                                        }
                                    }
                                    else {
                                        score = runLength;
                                    }
                                    final int below;
                                    if ((below = source.cardCount - 1 - runLength) >= 0 && source.cards[below].state == 0) {
                                        score += 10000;
                                    }
                                    if (bestScore < score) {
                                        bestScore = score;
                                        best = k;
                                        bestLength = runLength;
                                    }
                                }
                                // The chosen run is queued as focus on the source, then one
                                // activate and a 100-tick wait per card, focus on the target and a
                                // confirm.
                                rule.board.queuePendingWith(7, 18);
                                rule.board.queueMove(sourceIndex, candidates[best].arg3);
                                for (int k = 0; k < bestLength; ++k) {
                                    rule.board.queuePendingWith(2, 1);
                                    rule.board.queuePendingWith(10, 100);
                                }
                                rule.board.queueMove(rule.firstPile, candidates[best].arg2);
                                rule.board.queuePendingWith(5, 0);
                                rule.board.queuePendingWith(7, 64);
                                found = true;
                                break;
                            }
                            found = false;
                            break;
                        }
                        // Kind 4: the top card of each non-empty source item is tested with the
                        // source group's acceptFilter against every item of the target group. Each
                        // match is recorded as a source and target pair.
                        case 4: {
                            final FocusGroup targetGroup = rule.board.piles[rule.firstPile];
                            final int sourceIndex = rule.otherPiles[0];
                            final FocusGroup sourceGroup = rule.board.piles[sourceIndex];
                            final CardPile probe = new CardPile();
                            final Command[] candidates = new Command[30];
                            for (int k = 0; k < 30; ++k) {
                                candidates[k] = new Command();
                            }
                            int count = 0;
                            for (int s = 0; s < sourceGroup.itemCount; ++s) {
                                final CardPile source;
                                if ((source = sourceGroup.items[s]).isNotEmpty()) {
                                    final Card top = source.peek();
                                    probe.cardCount = 0;
                                    probe.push(top);
                                    for (int t = 0; t < targetGroup.itemCount; ++t) {
                                        final CardPile target = targetGroup.items[t];
                                        if (sourceGroup.acceptFilter.matches(probe, target)) {
                                            candidates[count].arg1 = s;
                                            candidates[count].arg2 = t;
                                            ++count;
                                        }
                                    }
                                }
                            }
                            // prefer a target that already holds cards
                            int chosen = -1;
                            // The first candidate with a non-empty target wins; if there is none,
                            // the first candidate is kept. Only the source item is queued,
                            // followed by the kind-15 onShow.
                            for (int k = 0; k < count; ++k) {
                                if (targetGroup.items[candidates[k].arg2].isNotEmpty()) {
                                    chosen = k;
                                    break;
                                }
                                if (chosen == -1) {
                                    chosen = k;
                                }
                            }
                            if (chosen != -1) {
                                rule.board.queuePendingWith(7, 18);
                                rule.board.queueMove(sourceIndex, candidates[chosen].arg1);
                                rule.board.queueFlip();
                                rule.board.queuePendingWith(7, 64);
                                found = true;
                                break;
                            }
                            found = false;
                            break;
                        }
                        case 5: {
                            final FocusGroup pyramid = rule.board.piles[5];
                            final CardPile discard = rule.board.piles[0].items[0];
                            final CardPile probe = new CardPile();
                            final Command[] candidates = new Command[30];
                            for (int k = 0; k < 30; ++k) {
                                candidates[k] = new Command();
                            }
                            int count = 0;
                            // Row r of the pyramid holds columns 0 to r. Game 6 queues the first
                            // free card the pyramid's acceptFilter takes onto group 0's first
                            // item; other games gather all free cards, up to 30.
                            for (int row = 0; row < pyramid.itemCount; ++row) {
                                final CardPile rowPile = pyramid.items[row];
                                for (int col = 0; col < row + 1; ++col) {
                                    final Card card;
                                    // only cards not covered by the row below are free
                                    if ((card = rowPile.findBySlot(col)) != null && (row == pyramid.itemCount - 1 || (pyramid.items[row + 1].findBySlot(col + 1) == null && pyramid.items[row + 1].findBySlot(col) == null))) {
                                        probe.cardCount = 0;
                                        probe.push(card);
                                        if (rule.board.gameType == 6) {
                                            if (pyramid.acceptFilter.matches(probe, discard)) {
                                                rule.board.queuePendingWith(7, 18);
                                                rule.board.queueMoveDown(row, col);
                                                rule.board.queueFlip();
                                                rule.board.queuePendingWith(7, 64);
                                                found = true;
                                                break search;
                                            }
                                        }
                                        else {
                                            candidates[count].arg1 = row;
                                            candidates[count].arg2 = col;
                                            ++count;
                                        }
                                    }
                                }
                            }
                            // The other pyramid games try, in this order: a single free card of
                            // rank 12, a free pair whose ranks satisfy a + b + 1 == 12 (ranks 5
                            // and 6 qualify), tryCombination with 1 and then 2, and finally the
                            // top cards of groups 2 and 1 as a pair.
                            if (rule.board.gameType != 6) {
                                for (int k = 0; k < count; ++k) {
                                    final int row = candidates[k].arg1;
                                    final int col = candidates[k].arg2;
                                    if (pyramid.items[row].findBySlot(col).rank == 12) {
                                        rule.board.queuePendingWith(7, 18);
                                        rule.board.queueMoveDown(row, col);
                                        rule.board.queueFlip();
                                        rule.board.queuePendingWith(7, 64);
                                        found = true;
                                        break search;
                                    }
                                }
                                for (int k = 0; k < count - 1; ++k) {
                                    final int row = candidates[k].arg1;
                                    final int col = candidates[k].arg2;
                                    final Card first = pyramid.items[row].findBySlot(col);
                                    for (int m = k + 1; m < count; ++m) {
                                        final int row2 = candidates[m].arg1;
                                        final int col2 = candidates[m].arg2;
                                        final Card second = pyramid.items[row2].findBySlot(col2);
                                        if (first.rank + second.rank + 1 == 12) {
                                            rule.board.queuePendingWith(7, 18);
                                            rule.board.queueMoveDown(row, col);
                                            rule.board.queueFlip();
                                            rule.board.queueMoveDown(row2, col2);
                                            rule.board.queueFlip();
                                            rule.board.queuePendingWith(7, 64);
                                            found = true;
                                            break search;
                                        }
                                    }
                                }
                                if (rule.tryCombination(1, candidates, count)) {
                                    found = true;
                                    break;
                                }
                                if (rule.tryCombination(2, candidates, count)) {
                                    found = true;
                                    break;
                                }
                                if (rule.board.piles[1].items[0].isNotEmpty() && rule.board.piles[2].items[0].isNotEmpty()) {
                                    final Card first = rule.board.piles[2].items[0].peek();
                                    final Card second = rule.board.piles[1].items[0].peek();
                                    if (first.rank + second.rank + 1 == 12) {
                                        rule.board.queuePendingWith(7, 18);
                                        rule.board.queueMove(1, 0);
                                        rule.board.queueFlip();
                                        rule.board.queueMove(2, 0);
                                        rule.board.queueFlip();
                                        rule.board.queuePendingWith(7, 64);
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            // Reached when none of the pyramid searches found a move.
                            found = false;
                            break;
                        }
                        // Kind 6: for each column of group 4, up to its top 13 cards are
                        // collected, top card first. The foundation group's enterFilter is asked
                        // about them with no target item. A match queues the run to group 0, item
                        // 0, with an activate and a 100-tick wait per card.
                        case 6: {
                            final FocusGroup tableau = rule.board.piles[4];
                            final FocusGroup foundations = rule.board.piles[0];
                            final CardPile run = new CardPile();
                            for (int t = 0; t < tableau.itemCount; ++t) {
                                final CardPile column = tableau.items[t];
                                run.cardCount = 0;
                                for (int k = 0; k < 13; ++k) {
                                    final int index;
                                    if ((index = column.cardCount - 1 - k) >= 0) {
                                        run.push(column.cards[index]);
                                    }
                                }
                                if (foundations.enterFilter.matches(run, null)) {
                                    rule.board.queuePendingWith(7, 18);
                                    rule.board.queueMove(4, t);
                                    for (int k = 0; k < run.cardCount; ++k) {
                                        rule.board.queuePendingWith(2, 1);
                                        rule.board.queuePendingWith(10, 100);
                                    }
                                    rule.board.queueMove(0, 0);
                                    rule.board.queuePendingWith(5, 0);
                                    rule.board.queuePendingWith(7, 64);
                                    found = true;
                                    break search;
                                }
                            }
                            found = false;
                            break;
                        }
                        default: {
                            found = false;
                            break;
                        }
                    }
                    // The search ends at the first rule that found a move; pendingCount stays 0
                    // when no rule did.
                    if (found) {
                        break;
                    }
                }
            }
            // The end checks and input apply only when not auto-moving. Until the tutorial has
            // been offered for this game type, state 9 is entered and nothing else runs.
            if (!this.autoMoving) {
                if (!CardGame.tutorialOffered[this.gameType]) {
                    CardGame.setState(9);
                    return;
                }
                // A win is forced by a debug auto-play request. Otherwise games 3 and 9 are won
                // when every item of group 4 is disabled, game 6 when every item of group 5 is,
                // and all others when group 0 holds 52 cards in total.
                boolean cleared;
                if (Solitaire.autoPlayRequested) {
                    Solitaire.autoPlayRequested = false;
                    cleared = true;
                }
                else {
                    switch (this.gameType) {
                        case 3:
                        case 9: {
                            cleared = this.piles[4].allItemsDisabled();
                            break;
                        }
                        case 6: {
                            cleared = this.piles[5].allItemsDisabled();
                            break;
                        }
                        default: {
                            final FocusGroup foundations = (FoundationsGame)this.piles[0];
                            int total = 0;
                            for (int k = 0; k < foundations.itemCount; ++k) {
                                total += foundations.items[k].cardCount;
                            }
                            cleared = total == 52;
                            break;
                        }
                    }
                }
                if (cleared) {
                    // A win increments winCounts and stores elapsed as the best time when none is
                    // stored (0) or when it is lower.
                    this.won = true;
                    CardGame.clearPendingLevel();
                    CardGame.winCounts[this.gameType]++;
                    if (CardGame.bestTimes[this.gameType] == 0 || this.elapsed < CardGame.bestTimes[this.gameType]) {
                        CardGame.bestTimes[this.gameType] = this.elapsed;
                    }
                    CardGame.playSound(CardGame.currentTheme().winSound);
                    CardGame.setState(6);
                    return;
                }
                // no move left
                if (this.pendingCount == 0) {
                    // won is set here too, so it marks a finished game rather than a victory; this
                    // path leaves winCounts and bestTimes alone. The win test runs first, so a
                    // cleared board is never scored as a loss.
                    this.won = true;
                    CardGame.clearPendingLevel();
                    CardGame.playSound(CardGame.currentTheme().loseSound);
                    CardGame.setState(5);
                    return;
                }
                // moveMode 0 tests whether the rest can be finished without choices and then hands
                // over to state 10; moveMode 1 plays the found move at once and skips input.
                switch (this.moveMode) {
                    case 0: {
                        boolean canFinish;
                        check: {
                            // Finishing is refused while group 2, 1 or 3 has any enabled item, and
                            // always for games 1, 3, 5, 6, 7, 8 and 9. Every remaining game sets
                            // flag 64, so each non-empty column of group 4, and of group 7 when
                            // present, must pass isRunDescending.
                            if (this.piles[2] != null && !this.piles[2].allItemsDisabled()) {
                                canFinish = false;
                            }
                            else if (this.piles[1] != null && !this.piles[1].allItemsDisabled()) {
                                canFinish = false;
                            }
                            else if (this.piles[3] != null && !this.piles[3].allItemsDisabled()) {
                                canFinish = false;
                            }
                            else if (this.gameType != 3 && this.gameType != 1 && this.gameType != 6 && this.gameType != 9 && this.gameType != 7 && this.gameType != 5 && this.gameType != 8) {
                                final FocusGroup tableau = this.piles[4];
                                int flags = 0;
                                switch (this.gameType) {
                                    case 0:
                                    case 2:
                                    case 4:
                                    case 10:
                                    case 11: {
                                        flags = 64;
                                        break;
                                    }
                                }
                                for (int k = 0; k < tableau.itemCount; ++k) {
                                    final CardPile column;
                                    if ((column = tableau.items[k]).cardCount != 0) {
                                        if ((flags & 0x2000) != 0 && !column.isCompleteSuite(true)) {
                                            canFinish = false;
                                            break check;
                                        }
                                        if ((flags & 0x40) != 0 && !column.isRunDescending()) {
                                            canFinish = false;
                                            break check;
                                        }
                                    }
                                }
                                final FocusGroup extra;
                                if ((extra = this.piles[7]) != null) {
                                    for (int k = 0; k < extra.itemCount; ++k) {
                                        final CardPile column;
                                        if ((column = extra.items[k]).cardCount != 0 && !column.isRunDescending()) {
                                            canFinish = false;
                                            break check;
                                        }
                                    }
                                }
                                canFinish = true;
                            }
                            else {
                                canFinish = false;
                            }
                        }
                        if (canFinish) {
                            CardGame.setState(10);
                            return;
                        }
                        break;
                    }
                    case 1: {
                        this.playPendingMove();
                        return;
                    }
                }
                int key = -1;
                // Key flag 131072 undoes the newest history entry. A held card is first sent back
                // to its origin; the entry's kind then decides the replay. Afterwards dirty forces
                // a new search and the cursor speed returns to 64. Nothing happens while the
                // history is empty.
                if (CardGame.isKeyPressed(131072)) {
                    CardGame.releaseKeys(131072);
                    if (this.undoCount > 0) {
                        final Command command = this.undoStack[--this.undoCount];
                        this.queueActionWith(7, 18);
                        if (this.selection.isNotEmpty()) {
                            final Card held = this.selection.cards[0];
                            this.queueActionWith(0, held.pileIndex, held.slotIndex);
                            this.queueAction(3);
                        }
                        switch (command.kind) {
                            // Kind 0: focus is switched to the group and item stored in arg4 and
                            // arg5 while repeatAction runs with its last argument true, then
                            // restored. If the restored group has nothing enabled, kind 11 moves
                            // the focus on.
                            case 0: {
                                final int selPile = this.selPile;
                                final int selRow = this.selRow;
                                this.selPile = command.arg4;
                                this.selRow = command.arg5;
                                this.piles[this.selPile].repeatAction(command.arg1, command.arg2, command.arg3, true);
                                this.selPile = selPile;
                                this.selRow = selRow;
                                if (this.piles[this.selPile].allItemsDisabled()) {
                                    this.queueAction(11);
                                }
                                break;
                            }
                            case 1: {
                                // Kind 1 (queueCollect) is undone by the kind-6 command.
                                this.queueAction(6);
                                break;
                            }
                            case 2: {
                                // Kind 2: bit 16 of arg2 marks a source card turned up by the
                                // move, which is set back to state 0, and arg2 is masked to its
                                // group index; 0x10004 means group 4 with a card to turn back. The
                                // cards are then replayed by focusing arg4/arg5, activating arg1
                                // times, focusing arg2/arg3 and confirming.
                                this.clearCards();
                                final boolean turnDown = command.arg2 >> 16 == 1;
                                command.arg2 &= 65535;
                                if (turnDown) {
                                    this.piles[command.arg2].items[command.arg3].peek().state = 0;
                                }
                                this.queueActionWith(0, command.arg4, command.arg5);
                                for (int k = 0; k < command.arg1; ++k) {
                                    this.queueActionWith(2, 1);
                                }
                                this.queueActionWith(0, command.arg2, command.arg3);
                                this.queueActionWith(5, 1);
                                break;
                            }
                            case 3: {
                                // bit 17 marks a card refilled from the reserve
                                if (command.arg2 >> 17 == 1) {
                                    final Card refill = this.piles[4].items[command.arg3].pop();
                                    this.piles[3].items[0].push(refill);
                                    refill.pileIndex = 3;
                                    refill.slotIndex = 0;
                                }
                                final boolean turnDown = (command.arg2 >> 16 & 0x1) == 0x1;
                                command.arg2 &= 65535;
                                if (turnDown) {
                                    this.piles[command.arg2].items[command.arg3].peek().state = 0;
                                }
                                this.animator.cycle = 2;
                                // arg1 packs the group the card went to in its high 16 bits and
                                // the item in its low bits, so (0 << 16) | 2 means group 0, item
                                // 2. When arg4 is not -1, a second card from that item goes back
                                // to arg4/arg5.
                                final Card moved = this.piles[command.arg1 >> 16].items[command.arg1 & 0xFFFF].pop();
                                this.piles[command.arg2].items[command.arg3].push(moved);
                                moved.pileIndex = command.arg2;
                                moved.slotIndex = command.arg3;
                                if (command.arg4 != -1) {
                                    final Card second = this.piles[command.arg1 >> 16].items[command.arg1 & 0xFFFF].pop();
                                    this.piles[command.arg4].items[command.arg5].push(second);
                                    second.pileIndex = command.arg4;
                                    second.slotIndex = command.arg5;
                                }
                                this.clearCards();
                                // With wrapAround set, any pyramid card in state 1 that is covered
                                // again by the row below returns to state 0. If the focus is in
                                // the pyramid, it then moves down onto a card now under it, column
                                // col first and col + 1 second.
                                if (this.piles[5] != null) {
                                    final PyramidGame pyramid = (PyramidGame)this.piles[5];
                                    if (pyramid.wrapAround) {
                                        for (int row = 0; row < pyramid.itemCount; ++row) {
                                            final int width = row + 1;
                                            for (int col = 0; col < width; ++col) {
                                                final Card covered;
                                                if ((covered = pyramid.items[row].findBySlot(col)) != null && covered.state == 1 && row != pyramid.itemCount - 1 && (pyramid.items[row + 1].findBySlot(col + 1) != null || pyramid.items[row + 1].findBySlot(col) != null)) {
                                                    covered.state = 0;
                                                }
                                            }
                                        }
                                    }
                                    if (this.selPile == 5) {
                                        final int row = pyramid.host.selRow;
                                        final int selCol = pyramid.host.selCol;
                                        if (row != pyramid.itemCount - 1) {
                                            if (pyramid.items[row + 1].findBySlot(selCol) != null) {
                                                pyramid.host.selRow = row + 1;
                                                pyramid.host.selCol = selCol;
                                                break;
                                            }
                                            if (pyramid.items[row + 1].findBySlot(selCol + 1) != null) {
                                                pyramid.host.selRow = row + 1;
                                                pyramid.host.selCol = selCol + 1;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            case 4: {
                                // Kind 4 (queueRedeal): with the focus temporarily on group 4,
                                // items arg1 - 1 down to 0 are each handed back to group 2 with
                                // moveItem; the focus is restored afterwards.
                                final FocusGroup tableau = this.piles[4];
                                final int dealt = command.arg1;
                                CardGame.playSound(1);
                                final int savedPile = tableau.host.selPile;
                                final int savedRow = tableau.host.selRow;
                                for (int k = dealt - 1; k >= 0; --k) {
                                    tableau.host.selPile = 4;
                                    tableau.host.selRow = k;
                                    tableau.moveItem(2, 0, true);
                                }
                                tableau.host.selPile = savedPile;
                                tableau.host.selRow = savedRow;
                                tableau.host.dirty = true;
                                break;
                            }
                            case 5: {
                                // Kind 5: a refilled card goes from group 4, item arg3, back to
                                // group 3, and the move is replayed like kind 2 with a single
                                // activate command of count arg1.
                                final Card refill = this.piles[4].items[command.arg3].pop();
                                this.piles[3].items[0].push(refill);
                                refill.pileIndex = 3;
                                refill.slotIndex = 0;
                                this.queueActionWith(0, command.arg4, command.arg5);
                                this.queueActionWith(2, command.arg1);
                                this.queueActionWith(0, command.arg2, command.arg3);
                                this.queueActionWith(5, 1);
                                break;
                            }
                        }
                        this.dirty = true;
                        this.queueActionWith(7, 64);
                    }
                    return;
                }
                // Key 128 plays the move found by the last search.
                if (CardGame.isKeyPressed(128)) {
                    CardGame.releaseKeys(128);
                    this.playPendingMove();
                    return;
                }
                // Only one of keys 4, 8, 1 and 16 is taken per frame, in that order. Taking one
                // clears all input, and any key other than 16 cancels a pending double press.
                if (CardGame.isKeyPressed(4)) {
                    key = 4;
                }
                else if (CardGame.isKeyPressed(8)) {
                    key = 8;
                }
                else if (CardGame.isKeyPressed(1)) {
                    key = 1;
                }
                else if (CardGame.isKeyPressed(16)) {
                    key = 16;
                }
                if (key != -1) {
                    CardGame.clearInput();
                    if (key != 16) {
                        this.lastFireTime = -1;
                    }
                }
                final FocusGroup current = this.piles[this.selPile];
                // holding key 2 long enough triggers the group's close action
                switch (this.holdState) {
                    // Key 2 counts as a navigation key on the frame it is first seen. While it
                    // stays held, all other input is blocked, and once elapsed is 300 past the
                    // press onClose runs once.
                    case 0: {
                        if (CardGame.isKeyPressed(2)) {
                            this.holdState = 1;
                            this.holdStart = this.elapsed;
                            key = 2;
                        }
                        break;
                    }
                    case 1: {
                        if (!CardGame.isKeyPressed(2)) {
                            this.holdState = 0;
                            return;
                        }
                        if (this.elapsed - this.holdStart >= 300) {
                            current.onClose();
                            CardGame.clearInput();
                            this.holdState = 0;
                        }
                        return;
                    }
                }
                if (key == 16) {
                    // a quick second press on the same spot sends the held card to a group that takes it
                    if (this.lastFireTime != -1 && this.selPile == this.lastFirePile && this.selRow == this.lastFireRow && this.elapsed - this.lastFireTime <= 400 && this.selection.cardCount == 1) {
                        // The held card is offered first to group 0, limited to the item matching
                        // its suit when that group has 4 items, then to groups 4, 7 and 6. Cards
                        // in group 0, cards held from another spot, and games 1, 3, 6 and 9 are
                        // never sent.
                        boolean sent;
                        send: {
                            if (this.selection.cardCount != 1) {
                                sent = false;
                            }
                            else {
                                final Card held;
                                if ((held = this.selection.peek()).pileIndex == this.selPile && held.slotIndex == this.selRow) {
                                    if (held.pileIndex == 0) {
                                        sent = false;
                                    }
                                    else if (this.gameType != 1 && this.gameType != 6 && this.gameType != 3 && this.gameType != 9) {
                                        int targetPile;
                                        if (this.findTarget(0, (this.piles[0].itemCount == 4) ? this.selection.peek().suit : -1)) {
                                            targetPile = 0;
                                        }
                                        else if (this.findTarget(4, -1)) {
                                            targetPile = 4;
                                        }
                                        else if (this.findTarget(7, -1)) {
                                            targetPile = 7;
                                        }
                                        else {
                                            if (!this.findTarget(6, -1)) {
                                                sent = false;
                                                break send;
                                            }
                                            targetPile = 6;
                                        }
                                        // The move goes into the history before the card moves, so
                                        // peekUndo below returns this entry and its flag bits can
                                        // be added to it.
                                        final int targetSlot = this.targetIndex;
                                        this.selection.resetCards(this.animator.x, this.animator.y);
                                        this.queueMoveCards(targetPile << 16 | targetSlot, held.pileIndex, held.slotIndex);
                                        this.piles[held.pileIndex].items[held.slotIndex].remove(held);
                                        this.piles[targetPile].items[targetSlot].push(held);
                                        final CardPile source;
                                        // If the move leaves a card in state 0 on top of the
                                        // source, kind 16 turns it up, and bit 16 lets undo turn
                                        // it back.
                                        if ((source = this.piles[held.pileIndex].items[held.slotIndex]).cardCount > 0 && source.peek().state == 0) {
                                            final Command last = this.peekUndo();
                                            this.queueActionWith(16, last.arg2, last.arg3);
                                            last.arg2 |= 0x10000;
                                        }
                                        // In game 7, emptying a column of group 4 refills it from
                                        // group 3's first item, and bit 17 records that for undo.
                                        if (this.gameType == 7 && this.selPile == 4 && source.cardCount == 0 && this.piles[3].items[0].cardCount > 0) {
                                            final Card refill = this.piles[3].items[0].pop();
                                            this.piles[4].items[this.selRow].push(refill);
                                            refill.pileIndex = 4;
                                            refill.slotIndex = this.selRow;
                                            refill.moved = true;
                                            this.peekUndo().arg2 |= 0x20000;
                                        }
                                        held.pileIndex = targetPile;
                                        held.slotIndex = targetSlot;
                                        held.moved = true;
                                        final int nextRow;
                                        // The focus moves to the next selectable item in the same
                                        // group. Failing that, group 4 tries groups 7, 3, 6, 2, 1
                                        // and then 0; group 1 tries group 2, or else kind 11 moves
                                        // the focus on.
                                        if ((nextRow = this.piles[this.selPile].findSelectable(this.selRow, false)) != -1) {
                                            this.selRow = nextRow;
                                        }
                                        else if (this.selPile == 4) {
                                            final FocusGroup tableau = this.piles[4];
                                            if ((this.piles[7] == null || !tableau.moveToEntry(7, -1, false)) && (this.piles[3] == null || !tableau.moveToEntry(3, -1, false)) && (this.piles[6] == null || !tableau.moveToEntry(6, -1, false)) && !tableau.moveToEntry(2, -1, false) && !tableau.moveToEntry(1, -1, false)) {
                                                tableau.moveToEntry(0, -1, false);
                                            }
                                        }
                                        else if (this.selPile == 1) {
                                            if (!this.piles[1].moveToEntry(2, -1, false)) {
                                                this.queueAction(11);
                                            }
                                        }
                                        else if (this.selPile == 7) {
                                            ((DozenGame)this.piles[this.selPile]).onHide();
                                        }
                                        this.dirty = true;
                                        CardGame.playSound(0);
                                        sent = true;
                                    }
                                    else {
                                        sent = false;
                                    }
                                }
                                else {
                                    sent = false;
                                }
                            }
                        }
                        if (sent) {
                            this.lastFireTime = -1;
                            return;
                        }
                    }
                    // A first press records its time and place for the double-press test. Pressing
                    // the held card's own item puts it back. Elsewhere confirmSelection decides,
                    // and on refusal the card is returned to its origin. With nothing held, onShow
                    // runs on the focused group.
                    this.lastFireTime = this.elapsed;
                    this.lastFirePile = this.selPile;
                    this.lastFireRow = this.selRow;
                    if (this.selection.isNotEmpty()) {
                        final Card held;
                        if ((held = this.selection.cards[0]).pileIndex == this.selPile && held.slotIndex == this.selRow) {
                            this.release(false);
                            return;
                        }
                        if (!current.confirmSelection(false, false)) {
                            this.queueActionWith(7, 18);
                            this.queueActionWith(0, held.pileIndex, held.slotIndex);
                            this.release(false);
                            this.queueActionWith(7, 64);
                        }
                        return;
                    }
                    current.onShow();
                    return;
                }
                // Other keys use the focused group's first entry with a matching key. Kind 0 jumps
                // across groups; kinds 1 and 2 step within the group before jumping, and kind 2
                // lands on the target's last item. Kinds 3 and 4 step with the flag true; kinds 5
                // and 6 use moveToKeyTarget. Kind 7 picks the foundation item for the held card,
                // and kinds 8 and 9 call onHide and onReset.
                if (key != -1) {
                    Hint hint = null;
                    int entry;
                    for (entry = 0; entry < current.entryCount && (hint = current.entries[entry]).key != key; ++entry) {}
                    if (entry != current.entryCount) {
                        switch (hint.kind) {
                            case 0: {
                                if (!current.moveToEntry(hint.firstTarget, -1, false) && !current.moveToEntry(hint.secondTarget, -1, false) && current.moveToEntry(hint.thirdTarget, -1, false)) {
                                    return;
                                }
                                break;
                            }
                            case 1: {
                                if (!current.moveFocus(1, false) && !current.moveToEntry(hint.firstTarget, -1, false) && !current.moveToEntry(hint.secondTarget, -1, false) && current.moveToEntry(hint.thirdTarget, -1, false)) {
                                    return;
                                }
                                break;
                            }
                            case 2: {
                                if (!current.moveFocus(-1, false) && (hint.firstTarget == -1 || !current.moveToEntry(hint.firstTarget, current.host.piles[hint.firstTarget].itemCount - 1, true)) && (hint.secondTarget == -1 || !current.moveToEntry(hint.secondTarget, current.host.piles[hint.secondTarget].itemCount - 1, true)) && hint.thirdTarget != -1 && current.moveToEntry(hint.thirdTarget, current.host.piles[hint.thirdTarget].itemCount - 1, true)) {
                                    return;
                                }
                                break;
                            }
                            case 3: {
                                current.moveFocus(1, true);
                                return;
                            }
                            case 4: {
                                current.moveFocus(-1, true);
                                return;
                            }
                            case 5:
                            case 6: {
                                current.moveToKeyTarget(hint, false);
                                return;
                            }
                            case 7: {
                                final FocusGroup foundations = current.host.piles[0];
                                if (current.host.selection.isNotEmpty()) {
                                    int slot;
                                    // The slot must both equal the held card's suit and pass group
                                    // 0's enterFilter; with no such slot, focus goes to item 0 of
                                    // group 6.
                                    for (slot = 0; slot < 4 && (!foundations.enterFilter.matches(current.host.selection, foundations.items[slot]) || slot != current.host.selection.peek().suit); ++slot) {}
                                    if (slot < 4) {
                                        current.host.selPile = 0;
                                        current.host.selRow = slot;
                                        return;
                                    }
                                }
                                current.moveToEntry(6, 0, false);
                                break;
                            }
                            case 8: {
                                current.onHide();
                                return;
                            }
                            case 9: {
                                current.onReset();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sends a layer number to every present group; paint calls it with 0 after the background and
     * with 1 after the tutorial overlay.
     */
    private void updatePiles(final int layer) {
        for (int i = 0; i < 8; ++i) {
            final FocusGroup focusGroup = this.piles[i];
            if (focusGroup != null) {
                focusGroup.broadcastEvent(layer);
            }
        }
    }
    
    /**
     * Draws the static scene into backBuffer by swapping CardGame.graphics for the buffer's
     * graphics and then restoring it. Image 6 holds 12 equal strips, and game g uses strip 11 - g,
     * so game 0 uses the bottom one. The strip is centred and placed 24 above the bottom edge.
     */
    final void render() {
        final Graphics graphics = CardGame.graphics;
        CardGame.graphics = this.backBuffer.getGraphics();
        CardGame.images[5].draw();
        final ImageSprite imageSprite = CardGame.images[6];
        final int stripHeight = imageSprite.height / 12;
        imageSprite.drawClipped(0, stripHeight * (11 - this.gameType), imageSprite.width, stripHeight, CardGame.width - imageSprite.width >> 1, CardGame.height - stripHeight - 4 - 20, 0);
        // Every present group's onFocusLost runs while the buffer is the drawing target.
        for (int i = 0; i < 8; ++i) {
            final FocusGroup focusGroup = this.piles[i];
            if (focusGroup != null) {
                focusGroup.onFocusLost();
            }
        }
        // Outside tutorials, a border is drawn at the top left (at y 53 in game 9), and for game 0
        // at difficulty 2 another at the top right.
        if (!this.hasMessages()) {
            if (this.gameType == 9) {
                CardGame.drawBorder(0, 53, 48, 16, 6);
            }
            else {
                CardGame.drawBorder(0, 0, 48, 16, 6);
            }
            if (this.gameType == 0 && this.difficulty == 2) {
                CardGame.drawBorder(CardGame.width - 48, 0, 48, 16, 6);
            }
        }
        CardGame.graphics = graphics;
    }
    
    /**
     * Draws one frame. Each card gets a layer: 2 if held; 1 if it needs a redraw or is in state 2,
     * but only once redrawMode is 1; 0 otherwise. The back buffer is copied, the deck slot drawn,
     * then layer 0, the tutorial hint, layer 1, and last the cursor and status.
     */
    final void paint() {
        for (int i = 0; i < this.cards.cardCount; ++i) {
            final Card card = this.cards.cards[i];
            if (this.redrawMode != 0 || card.locked) {
                if (card.locked) {
                    card.layer = 2;
                    continue;
                }
                if (card.needsRedraw() || card.state == 2) {
                    card.layer = 1;
                    continue;
                }
            }
            card.layer = 0;
        }
        CardGame.graphics.drawImage(this.backBuffer, 0, 0, 20);
        if (this.piles[2] != null) {
            final DeckGame deckGame = (DeckGame)this.piles[2];
            // The deck slot shows only when group 2 is empty or its bottom card is locked, away
            // from the deck position or in a state other than 0 or 1. A limited deck with its
            // redeals used up (for game 1, only in the listed cases) gets a slot and card back;
            // otherwise drawNarrowSlot is used.
            if (deckGame.items[0].cardCount == 0 || (deckGame.items[0].cards[0].locked || deckGame.items[0].cards[0].x != deckGame.posX << 8 || deckGame.items[0].cards[0].y != deckGame.posY << 8 || (deckGame.items[0].cards[0].state != 1 && deckGame.items[0].cards[0].state != 0))) {
                if (deckGame.maxRedeals != -1 && deckGame.redealsUsed >= deckGame.maxRedeals && (deckGame.host.gameType != 1 || deckGame.items[0].cardCount == 0 || deckGame.items[0].cards[0].locked || deckGame.items[0].cards[0].x == deckGame.posX << 8 || deckGame.items[0].cards[0].y == deckGame.posY << 8)) {
                    CardGame.drawSlot(deckGame.posX, deckGame.posY);
                    CardGame.drawCardBack(deckGame.posX, deckGame.posY);
                }
                else {
                    CardGame.drawNarrowSlot(deckGame.posX, deckGame.posY);
                }
            }
        }
        this.updatePiles(0);
        if (this.messageIndex < this.messageCount) {
            final ActionPlayer actionPlayer = this.messages[this.messageIndex];
            if (actionPlayer.state == 0) {
                // frame the cards the tutorial points at and draw an arrow to their target
                for (int j = 0; j < actionPlayer.setupCount; ++j) {
                    final Command command = actionPlayer.setupCommands[j];
                    // A kind-8 command points at the pyramid card at row arg1, slot arg2, with
                    // group 0's first item as target. Otherwise it points at arg3 cards from the
                    // top of item arg2 of group arg1, with arg4/arg5 as target unless arg4 is -1.
                    int count = 1;
                    CardPile pile = null;
                    AnimatedSprite sprite;
                    if (command.kind == 8) {
                        sprite = actionPlayer.game.piles[5].items[command.arg1].findBySlot(command.arg2);
                        pile = actionPlayer.game.piles[0].items[0];
                    }
                    else {
                        if (command.arg4 != -1) {
                            pile = actionPlayer.game.piles[command.arg4].items[command.arg5];
                        }
                        count = command.arg3;
                        final CardPile source = actionPlayer.game.piles[command.arg1].items[command.arg2];
                        sprite = source.cards[source.cardCount - count];
                    }
                    int x = sprite.x >> 8;
                    final int y = sprite.y >> 8;
                    // One card is 43 high and each extra card adds 10, so three cards give a frame
                    // 63 high.
                    final int frameHeight = (count - 1) * 10 + 43;
                    CardGame.graphics.setColor(0, 255, 255);
                    CardGame.graphics.drawRect(x - 2, y - 1, 31, frameHeight + 2);
                    CardGame.graphics.drawRect(x - 1, y, 31, frameHeight + 2);
                    if (pile != null) {
                        x += 14;
                        // The arrow drops 10 below the frame and then runs across then down, or
                        // down then across, depending on whether it is already below the target
                        // point. It ends with a 10-long stub and a marker above a point 10 below
                        // the target's top card, or 31 below an empty pile's origin.
                        int lineY = y + (count - 1) * 10 + 43;
                        int targetX;
                        int targetY;
                        if (pile.isNotEmpty()) {
                            final Card top = pile.peek();
                            targetX = (top.x >> 8) + 14;
                            targetY = (top.y >> 8) + 43;
                        }
                        else {
                            targetX = pile.originX + 14;
                            targetY = pile.originY + 21;
                        }
                        targetY += 10;
                        CardGame.graphics.drawLine(x, lineY, x, lineY + 10);
                        lineY += 10;
                        if (lineY >= targetY) {
                            CardGame.graphics.drawLine(x, lineY, targetX, lineY);
                            CardGame.graphics.drawLine(targetX, lineY, targetX, targetY);
                        }
                        else {
                            CardGame.graphics.drawLine(x, lineY, x, targetY);
                            CardGame.graphics.drawLine(x, targetY, targetX, targetY);
                        }
                        CardGame.graphics.drawLine(targetX, targetY, targetX, targetY - 10);
                        CardGame.drawMarker(targetX - 2, targetY - 10);
                    }
                }
            }
        }
        this.updatePiles(1);
        if (this.redrawMode == 1) {
            // The cursor is skipped while a tutorial hint frame is showing, unless CardGame.state
            // is 4, or while animator.cycle is 3.
            if ((this.messageIndex >= this.messageCount || this.messages[this.messageIndex].setupCount <= 0 || this.messages[this.messageIndex].state != 0) && CardGame.state == 4 && this.animator.cycle != 3) {
                // Held cards are drawn between frames of sequence 1 and 0. The top one sits 6
                // right and 10 down from the cursor, which is 1536 and 2560 in units of 1/256. An
                // extra face 2 further right and down is drawn beneath it when more than one card
                // is held.
                if (this.selection.cardCount > 0) {
                    this.animator.drawFrames(1, 1);
                    final Card top = this.selection.peek();
                    if (this.selection.cardCount > 1) {
                        CardGame.drawCardFace(0, 0, (this.animator.x >> 8) + 6 + 2, (this.animator.y >> 8) + 10 + 2);
                    }
                    final int cardX = this.animator.x + 1536;
                    final int cardY = this.animator.y + 2560;
                    CardGame.drawCardFace(top.rank, top.suit, cardX >> 8, cardY >> 8);
                    this.animator.drawFrames(0, 0);
                }
                else {
                    this.animator.draw();
                }
            }
            if (!this.hasMessages()) {
                CardGame.drawElapsedTime(this.elapsed);
            }
            // Game 0 at difficulty 2 scores -50 plus 5 per foundation card, so 10 cards show 0 and
            // all 52 show 210.
            if (this.gameType == 0 && this.difficulty == 2) {
                final FocusGroup foundations = this.piles[0];
                int score = -50;
                for (int i = 0; i < foundations.itemCount; ++i) {
                    score += foundations.items[i].cardCount * 5;
                }
                CardGame.drawScore(score);
            }
            if (this.messageIndex < this.messageCount) {
                final ActionPlayer actionPlayer = this.messages[this.messageIndex];
                // The tutorial panel uses the current step's two keywords; any exception while
                // drawing it is ignored.
                try {
                    CardGame.drawPanel(actionPlayer.secondKeyword, actionPlayer.firstKeyword, 1, actionPlayer.state == 0 || actionPlayer.actionCount == 0);
                }
                catch (Exception ex) {}
            }
        }
    }
    
    final boolean hasHeldCards() {
        return this.selection.isNotEmpty();
    }
    
    /**
     * Locking keeps update from pulling the card back to its home position and puts it on layer 2
     * in paint.
     */
    final void grab(final Card card) {
        this.selection.push(card);
        card.locked = true;
        this.animator.setSequence(1);
    }
    
    /**
     * instant puts the held cards back from the cursor position at once. Otherwise the return is
     * queued as kind 3 between speed changes, so it plays after the commands already queued.
     */
    final void release(final boolean instant) {
        if (instant) {
            this.selection.resetCards(this.animator.x, this.animator.y);
        }
        else {
            this.queueActionWith(7, 18);
            this.queueAction(3);
            this.queueActionWith(7, 64);
        }
    }
    
    final void queueAction(final int kind) {
        this.queueStep(kind, -1, -1, -1, -1);
    }
    
    final void queueActionWith(final int kind, final int arg1) {
        this.queueStep(kind, arg1, -1, -1, -1);
    }
    
    final void queueActionWith(final int kind, final int arg1, final int arg2) {
        this.queueStep(kind, arg1, arg2, -1, -1);
    }
    
    /**
     * Queues a focus change to group 5 at the given row and column.
     */
    final void queueMoveTo(final int row, final int col) {
        this.queueStep(0, 5, row, col, -1);
    }
    
    /**
     * Overwrites the next pooled slot in place. queueTail must stay below 150 until update rewinds
     * it, and ticks restarts at 0 so wait commands count from this step.
     */
    private void queueStep(final int kind, final int arg1, final int arg2, final int arg3, final int arg4) {
        final Command command = this.queue[this.queueTail];
        command.kind = kind;
        command.arg1 = arg1;
        command.arg2 = arg2;
        command.arg3 = arg3;
        command.arg4 = arg4;
        command.ticks = 0;
        ++this.queueTail;
    }
    
    /**
     * Kind 15 makes runCommand call onShow on whichever group has the focus when it runs.
     */
    final void queueFlip() {
        this.queuePending(15, -1, -1, -1, -1);
    }
    
    final void queuePendingWith(final int kind, final int arg) {
        this.queuePending(kind, arg, -1, -1, -1);
    }
    
    final void queueMove(final int pile, final int row) {
        this.queuePending(0, pile, row, -1, -1);
    }
    
    /**
     * Queues a pending focus move to group 5 at the given row and column.
     */
    final void queueMoveDown(final int row, final int col) {
        this.queuePending(0, 5, row, col, -1);
    }
    
    /**
     * Same as queueStep but for the pending move; the search resets pendingCount before it starts
     * and playPendingMove empties it.
     */
    private void queuePending(final int kind, final int arg1, final int arg2, final int arg3, final int arg4) {
        final Command command = this.pending[this.pendingCount];
        command.kind = kind;
        command.arg1 = arg1;
        command.arg2 = arg2;
        command.arg3 = arg3;
        command.arg4 = arg4;
        command.ticks = 0;
        ++this.pendingCount;
    }
    
    /**
     * Recorded as undo kind 1, which undo replays as kind 6.
     */
    final void queueCollect() {
        this.pushUndo(1, -1, -1, -1, -1, -1);
    }
    
    /**
     * Recorded as undo kind 4 with the number of items dealt.
     */
    final void queueRedeal(final int count) {
        this.pushUndo(4, count, -1, -1, -1, -1);
    }
    
    /**
     * target packs the group in the high 16 bits and the item in the low bits; the undo path also
     * adds flag bits 16 and 17 to arg2.
     */
    final void queueMoveCards(final int target, final int pile, final int row) {
        this.pushUndo(3, target, pile, row, -1, -1);
    }
    
    /**
     * When full, the entries shift down one slot, dropping the oldest. The shift copies
     * references, so the last two slots would share one object; a new Command is placed in the
     * last slot before it is filled. The pushed entry's ticks field is left unchanged.
     */
    final void pushUndo(final int kind, final int arg1, final int arg2, final int arg3, final int arg4, final int arg5) {
        // a full stack drops its oldest entry
        if (this.undoCount == 128) {
            for (int i = 0; i < this.undoCount - 1; ++i) {
                this.undoStack[i] = this.undoStack[i + 1];
            }
            this.undoCount--;
            this.undoStack[this.undoCount] = new Command();
        }
        final Command command = this.undoStack[this.undoCount];
        command.kind = kind;
        command.arg1 = arg1;
        command.arg2 = arg2;
        command.arg3 = arg3;
        command.arg4 = arg4;
        command.arg5 = arg5;
        this.undoCount++;
    }
    
    /**
     * Runs one step and returns true when it is finished. Only kind 10 can return false and keep
     * itself at the head of the queue. Any exception also counts as finished, so a failing step is
     * dropped rather than retried every frame.
     */
    private boolean runCommand(final Command command, final int ticks) {
        command.ticks += ticks;
        try {
            switch (command.kind) {
                case 0: {
                    // Kind 0 only sets the focus; kind 1 also snaps the cursor onto it with
                    // centerOn.
                    this.selPile = command.arg1;
                    this.selRow = command.arg2;
                    this.selCol = command.arg3;
                    return true;
                }
                case 1: {
                    this.selPile = command.arg1;
                    this.selRow = command.arg2;
                    this.selCol = command.arg3;
                    this.centerOn(this.selPile, this.selRow, this.selCol);
                    return true;
                }
                case 2: {
                    // Kind 2 calls activateCurrent arg1 times on the focused group.
                    for (int i = 0; i < command.arg1; ++i) {
                        this.piles[this.selPile].activateCurrent();
                    }
                    return true;
                }
                case 3: {
                    this.selection.resetCards(this.animator.x, this.animator.y);
                    return true;
                }
                case 4: {
                    this.piles[this.selPile].repeatAction(command.arg1, command.arg2, command.arg3, command.arg4 == 1);
                    return true;
                }
                case 5: {
                    this.piles[this.selPile].confirmSelection(command.arg1 == 1, command.arg2 == 1);
                    return true;
                }
                case 6: {
                    // Kind 6 calls transferAllTo(1) on group 2's first item, then faceUpLast over
                    // all cards of group 1's first item. It lowers redealsUsed, but not below 0.
                    // Except in game 1, the new top card of group 1 turns up while moving.
                    final FocusGroup group = this.piles[this.selPile];
                    final FocusGroup waste = group.host.piles[1];
                    final DeckGame deckGame = (DeckGame)group.host.piles[2];
                    deckGame.items[0].transferAllTo(1);
                    waste.items[0].faceUpLast(waste.items[0].cardCount);
                    --deckGame.redealsUsed;
                    if (deckGame.redealsUsed < 0) {
                        deckGame.redealsUsed = 0;
                    }
                    CardGame.playSound(1);
                    if (group.host.gameType != 1) {
                        waste.items[0].peek().turnUpWhileMoving();
                    }
                    group.host.dirty = true;
                    return true;
                }
                case 7: {
                    this.animator.speed = command.arg1;
                    return true;
                }
                case 10: {
                    // wait until arg1 ticks have passed
                    if (this.autoMoving) {
                        return true;
                    }
                    if (command.ticks >= command.arg1) {
                        return true;
                    }
                    break;
                }
                case 11: {
                    // Kind 11 first tries moveToKeyTarget toward group 4, then groups 2, 1, 3 and
                    // 6, each only when present.
                    final Hint key = new Hint();
                    key.firstTarget = 4;
                    // fall back to the next group that takes the focus
                    if (!this.piles[this.selPile].moveToKeyTarget(key, true)) {
                        if (!(this.piles[2] != null && this.piles[this.selPile].moveToEntry(2, -1, false)) && !(this.piles[1] != null && this.piles[this.selPile].moveToEntry(1, -1, false)) && !(this.piles[3] != null && this.piles[this.selPile].moveToEntry(3, -1, false))) {
                            if (this.piles[6] != null) {
                                this.piles[this.selPile].moveToEntry(6, -1, false);
                            }
                        }
                    }
                    return true;
                }
                case 12: {
                    // Kind 12 calls turnUp on every pyramid card in state 0 that is no longer
                    // covered by the row below.
                    final FocusGroup pyramid = (PyramidGame)this.piles[5];
                    for (int j = 0; j < pyramid.itemCount; ++j) {
                        final int width = j + 1;
                        for (int k = 0; k < width; ++k) {
                            final Card card;
                            if ((card = pyramid.items[j].findBySlot(k)) != null && card.state == 0 && (j == pyramid.itemCount - 1 || (pyramid.items[j + 1].findBySlot(k + 1) == null && pyramid.items[j + 1].findBySlot(k) == null))) {
                                card.turnUp();
                            }
                        }
                    }
                    return true;
                }
                case 14: {
                    // Kind 14 sets the top card of the given item to state 1 directly, while kind
                    // 16 calls turnUp on it.
                    this.piles[command.arg1].items[command.arg2].peek().state = 1;
                    return true;
                }
                case 15: {
                    this.piles[this.selPile].onShow();
                    return true;
                }
                case 16: {
                    this.piles[command.arg1].items[command.arg2].peek().turnUp();
                    return true;
                }
                default: {
                    return true;
                }
            }
            return false;
        }
        catch (Exception ex) {
            return true;
        }
    }
    
    /**
     * Returns the newest history entry without removing it; undoCount must be above 0.
     */
    final Command peekUndo() {
        return this.undoStack[this.undoCount - 1];
    }
    
    /**
     * Puts every card in dragCards into state 1 and empties the list.
     */
    final void clearCards() {
        this.dragCards.setState(1);
        this.dragCards.cardCount = 0;
    }
    
    /**
     * Cycle 1 makes animateStep play sequence 2 once and then return to cycle 0.
     */
    final void setAnimWait() {
        this.animator.cycle = 1;
    }
    
    /**
     * Sets the cursor's animation by cycle and then moves it. It returns true once
     * moveTowardTarget returns false. In cycles 2 and 3 it returns false while any card is
     * animating, so the queue and input wait for the cards; once they stop, the cycle returns to
     * 0. An exception counts as done.
     */
    private boolean animateStep(final int ticks, final boolean animating) {
        try {
            switch (this.animator.cycle) {
                case 0: {
                    if (this.selection.isNotEmpty()) {
                        this.animator.setSequence(1);
                        break;
                    }
                    this.animator.setSequence(0);
                    break;
                }
                case 1: {
                    this.animator.advanceFrame(2, ticks);
                    if (this.animator.isSequenceEnd()) {
                        this.animator.cycle = 0;
                    }
                    break;
                }
                case 2:
                case 3: {
                    this.animator.setSequence(0);
                    if (!animating) {
                        this.animator.cycle = 0;
                        break;
                    }
                    return false;
                }
            }
            return !this.animator.moveTowardTarget(ticks);
        }
        catch (Exception ex) {
            return true;
        }
    }
    
    /**
     * Makes update search for moves again on the next still frame.
     */
    final void markDirty() {
        this.dirty = true;
    }
    
    /**
     * Replaces the queue with the found move. The queue was drained and rewound before the search
     * ran, so queueHead is already 0 when queueTail is reset here. A held card is first sent back
     * to its origin, and dragCards is emptied before the move's commands are copied.
     */
    private void playPendingMove() {
        this.queueTail = 0;
        if (this.selection.isNotEmpty()) {
            final Card card = this.selection.cards[0];
            this.queueActionWith(7, 18);
            this.queueActionWith(0, card.pileIndex, card.slotIndex);
            this.queueAction(3);
            this.queueActionWith(7, 64);
        }
        this.clearCards();
        for (int i = 0; i < this.pendingCount; ++i) {
            final Command command = this.pending[i];
            this.queueStep(command.kind, command.arg1, command.arg2, command.arg3, command.arg4);
        }
        this.pendingCount = 0;
    }
    
    /**
     * True only in a tutorial, that is when at least one message step was loaded.
     */
    final boolean hasMessages() {
        return this.messageCount != 0;
    }
    
    /**
     * With slot -1 it finds the first item whose enterFilter takes the selection; with a slot it
     * tests only that item. It fails for a null group, when nothing matches, or when the match is
     * the item the held card already lies in. targetIndex is only meaningful after a true result.
     */
    private boolean findTarget(final int pile, final int slot) {
        this.targetIndex = 0;
        final FocusGroup focusGroup;
        if ((focusGroup = this.piles[pile]) == null) {
            return false;
        }
        int index = slot;
        if (slot == -1) {
            for (index = 0; index < focusGroup.itemCount && !focusGroup.enterFilter.matches(this.selection, focusGroup.items[index]); ++index) {}
        }
        else if (!focusGroup.enterFilter.matches(this.selection, focusGroup.items[slot])) {
            return false;
        }
        final Card top = this.selection.peek();
        if (index < focusGroup.itemCount && (top.pileIndex != pile || top.slotIndex != index)) {
            this.targetIndex = index;
            return true;
        }
        return false;
    }
    
    static {
        Solitaire.autoPlayRequested = false;
        Solitaire.debugMode = false;
    }
}
