/*
 * Builds a 52-card deck in which each card byte combines suit bits masked with 0x30 and the rank
 * in the low bits, then hands cards out in array order through draw.
 */
package unnamed;

import ca.lanredex.flight.Tableau;

public final class CardDeck {
    public Tableau cards = new Tableau();
    private int drawIndex;

    public CardDeck() {
        initialize();
    }

    public final byte draw() {
        return cards.data[drawIndex++];
    }

    private void initialize() {
        drawIndex = 0;
        cards.count = 0;
        cards.ensureCapacity(52);
        cards.count = 52;

        for (int rank = 0; rank < 13; ++rank) {
            for (int suit = 0; suit < 4; ++suit) {
                // Card byte: suit bits (0x30) combined with the rank
                byte card = (byte) (NibblePacker.packNibbles((byte) suit, (byte) 0) & 0x30 | (byte) rank);
                // Slot is rank*4+suit, so the four suits of one rank sit together; rank 2, suit 3
                // lands at index 11.
                cards.data[rank << 2 | suit] = card;
            }
        }

    }
}
