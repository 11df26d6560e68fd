package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Looks at and sets up the card table of the running game (CardGame.level) for the game tests.
 * Cards are named rank + suit: "A23456789TJQK" and "HSDC" (suit 0 hearts, 1 spades, 2 diamonds, 3 clubs);
 * a face-down card is written with a leading '-', a toggle-selected one with '*'.
 * Groups: 0 foundations, 1 waste, 2 deck, 3 reserve, 4 tableau, 5 pyramid, 6 cells, 7 dozen.
 */
final class SolitaireTable {
    /**
     * Indexes into the level's piles array. A game can leave some groups null, which arrange()
     * skips.
     */
    static final int FOUNDATIONS = 0, WASTE = 1, DECK = 2, RESERVE = 3, TABLEAU = 4, PYRAMID = 5, CELLS = 6, DOZEN = 7;
    private static final String RANKS = "A23456789TJQK", SUITS = "HSDC";
    final SolitaireRunner game;

    SolitaireTable(SolitaireRunner game) {
        this.game = game;
    }

    Object level() throws Exception {
        return game.field("CardGame", "level");
    }

    int levelInt(String name) throws Exception {
        return ((Number) SolitaireRunner.field(level(), name)).intValue();
    }

    Object group(int type) throws Exception {
        return ((Object[]) SolitaireRunner.field(level(), "piles"))[type];
    }

    int items(int type) throws Exception {
        return ((Number) SolitaireRunner.field(group(type), "itemCount")).intValue();
    }

    Object pile(int type, int item) throws Exception {
        return ((Object[]) SolitaireRunner.field(group(type), "items"))[item];
    }

    static int count(Object pile) throws Exception {
        return ((Number) SolitaireRunner.field(pile, "cardCount")).intValue();
    }

    int count(int type, int item) throws Exception {
        return count(pile(type, item));
    }

    /** Cards in all items of a group. */
    int total(int type) throws Exception {
        int n = 0;
        for (int i = 0; i < items(type); i++) {
            n += count(type, i);
        }
        return n;
    }

    static String name(Object card) throws Exception {
        int state = ((Number) SolitaireRunner.field(card, "state")).intValue();
        // Rank and suit are indexes into RANKS and SUITS: rank 0 is A, 12 is K.
        String n = "" + RANKS.charAt(((Number) SolitaireRunner.field(card, "rank")).intValue())
                + SUITS.charAt(((Number) SolitaireRunner.field(card, "suit")).intValue());
        // State 0 is face down and 2 is toggle-selected. Every other state is shown without a
        // mark.
        return (state == 0 ? "-" : state == 2 ? "*" : "") + n;
    }

    /** The cards of a pile, bottom first, e.g. "-KS -4H 7D". */
    String show(int type, int item) throws Exception {
        Object pile = pile(type, item);
        Object[] cards = (Object[]) SolitaireRunner.field(pile, "cards");
        StringBuilder b = new StringBuilder();
        // Only the first cardCount entries are cards of the pile; later array slots can still hold
        // old references.
        for (int i = 0; i < count(pile); i++) {
            b.append(i == 0 ? "" : " ").append(name(cards[i]));
        }
        return b.toString();
    }

    /** show() of every item of a group, joined by " | ". */
    String showGroup(int type) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < items(type); i++) {
            b.append(i == 0 ? "" : " | ").append(show(type, i));
        }
        return b.toString();
    }

    /**
     * The value must match the field's type after unboxing, e.g. an Integer for an int field.
     */
    static void set(Object obj, String name, Object value) throws Exception {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(obj, value);
                return;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    interface Job {
        void run() throws Exception;
    }

    /** Runs a job on the display thread, between two frames of the game. */
    void sync(final Job job) throws Exception {
        // One-element arrays let the anonymous Runnable hand back its result and failure.
        final Exception[] failed = new Exception[1];
        final boolean[] done = new boolean[1];
        MIDlet midlet = (MIDlet) SolitaireRunner.field(game, "midlet");
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    job.run();
                } catch (Exception e) {
                    // Only Exceptions are passed back to the caller; an Error from the job is not.
                    failed[0] = e;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // Waits at most 5 s. On timeout sync returns without error, and the job may still run
            // later.
            long end = System.currentTimeMillis() + 5000;
            while (!done[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    /** Gives the card at this index of a pile (0 = bottom) another rank and suit, e.g. "5H"; "-5H" also turns it down. */
    void rename(final int type, final int item, final int index, final String id) throws Exception {
        sync(new Job() {
            public void run() throws Exception {
                Object card = ((Object[]) SolitaireRunner.field(pile(type, item), "cards"))[index];
                // The id is a rank character then a suit character. An unknown character gives
                // index -1.
                String c = id.startsWith("-") ? id.substring(1) : id;
                set(card, "rank", RANKS.indexOf(c.charAt(0)));
                set(card, "suit", SUITS.indexOf(c.charAt(1)));
                // Without '-' the card keeps its state, so a face-down card stays down.
                if (id.startsWith("-")) {
                    set(card, "state", 0);
                }
                set(level(), "dirty", true);
            }
        });
    }

    /** The card at this index of a pile (0 = bottom). */
    Object card(int type, int item, int index) throws Exception {
        return ((Object[]) SolitaireRunner.field(pile(type, item), "cards"))[index];
    }

    /** Puts the cursor on an item of a group. */
    void cursor(int type, int item) throws Exception {
        // Column -1 stands for no pyramid slot.
        cursor(type, item, -1);
    }

    /** Puts the cursor on a card of a pyramid row (col = slot in the row). */
    void cursor(final int type, final int item, final int col) throws Exception {
        sync(new Job() {
            public void run() throws Exception {
                set(level(), "selPile", type);
                set(level(), "selRow", item);
                set(level(), "selCol", col);
            }
        });
        waitIdle();                                            // the hand moves there first
    }

    /**
     * Only posts the event. No frames pass here; callers pace the presses.
     */
    private void key(final int key, final boolean down) throws Exception {
        MIDlet midlet = (MIDlet) SolitaireRunner.field(game, "midlet");
        final org.microemu.DisplayAccess d = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        d.getDisplay().callSerially(new Runnable() {
            public void run() {
                if (down) {
                    d.keyPressed(key);
                } else {
                    d.keyReleased(key);
                }
            }
        });
    }

    /** Two presses of a key within the game's 400 ms double-press time. */
    void doublePress(int key) throws Exception {
        // Each press is 2 frames down and 2 up, so the second starts about 160 ms after the first,
        // inside the 400 ms.
        for (int i = 0; i < 2; i++) {
            key(key, true);
            game.frames(2);
            key(key, false);
            game.frames(2);
        }
        game.frames(6);
    }

    /** Holds a key down for some frames. */
    void hold(int key, int frames) throws Exception {
        key(key, true);
        game.frames(frames);
        key(key, false);
        game.frames(6);
    }

    /** As Solitaire.isIdle: no card moving or turning, cursor at rest, no queued step. */
    boolean idle() throws Exception {
        Object level = level();
        Object all = SolitaireRunner.field(level, "cards");
        Object[] cards = (Object[]) SolitaireRunner.field(all, "cards");
        for (int k = 0; k < count(all); k++) {
            int state = ((Number) SolitaireRunner.field(cards[k], "state")).intValue();
            // States 3 to 6 count as a card moving or turning. Positions are compared with equals
            // on the boxed values.
            if (state >= 3 && state <= 6 || !SolitaireRunner.field(cards[k], "x").equals(SolitaireRunner.field(cards[k], "targetX"))
                    || !SolitaireRunner.field(cards[k], "y").equals(SolitaireRunner.field(cards[k], "targetY"))) {
                return false;
            }
        }
        Object hand = SolitaireRunner.field(level, "animator");
        return SolitaireRunner.field(hand, "x").equals(SolitaireRunner.field(hand, "targetX"))
                && SolitaireRunner.field(hand, "y").equals(SolitaireRunner.field(hand, "targetY"))
                && ((Number) SolitaireRunner.field(level, "queueHead")).intValue()
                >= ((Number) SolitaireRunner.field(level, "queueTail")).intValue();
    }

    /** Waits until the game is at rest (after a few frames, so that moved cards have their new targets). */
    void waitIdle() throws Exception {
        game.frames(4);
        // The result is not checked. After 8 s without rest the test goes on, and its own asserts
        // decide.
        game.waitFor(new SolitaireRunner.Condition() {
            public boolean holds() throws Exception {
                return idle();
            }
        }, 8000);
        game.frames(5);
    }

    /**
     * Lays the cards out anew. Each spec is "type.item: cards", bottom first ("4.0: -KS QH");
     * the cards not named go first (at the bottom) to the pile named by rest ("2.0"; "-4.0" = face down).
     * Undo history, held and selected cards are cleared.
     */
    void arrange(final String rest, final String... specs) throws Exception {
        sync(new Job() {
            public void run() throws Exception {
                Object level = level();
                Object all = SolitaireRunner.field(level, "cards");
                Object[] cards = (Object[]) SolitaireRunner.field(all, "cards");
                int n = count(all);
                boolean[] used = new boolean[n];
                // All eight group types are emptied, only by count; the cards stay in the arrays
                // until overwritten.
                for (int t = 0; t < 8; t++) {
                    if (group(t) != null) {
                        for (int i = 0; i < items(t); i++) {
                            set(pile(t, i), "cardCount", 0);
                        }
                    }
                }
                set(SolitaireRunner.field(level, "selection"), "cardCount", 0);
                set(SolitaireRunner.field(level, "dragCards"), "cardCount", 0);
                boolean restDown = rest.startsWith("-");
                // rest is "type.item", e.g. "2.0", with an optional leading '-'.
                String[] r = (restDown ? rest.substring(1) : rest).split("\\.");
                int rt = Integer.parseInt(r[0]), ri = Integer.parseInt(r[1]);
                List<String> all2 = new ArrayList<String>();
                for (String s : specs) {
                    all2.add(s);
                }
                List<Object[]> placed = new ArrayList<Object[]>();
                for (String spec : all2) {
                    int colon = spec.indexOf(':');
                    String[] where = spec.substring(0, colon).trim().split("\\.");
                    int t = Integer.parseInt(where[0]), item = Integer.parseInt(where[1]);
                    // Cards are split on whitespace. An empty list after the colon gives one empty
                    // token, which is skipped.
                    for (String c : spec.substring(colon + 1).trim().split("\\s+")) {
                        if (c.length() == 0) {
                            continue;
                        }
                        boolean down = c.startsWith("-");
                        String id = down ? c.substring(1) : c;
                        int rank = RANKS.indexOf(id.charAt(0)), suit = SUITS.indexOf(id.charAt(1));
                        // Takes the first card of that rank and suit not yet placed, so with
                        // several decks the copies go in order. Naming a card more often than it
                        // exists runs past the end and throws, and sync passes that on.
                        int k = 0;
                        while (used[k] || ((Number) SolitaireRunner.field(cards[k], "rank")).intValue() != rank
                                || ((Number) SolitaireRunner.field(cards[k], "suit")).intValue() != suit) {
                            k++;
                        }
                        used[k] = true;
                        // The last entry is the state to give it: 0 face down, 1 face up.
                        placed.add(new Object[]{cards[k], t, item, down ? 0 : 1});
                    }
                }
                // Unnamed cards go first so they lie at the bottom; named cards follow on top in
                // spec order.
                for (int k = 0; k < n; k++) {
                    if (!used[k]) {
                        place(cards[k], rt, ri, restDown ? 0 : 1);
                    }
                }
                for (Object[] p : placed) {
                    place(p[0], (Integer) p[1], (Integer) p[2], (Integer) p[3]);
                }
                set(level, "undoCount", 0);
                set(level, "queueHead", 0);
                set(level, "queueTail", 0);
                set(level, "pendingCount", 0);
                set(level, "moveMode", 0);
                set(level, "dirty", true);
            }
        });
        waitIdle();
    }

    /** Pushes a card on a pile (by fields: the game lays its piles out again every frame). */
    private void place(Object card, int type, int item, int state) throws Exception {
        // No bound check: the pile's cards array must have room for one more.
        Object pile = pile(type, item);
        int n = count(pile);
        ((Object[]) SolitaireRunner.field(pile, "cards"))[n] = card;
        set(pile, "cardCount", n + 1);
        set(card, "pileIndex", type);
        set(card, "slotIndex", item);
        set(card, "state", state);
        set(card, "locked", false);
    }
}
