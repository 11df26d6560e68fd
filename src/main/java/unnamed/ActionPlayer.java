/*
 * Reads a brace-delimited script of commands from a Tokenizer, then replays its action commands
 * into a Solitaire game, one per call to update. load resolves each keyword through
 * CardGame.lookupString and stores the result in one of three places: the single optionCommand, up
 * to eight setup commands, or up to fifty actions. The constructor allocates all of these Command
 * objects once. update is a three-state machine: in state 0 it waits for key bit 16 or 32,
 * scrolling first if CardGame allows; in state 1 it turns each action into a burst of
 * queueActionWith calls; in state 2 it reports completion. load must run before update, since
 * update reads game and the action list.
 */
package unnamed;

final class ActionPlayer {
    Solitaire game;
    /**
     * Lookup result of the first identifier after the opening brace; update compares it with 58
     * when deciding the pauses of kind-3 actions.
     */
    int firstKeyword;
    int secondKeyword;
    /**
     * Fixed capacity of eight: a ninth setup command in one script throws
     * ArrayIndexOutOfBoundsException from load.
     */
    Command[] setupCommands;
    int setupCount;
    /**
     * One shared slot: a later option command overwrites the earlier one, and any argument it does
     * not supply keeps its previous value.
     */
    private Command optionCommand;
    /**
     * Fixed capacity of fifty actions per script; actionCount marks how many are valid.
     */
    private Command[] actions;
    int actionCount;
    private int actionIndex;
    /**
     * 0 waits for the start key, 1 replays actions and 2 means done; only the constructor sets it
     * back to 0, and load does not.
     */
    int state;


    /**
     * Every Command is created here, so load only overwrites fields; a second load reuses the same
     * objects, and any field a command does not set keeps its old value.
     */
    ActionPlayer() {
        this.setupCommands = new Command[8];

        for (int n = 0; n < 8; ++n) {
            this.setupCommands[n] = new Command();
        }

        this.optionCommand = new Command();
        this.actions = new Command[50];

        for (int n = 0; n < 50; ++n) {
            this.actions[n] = new Command();
        }

        this.state = 0;
    }

    final void load(Solitaire game, Tokenizer tokenizer) {
        this.game = game;
        tokenizer.match(new PackedString("{"));
        // Keywords resolve through table 11, command names through table 8 and command arguments
        // through table 0, so the same word can map to different numbers.
        this.firstKeyword = (CardGame.lookupString(tokenizer.readIdentifier(), 11));
        this.secondKeyword = (CardGame.lookupString(tokenizer.readIdentifier(), 11));
        this.setupCount = 0;
        this.actionCount = 0;

        while (!tokenizer.match(new PackedString("}"))) {
            tokenizer.readRawToken();
            // A number with no case below stores nothing, so any arguments that follow such a
            // keyword are read as keywords on the next passes.
            int command = CardGame.lookupString(tokenizer.token, 8);
            PackedString word;
            switch (command) {
                case 0:
                    this.optionCommand.kind = 0;
                    word = tokenizer.readIdentifier();
                    this.optionCommand.arg1 = (CardGame.lookupString(word, 0));
                    // Up to four identifiers are taken, stopping at the first blank ahead; for
                    // example, two words set arg1 and arg2 and leave arg3 and arg4 unchanged.
                    if (!tokenizer.isBlankAhead()) {
                        word = tokenizer.readIdentifier();
                        this.optionCommand.arg2 = (CardGame.lookupString(word, 0));
                        if (!tokenizer.isBlankAhead()) {
                            word = tokenizer.readIdentifier();
                            this.optionCommand.arg3 = (CardGame.lookupString(word, 0));
                            if (!tokenizer.isBlankAhead()) {
                                word = tokenizer.readIdentifier();
                                this.optionCommand.arg4 = (CardGame.lookupString(word, 0));
                            }
                        }
                    }
                    break;
                case 1:
                    this.setupCommands[this.setupCount].kind = 1;
                    word = tokenizer.readIdentifier();
                    this.setupCommands[this.setupCount].arg1 = (CardGame.lookupString(word, 0));
                    this.setupCommands[this.setupCount].arg2 = (tokenizer.readInt());
                    // This form always records 1 in arg3, where kind 2 reads an integer.
                    this.setupCommands[this.setupCount].arg3 = 1;
                    ++this.setupCount;
                    break;
                case 2:
                    this.setupCommands[this.setupCount].kind = 2;
                    word = tokenizer.readIdentifier();
                    this.setupCommands[this.setupCount].arg1 = (CardGame.lookupString(word, 0));
                    this.setupCommands[this.setupCount].arg2 = (tokenizer.readInt());
                    this.setupCommands[this.setupCount].arg3 = (tokenizer.readInt());
                    word = tokenizer.readIdentifier();
                    this.setupCommands[this.setupCount].arg4 = (CardGame.lookupString(word, 0));
                    this.setupCommands[this.setupCount].arg5 = (tokenizer.readInt());
                    ++this.setupCount;
                    break;
                case 3:
                    // Action kinds 3 to 7 and 9 go into actions in script order, which is the
                    // order update replays them.
                    this.actions[this.actionCount].kind = 3;
                    word = tokenizer.readIdentifier();
                    this.actions[this.actionCount].arg1 = (CardGame.lookupString(word, 0));
                    this.actions[this.actionCount].arg2 = (tokenizer.readInt());
                    this.actions[this.actionCount].arg3 = (tokenizer.readInt());
                    ++this.actionCount;
                    break;
                case 4:
                    this.actions[this.actionCount].kind = 4;
                    word = tokenizer.readIdentifier();
                    this.actions[this.actionCount].arg1 = (CardGame.lookupString(word, 0));
                    this.actions[this.actionCount].arg2 = (tokenizer.readInt());
                    ++this.actionCount;
                    break;
                case 5:
                    this.actions[this.actionCount].kind = 5;
                    word = tokenizer.readIdentifier();
                    this.actions[this.actionCount].arg1 = (CardGame.lookupString(word, 0));
                    this.actions[this.actionCount].arg2 = (tokenizer.readInt());
                    ++this.actionCount;
                    break;
                case 6: // delay
                    this.actions[this.actionCount].kind = 6;
                    this.actions[this.actionCount].arg1 = (tokenizer.readInt());
                    ++this.actionCount;
                    break;
                case 7:
                    this.actions[this.actionCount].kind = 7;
                    ++this.actionCount;
                    break;
                // Kind 8 takes two integers and no identifier, unlike kinds 1 and 2.
                case 8:
                    this.setupCommands[this.setupCount].kind = 8;
                    this.setupCommands[this.setupCount].arg1 = (tokenizer.readInt());
                    this.setupCommands[this.setupCount].arg2 = (tokenizer.readInt());
                    ++this.setupCount;
                    break;
                case 9:
                    this.actions[this.actionCount].kind = 9;
                    this.actions[this.actionCount].arg1 = (tokenizer.readInt());
                    this.actions[this.actionCount].arg2 = (tokenizer.readInt());
                    ++this.actionCount;
                    break;
            }
        }

    }

    /**
     * Queues the next loaded action into the game, one per call.
     * @return true once every action has been queued
     */
    final boolean update() {
        try {
            switch (this.state) {
                case 0:
                    // Bits 16 and 32 are what SolitaireCanvas.mapKey produces for keys such as -5,
                    // '\n' and '5', and for key -6.
                    if (CardGame.isKeyNewlyPressed(16) || CardGame.isKeyNewlyPressed(32)) {
                        if (CardGame.canScroll()) { // if screen needs to scroll
                            CardGame.advanceScroll();
                            break;
                        }

                        // Replay starts only once no scroll remains, so each press first pages
                        // through scrolled content.
                        state = 1;
                        actionIndex = 0;
                        break;
                    }
                    break;
                case 1:
                    Command action = this.actions[actionIndex];

                    try {
                        // Every kind except the delay is preceded by a (7, 18) call; kind 7 gets
                        // it twice.
                        if (action.kind == 6) {
                            ;
                        } else {
                            game.queueActionWith(7, 18);
                        }

                        int n;
                        switch (action.kind) {
                            case 3:
                                game.queueActionWith(0, action.arg1, action.arg2);

                                // Example: arg3 = 2 queues (0, arg1, arg2), then (2, 1), (10,
                                // 300), (2, 1), (10, 300); in game type 8 with firstKeyword 58
                                // both 300 pauses are left out.
                                for (n = 0; n < action.arg3; ++n) {
                                    game.queueActionWith(2, 1);

                                    if ((game.gameType != 8) || (firstKeyword != 58)) {
                                        game.queueActionWith(10, 300);
                                    }
                                }
                            // Kind 3 has no break of its own and falls through to this one.
                            case 0:
                            case 1:
                            case 2:
                            case 8:
                            default:
                                break;
                            case 4:
                                game.queueActionWith(0, action.arg1, action.arg2);
                                game.queueActionWith(5, 0);
                                break;
                            case 5:
                                game.queueActionWith(0, action.arg1, action.arg2);
                                game.queueAction(15);
                                break;
                            case 6: // delay
                                game.queueActionWith(10, action.arg1);
                                break;
                            case 7:
                                game.queueActionWith(7, 18);
                                if (game.gameType == 1) {
                                    // The count is read from pile 2's first item when the action
                                    // is queued; three cards queue fifteen calls here plus the
                                    // final (0, 2, 0).
                                    for (n = 0; n < game.piles[2].items[0].cardCount; ++n) {
                                        game.queueActionWith(0, 2, 0);
                                        game.queueActionWith(2, 1);
                                        game.queueActionWith(0, 1, 0);
                                        game.queueActionWith(5, 0, 1);
                                        game.queueActionWith(10, 100);
                                    }

                                    game.queueActionWith(0, 2, 0);
                                } else {
                                    game.queueActionWith(0, 2, 0);

                                    // Other game types queue one call 15 per card in that same
                                    // pile.
                                    for (n = 0; n < game.piles[2].items[0].cardCount; ++n) {
                                        game.queueAction(15);
                                    }
                                }

                                game.queueActionWith(10, 1000);
                                game.queueAction(15);
                                break;
                            case 9:
                                game.queueMoveTo(action.arg1, action.arg2);
                                game.queueAction(15);
                        }
                    } catch (Exception e) {
                        ;
                    }

                    ++actionIndex;
                    // The call that queues the last action still returns false; true comes from
                    // the next call, in state 2.
                    if (actionIndex >= actionCount) {
                        state = 2;
                    }
                    break;
                case 2:
                    return true;
            }
        } catch (Exception e) {
            ;
        }

        return false;
    }
}
