/*
 * Builds a fixed lookup table that pairs keyword strings with integer values, each under a numeric
 * kind, and fills it once in the constructor. The constructor calls addEntry in sequence, and
 * addEntry appends to the shared entries array at count, so count always equals the number of
 * filled slots. Kinds group related keywords, for example the eight pile names under kind 0, the
 * card ranks under kind 6 and the suits under kind 7. Nothing is removed or reordered after
 * construction.
 */
package unnamed;

final class ConstantTable {
  /**
   * Fixed capacity of 280; the constructor fills 173 slots, so 107 stay null, and an addEntry past
   * slot 279 would throw ArrayIndexOutOfBoundsException.
   */
  KeywordEntry[] entries = new KeywordEntry[280];
  /**
   * Number of filled slots and the index the next addEntry writes to; slots at count and above are
   * null.
   */
  int count = 0;

  /**
   * Creates the entry in place at entries[count] and sets its fields before incrementing count, so
   * afterwards the new entry sits at index count-1. The PackedString is converted with toString,
   * and only the resulting String is kept.
   */
  private void addEntry(int kind, PackedString text, int value) {
    entries[count] = new KeywordEntry();
    entries[count].kind = kind;
    entries[count].keyword = text.toString();
    entries[count].value = value;
    count++;
  }

  /**
   * The order of the calls sets each entry's array position; values inside a group are given
   * explicitly and need not follow that order.
   */
  ConstantTable() {
    // Kind 0 has eight entries with values 0 through 7, each used once, listed out of value order
    // (FOUNDATIONS, the value-0 entry, comes fourth).
    addEntry(0, new PackedString("TABLEAU"), 4);
    addEntry(0, new PackedString("DECK"), 2);
    addEntry(0, new PackedString("WASTE"), 1);
    addEntry(0, new PackedString("FOUNDATIONS"), 0);
    addEntry(0, new PackedString("PYRAMID"), 5);
    addEntry(0, new PackedString("CELLS"), 6);
    addEntry(0, new PackedString("RESERVE"), 3);
    addEntry(0, new PackedString("DOZEN"), 7);

    // Kind 3 values are single bits: 16, 32 and 64 for the horizontal names, 128, 256 and 512 for
    // the vertical ones. One of each can be ORed without overlap, e.g. HCENTER|VCENTER = 64|512 =
    // 576.
    addEntry(3, new PackedString("LEFT"), 16);
    addEntry(3, new PackedString("HCENTER"), 64);
    addEntry(3, new PackedString("RIGHT"), 32);
    addEntry(3, new PackedString("TOP"), 128);
    addEntry(3, new PackedString("VCENTER"), 512);
    addEntry(3, new PackedString("BOTTOM"), 256);

    // Kind 1 uses the four lowest bits, 1, 2, 4 and 8, one per direction.
    addEntry(1, new PackedString("KEY_LEFT"), 4);
    addEntry(1, new PackedString("KEY_RIGHT"), 8);
    addEntry(1, new PackedString("KEY_UP"), 1);
    addEntry(1, new PackedString("KEY_DOWN"), 2);

    // Kind 2 uses each value from 0 through 9 exactly once.
    addEntry(2, new PackedString("GOTO_GROUP"), 0);
    addEntry(2, new PackedString("GOTO_PREV"), 2);
    addEntry(2, new PackedString("GOTO_NEXT"), 1);
    addEntry(2, new PackedString("GOTO_PREVCYCLIC"), 4);
    addEntry(2, new PackedString("GOTO_NEXTCYCLIC"), 3);
    addEntry(2, new PackedString("GOTOUP"), 5);
    addEntry(2, new PackedString("GOTODOWN"), 6);
    addEntry(2, new PackedString("GOTOUP_FREECELL"), 7);
    addEntry(2, new PackedString("ONKEYUP"), 8);
    addEntry(2, new PackedString("ONKEYDOWN"), 9);

    // Kind 4 values are distinct powers of two from 1 to 8192, so several can be combined in one
    // int and tested with a mask. For example ALTERNATE_COLOR|NEXT_RANK is 512|32 = 544, and 544 &
    // 1024 is 0, so SAME_SUIT is not set.
    addEntry(4, new PackedString("STACK_EMPTY"), 1);
    addEntry(4, new PackedString("RANK_ACE"), 8);
    addEntry(4, new PackedString("RANK_KING"), 16);
    addEntry(4, new PackedString("NEXT_RANK"), 32);
    addEntry(4, new PackedString("PREV_RANK"), 64);
    addEntry(4, new PackedString("NEXT_RANK_CYCLIC"), 128);
    addEntry(4, new PackedString("PREV_RANK_CYCLIC"), 256);
    addEntry(4, new PackedString("ALTERNATE_COLOR"), 512);
    addEntry(4, new PackedString("SAME_SUIT"), 1024);
    addEntry(4, new PackedString("ONECARD"), 2);
    addEntry(4, new PackedString("TWOCARDS"), 4);
    addEntry(4, new PackedString("SUM_IS_KING"), 2048);
    addEntry(4, new PackedString("RANK_START_CARD"), 4096);
    addEntry(4, new PackedString("ENTIRE_SUIT"), 8192);

    // Kind 5 uses values 0 through 6, each once; MOVE_DEAL_FROM_DECK is 2 and MOVE_PLACE_N is 3
    // despite the listing order.
    addEntry(5, new PackedString("MOVE_FLIP"), 0);
    addEntry(5, new PackedString("MOVE_PLACE"), 1);
    addEntry(5, new PackedString("MOVE_PLACE_N"), 3);
    addEntry(5, new PackedString("MOVE_DEAL_FROM_DECK"), 2);
    addEntry(5, new PackedString("MOVE_SELECT"), 4);
    addEntry(5, new PackedString("MOVE_SELECT_PYRAMID"), 5);
    addEntry(5, new PackedString("MOVE_ENTIRE_SUIT"), 6);

    // Kind 6 maps ranks to 0-based values, ACE 0 up to KING 12, thirteen entries in value order.
    addEntry(6, new PackedString("ACE"), 0);
    addEntry(6, new PackedString("TWO"), 1);
    addEntry(6, new PackedString("THREE"), 2);
    addEntry(6, new PackedString("FOUR"), 3);
    addEntry(6, new PackedString("FIVE"), 4);
    addEntry(6, new PackedString("SIX"), 5);
    addEntry(6, new PackedString("SEVEN"), 6);
    addEntry(6, new PackedString("EIGHT"), 7);
    addEntry(6, new PackedString("NINE"), 8);
    addEntry(6, new PackedString("TEN"), 9);
    addEntry(6, new PackedString("JACK"), 10);
    addEntry(6, new PackedString("QUEEN"), 11);
    addEntry(6, new PackedString("KING"), 12);

    // Kind 7 maps the four suits to 0 through 3.
    addEntry(7, new PackedString("HEARTS"), 0);
    addEntry(7, new PackedString("SPADES"), 1);
    addEntry(7, new PackedString("DIAMONDS"), 2);
    addEntry(7, new PackedString("CLUBS"), 3);

    // Kind 8 uses values 0 through 9 in listing order.
    addEntry(8, new PackedString("HIGHLIGHT"), 0);
    addEntry(8, new PackedString("ARROW_CARD"), 1);
    addEntry(8, new PackedString("ARROW_MOVECARDS"), 2);
    addEntry(8, new PackedString("PICK"), 3);
    addEntry(8, new PackedString("PLACE"), 4);
    addEntry(8, new PackedString("ACTION"), 5);
    addEntry(8, new PackedString("DELAY"), 6);
    addEntry(8, new PackedString("REDEAL_DECK"), 7);
    addEntry(8, new PackedString("ARROW_PYRAMID"), 8);
    addEntry(8, new PackedString("ACTION_PYRAMID"), 9);

    // Kind 9 values are not contiguous: only 1, 5, 6, 7, 8, 13, 14 and 15 are used.
    addEntry(9, new PackedString("IMAGE_BACKGROUND"), 5);
    addEntry(9, new PackedString("IMAGE_BACKGROUND_MENU"), 15);
    addEntry(9, new PackedString("IMAGE_MAINMENU_UP"), 7);
    addEntry(9, new PackedString("IMAGE_MAINMENU_DOWN"), 8);
    addEntry(9, new PackedString("IMAGE_WIN"), 13);
    addEntry(9, new PackedString("IMAGE_CARD"), 1);
    addEntry(9, new PackedString("IMAGE_GAMETYPES"), 6);
    addEntry(9, new PackedString("IMAGE_GROUP"), 14);

    // Kind 10 runs from 3 to 14 in listing order, three entries per name prefix.
    addEntry(10, new PackedString("SOUND_CASINO"), 3);
    addEntry(10, new PackedString("SOUND_CASINO_WIN"), 4);
    addEntry(10, new PackedString("SOUND_CASINO_LOSE"), 5);
    addEntry(10, new PackedString("SOUND_EGYPT"), 6);
    addEntry(10, new PackedString("SOUND_EGYPT_WIN"), 7);
    addEntry(10, new PackedString("SOUND_EGYPT_LOSE"), 8);
    addEntry(10, new PackedString("SOUND_HOLLYWOOD"), 9);
    addEntry(10, new PackedString("SOUND_HOLLYWOOD_WIN"), 10);
    addEntry(10, new PackedString("SOUND_HOLLYWOOD_LOSE"), 11);
    addEntry(10, new PackedString("SOUND_BEACHCITY"), 12);
    addEntry(10, new PackedString("SOUND_BEACHCITY_WIN"), 13);
    addEntry(10, new PackedString("SOUND_BEACHCITY_LOSE"), 14);

    // Kind 11 values run consecutively from 33 to 109 across this block and the next, in listing
    // order, 77 entries in all.
    addEntry(11, new PackedString("KLONDIKE_CONTROLS"), 33);
    addEntry(11, new PackedString("KLONDIKE_GOAL"), 34);
    addEntry(11, new PackedString("KLONDIKE_RULES"), 35);
    addEntry(11, new PackedString("PYRAMID_CONTROLS"), 36);
    addEntry(11, new PackedString("PYRAMID_GOAL"), 37);
    addEntry(11, new PackedString("PYRAMID_RULES"), 38);
    addEntry(11, new PackedString("YUKON_CONTROLS"), 39);
    addEntry(11, new PackedString("YUKON_GOAL"), 40);
    addEntry(11, new PackedString("YUKON_RULES"), 41);
    addEntry(11, new PackedString("GOLF_CONTROLS"), 42);
    addEntry(11, new PackedString("GOLF_GOAL"), 43);
    addEntry(11, new PackedString("GOLF_RULES"), 44);
    addEntry(11, new PackedString("FREECELL_CONTROLS"), 45);
    addEntry(11, new PackedString("FREECELL_GOAL"), 46);
    addEntry(11, new PackedString("FREECELL_RULES"), 47);
    addEntry(11, new PackedString("WASP_CONTROLS"), 48);
    addEntry(11, new PackedString("WASP_GOAL"), 49);
    addEntry(11, new PackedString("WASP_RULES"), 50);
    addEntry(11, new PackedString("PEAKS_CONTROLS"), 51);
    addEntry(11, new PackedString("PEAKS_GOAL"), 52);
    addEntry(11, new PackedString("PEAKS_RULES"), 53);
    addEntry(11, new PackedString("CANFIELD_CONTROLS"), 54);
    addEntry(11, new PackedString("CANFIELD_GOAL"), 55);
    addEntry(11, new PackedString("CANFIELD_RULES"), 56);
    addEntry(11, new PackedString("SPIDER_CONTROLS"), 57);
    addEntry(11, new PackedString("SPIDER_GOAL"), 58);
    addEntry(11, new PackedString("SPIDER_RULES"), 59);
    addEntry(11, new PackedString("ELIMINATOR_CONTROLS"), 60);
    addEntry(11, new PackedString("ELIMINATOR_GOAL"), 61);
    addEntry(11, new PackedString("ELIMINATOR_RULES"), 62);
    addEntry(11, new PackedString("EASTHAVEN_CONTROLS"), 63);
    addEntry(11, new PackedString("EASTHAVEN_GOAL"), 64);
    addEntry(11, new PackedString("EASTHAVEN_RULES"), 65);
    addEntry(11, new PackedString("BAKER_CONTROLS"), 66);
    addEntry(11, new PackedString("BAKER_GOAL"), 67);
    addEntry(11, new PackedString("BAKER_RULES"), 68);
    addEntry(11, new PackedString("CONTROLS_KLONDIKE"), 69);
    addEntry(11, new PackedString("CONTROLS_PYRAMID"), 70);
    addEntry(11, new PackedString("CONTROLS_GOLF"), 71);
    addEntry(11, new PackedString("CONTROLS_BAKER"), 72);

    addEntry(11, new PackedString("BUILD_FOUNDATIONS"), 73);
    addEntry(11, new PackedString("MOVE_SINGLE_CARD"), 74);
    addEntry(11, new PackedString("MOVE_SINGLE_CARD_CANFIELD"), 75);
    addEntry(11, new PackedString("MOVE_CARDS"), 76);
    addEntry(11, new PackedString("MOVE_CARDS_ANY"), 77);
    addEntry(11, new PackedString("EMPTY_COLUMN_KING"), 78);
    addEntry(11, new PackedString("EMPTY_COLUMN_ANY"), 79);
    addEntry(11, new PackedString("EMPTY_COLUMN"), 80);
    addEntry(11, new PackedString("EMPTY_COLUMN_SAME_SUIT"), 81);
    addEntry(11, new PackedString("USE_DECK"), 82);
    // This keyword also appears under kind 8 with value 7, so the keyword alone does not pick one
    // entry; the kind tells them apart.
    addEntry(11, new PackedString("REDEAL_DECK"), 83);
    addEntry(11, new PackedString("REDEAL_TWICE"), 84);
    addEntry(11, new PackedString("TAKE_FROM_FOUNDATIONS"), 85);
    addEntry(11, new PackedString("PYRAMID_SENDTO_FOUNDATIONS"), 86);
    addEntry(11, new PackedString("REMOVE_KING_PAIR"), 87);
    addEntry(11, new PackedString("REMOVE_KING"), 88);
    addEntry(11, new PackedString("DECKWASTE_PAIRS"), 89);
    addEntry(11, new PackedString("SENDTO_FOUNDATIONS"), 90);
    addEntry(11, new PackedString("REMOVE_CARD"), 91);
    addEntry(11, new PackedString("USE_DECK_FOUNDATIONS"), 92);
    addEntry(11, new PackedString("MOVETO_CELLS"), 93);
    addEntry(11, new PackedString("MOVEFROM_CELLS"), 94);
    addEntry(11, new PackedString("SENDSUIT_TO_FOUNDATIONS"), 95);
    addEntry(11, new PackedString("MOVE_CARD_SAME_SUIT"), 96);
    addEntry(11, new PackedString("MOVE_CARDS_SAME_SUIT"), 97);
    addEntry(11, new PackedString("USE_DECK_WASP"), 98);
    addEntry(11, new PackedString("USE_DECK_SPIDER"), 99);
    addEntry(11, new PackedString("KING_ACE_SEQUENCE"), 100);
    addEntry(11, new PackedString("BUILD_FOUNDATIONS_CANFIELD"), 101);
    addEntry(11, new PackedString("BUILD_FOUNDATIONS_CANFIELD2"), 102);
    addEntry(11, new PackedString("BUILD_FOUNDATIONS_CANFIELD3"), 103);
    addEntry(11, new PackedString("RESERVE_FILL"), 104);
    addEntry(11, new PackedString("RESERVE_EMPTY"), 105);
    addEntry(11, new PackedString("MOVE_CARD_PREVRANK"), 106);
    addEntry(11, new PackedString("MOVE_CARDS_SAMESUIT_PREVRANK"), 107);
    addEntry(11, new PackedString("REMOVE_CARD_ELIMINATOR"), 108);
    addEntry(11, new PackedString("REMOVE_CARD_ELIMINATOR2"), 109);
  }
}
