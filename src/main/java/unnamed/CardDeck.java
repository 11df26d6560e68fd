package unnamed;

public final class CardDeck {
    public ca.lanredex.flight.Tableau cards = new ca.lanredex.flight.Tableau();
    private int drawIndex;

    public CardDeck() {
        initialize();
    }

    public final byte draw() {
        ca.lanredex.flight.Tableau base = this.cards;
        int idx = drawIndex;
        drawIndex = idx + 1;
        return base.data[idx];
    }

    private void initialize() {
        drawIndex = 0;
        cards.count = 0;
        ca.lanredex.flight.Tableau base = this.cards;
        base.ensureCapacity(52);
        base.count = 52;

        for (int rank = 0; rank < 13; ++rank) {
            for (int suit = 0; suit < 4; ++suit) {
                // Card byte: suit bits (0x30) combined with the rank
                byte card = (byte) (NibblePacker.packNibbles((byte) suit, (byte) 0) & 0x30 | (byte) rank);
                ca.lanredex.flight.Tableau cards = this.cards;
                cards.data[rank << 2 | suit] = card;
            }
        }

    }
}
