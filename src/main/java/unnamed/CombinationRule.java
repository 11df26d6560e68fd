/*
 * A pile combination read from the script, used to decide whether the top card of one pile can be
 * played. parse records a kind and a list of piles, with the first pile kept apart from the rest.
 * tryCombination then checks the top card of a given pile and, on success, queues the moves on the
 * board as one bracketed sequence. It plays that card alone when it is a king, or together with a
 * card named by the given commands when their face values add to thirteen.
 */
package unnamed;

/**
 * A combination of piles read from the script. The top card of a pile can be
 * played alone when it is a king, or together with one of the given cards
 * when their ranks add up to thirteen.
 */
final class CombinationRule {
    Solitaire board;
    int kind;
    int firstPile;
    int[] otherPiles;
    int otherCount;


    CombinationRule() {
        kind = -1;
        firstPile = -1;
        otherPiles = new int[3];
        for (int i = 0; i < 3; i++) {
            otherPiles[i] = -1;
        }

    }

    /**
     * The kind is looked up in keyword table 5 and each following token in table 0 until a blank
     * is ahead; at most four pile names fit, the first becoming firstPile and the rest otherPiles.
     */
    final void parse(Solitaire solitaire, Tokenizer script) {
        int piles[] = new int[4];
        for (int i = 0; i < 4; i++) {
            piles[i] = -1;
        }

        board = solitaire;
        script.skipWhitespace();
        script.readRawToken();
        kind = CardGame.lookupString(script.token, 5);
        int count = 0;
        do {
            if (script.isBlankAhead()) {
                break;
            }
            script.readRawToken();
            PackedString string = script.token;
            piles[count++] = CardGame.lookupString(string, 0);
        } while (true);
        firstPile = piles[0];
        otherCount = count - 1;
        for (int i = 0; i < otherCount; i++) {
            otherPiles[i] = piles[i + 1];
        }
    }

    /**
     * Returns false without queuing anything when slot 0 of the pile is empty. Otherwise the
     * queued moves are bracketed by pending entries 7/18 and 7/64.
     */
    final boolean tryCombination(int fitPile, Command commands[], int cmdCount) {
        if (!board.piles[fitPile].items[0].isNotEmpty()) {
            return false;
        }
        Card card;
        if ((card = board.piles[fitPile].items[0].peek()).rank == 12) {
            board.queuePendingWith(7, 18);
            board.queueMove(fitPile, 0);
            board.queueFlip();
            board.queuePendingWith(7, 64);

            return true;
        }

        for (int i = 0; i < cmdCount; i++) {
            int item = commands[i].arg1;
            int slot = commands[i].arg2;
            // Each command must name a slot that holds a card in group 5, since the result is used
            // without a null check.
            Card other = board.piles[5].items[item].findBySlot(slot);

            // Ranks are zero-based, so face values summing to 13 means rank + rank + 1 == 12: a
            // five (rank 4) and an eight (rank 7) give 4 + 7 + 1 = 12.
            if (card.rank + other.rank + 1 == 12) {

                board.queuePendingWith(7, 18);
                board.queueMoveDown(item, slot);
                board.queueFlip();
                board.queueMove(fitPile, 0);
                board.queueFlip();
                board.queuePendingWith(7, 64);

                return true;
            }
        }

        return false;
    }
}
