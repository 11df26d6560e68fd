package unnamed;

final class ConstantTable {
  ThemeEntry[] entries = new ThemeEntry[280];
  int count = 0;

  private void addEntry(int kind, Text text, int value) {
    entries[count] = new ThemeEntry();
    entries[count].kind = kind;
    entries[count].name = text.toString();
    entries[count].value = value;
    count++;
  }

  ConstantTable() {
    addEntry(0, new Text("TABLEAU"), 4);
    addEntry(0, new Text("DECK"), 2);
    addEntry(0, new Text("WASTE"), 1);
    addEntry(0, new Text("FOUNDATIONS"), 0);
    addEntry(0, new Text("PYRAMID"), 5);
    addEntry(0, new Text("CELLS"), 6);
    addEntry(0, new Text("RESERVE"), 3);
    addEntry(0, new Text("DOZEN"), 7);

    addEntry(3, new Text("LEFT"), 16);
    addEntry(3, new Text("HCENTER"), 64);
    addEntry(3, new Text("RIGHT"), 32);
    addEntry(3, new Text("TOP"), 128);
    addEntry(3, new Text("VCENTER"), 512);
    addEntry(3, new Text("BOTTOM"), 256);

    addEntry(1, new Text("KEY_LEFT"), 4);
    addEntry(1, new Text("KEY_RIGHT"), 8);
    addEntry(1, new Text("KEY_UP"), 1);
    addEntry(1, new Text("KEY_DOWN"), 2);

    addEntry(2, new Text("GOTO_GROUP"), 0);
    addEntry(2, new Text("GOTO_PREV"), 2);
    addEntry(2, new Text("GOTO_NEXT"), 1);
    addEntry(2, new Text("GOTO_PREVCYCLIC"), 4);
    addEntry(2, new Text("GOTO_NEXTCYCLIC"), 3);
    addEntry(2, new Text("GOTOUP"), 5);
    addEntry(2, new Text("GOTODOWN"), 6);
    addEntry(2, new Text("GOTOUP_FREECELL"), 7);
    addEntry(2, new Text("ONKEYUP"), 8);
    addEntry(2, new Text("ONKEYDOWN"), 9);

    addEntry(4, new Text("STACK_EMPTY"), 1);
    addEntry(4, new Text("RANK_ACE"), 8);
    addEntry(4, new Text("RANK_KING"), 16);
    addEntry(4, new Text("NEXT_RANK"), 32);
    addEntry(4, new Text("PREV_RANK"), 64);
    addEntry(4, new Text("NEXT_RANK_CYCLIC"), 128);
    addEntry(4, new Text("PREV_RANK_CYCLIC"), 256);
    addEntry(4, new Text("ALTERNATE_COLOR"), 512);
    addEntry(4, new Text("SAME_SUIT"), 1024);
    addEntry(4, new Text("ONECARD"), 2);
    addEntry(4, new Text("TWOCARDS"), 4);
    addEntry(4, new Text("SUM_IS_KING"), 2048);
    addEntry(4, new Text("RANK_START_CARD"), 4096);
    addEntry(4, new Text("ENTIRE_SUIT"), 8192);

    addEntry(5, new Text("MOVE_FLIP"), 0);
    addEntry(5, new Text("MOVE_PLACE"), 1);
    addEntry(5, new Text("MOVE_PLACE_N"), 3);
    addEntry(5, new Text("MOVE_DEAL_FROM_DECK"), 2);
    addEntry(5, new Text("MOVE_SELECT"), 4);
    addEntry(5, new Text("MOVE_SELECT_PYRAMID"), 5);
    addEntry(5, new Text("MOVE_ENTIRE_SUIT"), 6);

    addEntry(6, new Text("ACE"), 0);
    addEntry(6, new Text("TWO"), 1);
    addEntry(6, new Text("THREE"), 2);
    addEntry(6, new Text("FOUR"), 3);
    addEntry(6, new Text("FIVE"), 4);
    addEntry(6, new Text("SIX"), 5);
    addEntry(6, new Text("SEVEN"), 6);
    addEntry(6, new Text("EIGHT"), 7);
    addEntry(6, new Text("NINE"), 8);
    addEntry(6, new Text("TEN"), 9);
    addEntry(6, new Text("JACK"), 10);
    addEntry(6, new Text("QUEEN"), 11);
    addEntry(6, new Text("KING"), 12);

    addEntry(7, new Text("HEARTS"), 0);
    addEntry(7, new Text("SPADES"), 1);
    addEntry(7, new Text("DIAMONDS"), 2);
    addEntry(7, new Text("CLUBS"), 3);

    addEntry(8, new Text("HIGHLIGHT"), 0);
    addEntry(8, new Text("ARROW_CARD"), 1);
    addEntry(8, new Text("ARROW_MOVECARDS"), 2);
    addEntry(8, new Text("PICK"), 3);
    addEntry(8, new Text("PLACE"), 4);
    addEntry(8, new Text("ACTION"), 5);
    addEntry(8, new Text("DELAY"), 6);
    addEntry(8, new Text("REDEAL_DECK"), 7);
    addEntry(8, new Text("ARROW_PYRAMID"), 8);
    addEntry(8, new Text("ACTION_PYRAMID"), 9);

    addEntry(9, new Text("IMAGE_BACKGROUND"), 5);
    addEntry(9, new Text("IMAGE_BACKGROUND_MENU"), 15);
    addEntry(9, new Text("IMAGE_MAINMENU_UP"), 7);
    addEntry(9, new Text("IMAGE_MAINMENU_DOWN"), 8);
    addEntry(9, new Text("IMAGE_WIN"), 13);
    addEntry(9, new Text("IMAGE_CARD"), 1);
    addEntry(9, new Text("IMAGE_GAMETYPES"), 6);
    addEntry(9, new Text("IMAGE_GROUP"), 14);

    addEntry(10, new Text("SOUND_CASINO"), 3);
    addEntry(10, new Text("SOUND_CASINO_WIN"), 4);
    addEntry(10, new Text("SOUND_CASINO_LOSE"), 5);
    addEntry(10, new Text("SOUND_EGYPT"), 6);
    addEntry(10, new Text("SOUND_EGYPT_WIN"), 7);
    addEntry(10, new Text("SOUND_EGYPT_LOSE"), 8);
    addEntry(10, new Text("SOUND_HOLLYWOOD"), 9);
    addEntry(10, new Text("SOUND_HOLLYWOOD_WIN"), 10);
    addEntry(10, new Text("SOUND_HOLLYWOOD_LOSE"), 11);
    addEntry(10, new Text("SOUND_BEACHCITY"), 12);
    addEntry(10, new Text("SOUND_BEACHCITY_WIN"), 13);
    addEntry(10, new Text("SOUND_BEACHCITY_LOSE"), 14);

    addEntry(11, new Text("KLONDIKE_CONTROLS"), 33);
    addEntry(11, new Text("KLONDIKE_GOAL"), 34);
    addEntry(11, new Text("KLONDIKE_RULES"), 35);
    addEntry(11, new Text("PYRAMID_CONTROLS"), 36);
    addEntry(11, new Text("PYRAMID_GOAL"), 37);
    addEntry(11, new Text("PYRAMID_RULES"), 38);
    addEntry(11, new Text("YUKON_CONTROLS"), 39);
    addEntry(11, new Text("YUKON_GOAL"), 40);
    addEntry(11, new Text("YUKON_RULES"), 41);
    addEntry(11, new Text("GOLF_CONTROLS"), 42);
    addEntry(11, new Text("GOLF_GOAL"), 43);
    addEntry(11, new Text("GOLF_RULES"), 44);
    addEntry(11, new Text("FREECELL_CONTROLS"), 45);
    addEntry(11, new Text("FREECELL_GOAL"), 46);
    addEntry(11, new Text("FREECELL_RULES"), 47);
    addEntry(11, new Text("WASP_CONTROLS"), 48);
    addEntry(11, new Text("WASP_GOAL"), 49);
    addEntry(11, new Text("WASP_RULES"), 50);
    addEntry(11, new Text("PEAKS_CONTROLS"), 51);
    addEntry(11, new Text("PEAKS_GOAL"), 52);
    addEntry(11, new Text("PEAKS_RULES"), 53);
    addEntry(11, new Text("CANFIELD_CONTROLS"), 54);
    addEntry(11, new Text("CANFIELD_GOAL"), 55);
    addEntry(11, new Text("CANFIELD_RULES"), 56);
    addEntry(11, new Text("SPIDER_CONTROLS"), 57);
    addEntry(11, new Text("SPIDER_GOAL"), 58);
    addEntry(11, new Text("SPIDER_RULES"), 59);
    addEntry(11, new Text("ELIMINATOR_CONTROLS"), 60);
    addEntry(11, new Text("ELIMINATOR_GOAL"), 61);
    addEntry(11, new Text("ELIMINATOR_RULES"), 62);
    addEntry(11, new Text("EASTHAVEN_CONTROLS"), 63);
    addEntry(11, new Text("EASTHAVEN_GOAL"), 64);
    addEntry(11, new Text("EASTHAVEN_RULES"), 65);
    addEntry(11, new Text("BAKER_CONTROLS"), 66);
    addEntry(11, new Text("BAKER_GOAL"), 67);
    addEntry(11, new Text("BAKER_RULES"), 68);
    addEntry(11, new Text("CONTROLS_KLONDIKE"), 69);
    addEntry(11, new Text("CONTROLS_PYRAMID"), 70);
    addEntry(11, new Text("CONTROLS_GOLF"), 71);
    addEntry(11, new Text("CONTROLS_BAKER"), 72);

    addEntry(11, new Text("BUILD_FOUNDATIONS"), 73);
    addEntry(11, new Text("MOVE_SINGLE_CARD"), 74);
    addEntry(11, new Text("MOVE_SINGLE_CARD_CANFIELD"), 75);
    addEntry(11, new Text("MOVE_CARDS"), 76);
    addEntry(11, new Text("MOVE_CARDS_ANY"), 77);
    addEntry(11, new Text("EMPTY_COLUMN_KING"), 78);
    addEntry(11, new Text("EMPTY_COLUMN_ANY"), 79);
    addEntry(11, new Text("EMPTY_COLUMN"), 80);
    addEntry(11, new Text("EMPTY_COLUMN_SAME_SUIT"), 81);
    addEntry(11, new Text("USE_DECK"), 82);
    addEntry(11, new Text("REDEAL_DECK"), 83);
    addEntry(11, new Text("REDEAL_TWICE"), 84);
    addEntry(11, new Text("TAKE_FROM_FOUNDATIONS"), 85);
    addEntry(11, new Text("PYRAMID_SENDTO_FOUNDATIONS"), 86);
    addEntry(11, new Text("REMOVE_KING_PAIR"), 87);
    addEntry(11, new Text("REMOVE_KING"), 88);
    addEntry(11, new Text("DECKWASTE_PAIRS"), 89);
    addEntry(11, new Text("SENDTO_FOUNDATIONS"), 90);
    addEntry(11, new Text("REMOVE_CARD"), 91);
    addEntry(11, new Text("USE_DECK_FOUNDATIONS"), 92);
    addEntry(11, new Text("MOVETO_CELLS"), 93);
    addEntry(11, new Text("MOVEFROM_CELLS"), 94);
    addEntry(11, new Text("SENDSUIT_TO_FOUNDATIONS"), 95);
    addEntry(11, new Text("MOVE_CARD_SAME_SUIT"), 96);
    addEntry(11, new Text("MOVE_CARDS_SAME_SUIT"), 97);
    addEntry(11, new Text("USE_DECK_WASP"), 98);
    addEntry(11, new Text("USE_DECK_SPIDER"), 99);
    addEntry(11, new Text("KING_ACE_SEQUENCE"), 100);
    addEntry(11, new Text("BUILD_FOUNDATIONS_CANFIELD"), 101);
    addEntry(11, new Text("BUILD_FOUNDATIONS_CANFIELD2"), 102);
    addEntry(11, new Text("BUILD_FOUNDATIONS_CANFIELD3"), 103);
    addEntry(11, new Text("RESERVE_FILL"), 104);
    addEntry(11, new Text("RESERVE_EMPTY"), 105);
    addEntry(11, new Text("MOVE_CARD_PREVRANK"), 106);
    addEntry(11, new Text("MOVE_CARDS_SAMESUIT_PREVRANK"), 107);
    addEntry(11, new Text("REMOVE_CARD_ELIMINATOR"), 108);
    addEntry(11, new Text("REMOVE_CARD_ELIMINATOR2"), 109);
  }
}
