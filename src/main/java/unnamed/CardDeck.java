package unnamed;

public final class CardDeck {
    public ca.lanredex.flight.b cards = new ca.lanredex.flight.b();
    private int drawIndex;

    public CardDeck() {
        initialize();
    }

    public final byte draw() {
        ca.lanredex.flight.b base = this.cards;
        int idx = drawIndex;
        drawIndex = idx + 1;
        return base.a[idx];
    }

    private void initialize() {
        drawIndex = 0;
        cards.b = 0;
        ca.lanredex.flight.b base = this.cards;
        base.a(52);
        base.b = 52;

        for (int rank = 0; rank < 13; ++rank) {
            for (int suit = 0; suit < 4; ++suit) {
                // Card byte: suit bits (0x30) combined with the rank
                byte card = (byte) (NibblePacker.packNibbles((byte) suit, (byte) 0) & 0x30 | (byte) rank);
                ca.lanredex.flight.b cards = this.cards;
                cards.a[rank << 2 | suit] = card;
            }
        }

    }
}
