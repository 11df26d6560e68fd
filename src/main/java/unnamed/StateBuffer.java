/*
 * Serializes the settings into one 1024-byte array and, when a level is active, adds a full
 * snapshot of the current deal, then hands the array to SolitaireCanvas.writeSaveData. A single
 * private cursor, position, serves both writes and reads. writeSettings and readSettings reset it
 * to 0, so after readSettings it points at the first game byte and the public read methods can
 * continue from there. The settings block is 118 bytes: six single bytes, then 12 times a boolean
 * and two ints, then one int.
 */
package unnamed;

final class StateBuffer {
  byte[] buffer = new byte[1024];
  private int position;

  final void saveGame() {
    Solitaire level = CardGame.level;

    if (!CardGame.hasActiveLevel()) {
      writeSettings();
    } else {
      // Steps the level in 500-unit updates with autoMoving set until isIdle reports true, so
      // pending moves finish before card positions are recorded.
      while (!level.isIdle()) {
        level.autoMoving = true;
        level.update(500);
      }

      level.autoMoving = false;

      // Store current game type
      CardGame.pendingLevel = level.gameType;
      // pendingLevel is the last settings field, so the game type lands in bytes 114 to 117.
      writeSettings();

      CardPile pile = CardGame.level.cards;
      int cardCount = pile.cardCount;

      writeByte(cardCount);
      for (int i = 0; i < cardCount; i++) {
        Card card = pile.cards[i];

        int visibility = 0;

        // States 0, 4 and 6 are stored as 0, state 2 as 2, and any other state as 1.
        if (card.state == 0 || card.state == 4 || card.state == 6) {
          visibility = 0;
        } else if (card.state == 2) {
          visibility = 2;
        } else {
          visibility = 1;
        }

        int rank = card.rank;
        int suit = card.suit;
        // -1 is written as 255, the value readUnsignedByte returns for it; selCol below does the
        // same.
        int targetIndex = card.position != -1 ? card.position : 255;

        writeByte(visibility);
        writeByte(rank);
        writeByte(suit);
        writeByte(targetIndex);
        writeBoolean(card.locked);
      }

      for (int i = 0; i < 8; i++) {
        FocusGroup group = level.piles[i];
        // A null group writes nothing, so the layout after this point depends on which of the
        // eight groups exist.
        if (group == null)
          continue;

        for (int j = 0; j < group.itemCount; j++) {
          pile = group.items[j];

          cardCount = pile.cardCount;

          writeByte(cardCount);

          for (int k = 0; k < cardCount; k++) {
            Card card = pile.cards[k];

            writeByte(card.index);
          }
        }
      }

      int redealsUsed = 0;
      int pendingRank = 0;
      int pendingSuit = 0;

      if (level.piles[2] != null) {
        redealsUsed = ((DeckGame) level.piles[2]).redealsUsed;
      }

      // Only game type 7 stores its pending card; other game types write zeros for rank and suit.
      if (level.gameType == 7) {
        FoundationsGame foundations = (FoundationsGame) level.piles[0];
        pendingRank = foundations.pendingCard.rank;
        pendingSuit = foundations.pendingCard.suit;
      }

      writeByte(redealsUsed);
      writeByte(pendingRank);
      writeByte(pendingSuit);

      int difficulty = level.difficulty;
      int dealType = level.dealType;

      writeByte(difficulty);
      writeByte(dealType);

      int selPile = level.selPile;
      int selRow = level.selRow;
      int selCol = level.selCol != -1 ? level.selCol : 255;

      writeByte(selPile);
      writeByte(selRow);
      writeByte(selCol);

      writeInt(level.elapsed);
    }

    // The whole array is passed, not only the bytes written this time.
    SolitaireCanvas.writeSaveData(buffer);
  }

  private void writeBoolean(boolean value) {
    buffer[position++] = (byte) (value ? 1 : 0);
  }

  private void writeByte(int value) {
    buffer[position++] = (byte) value;
  }

  /**
   * Little-endian: 0x01020304 becomes the bytes 04, 03, 02, 01.
   */
  private void writeInt(int value) {
    buffer[position++] = (byte) value;
    buffer[position++] = (byte) (value >> 8);
    buffer[position++] = (byte) (value >> 16);
    buffer[position++] = (byte) (value >> 24);
  }

  final boolean readBoolean() {
    int data = buffer[position++];

    return data != 0;
  }

  final int readUnsignedByte() {
    int data = buffer[position++] & 255;

    return data;
  }

  final int readInt() {
    // Masking each byte with 255 stops sign extension from setting the higher bits.
    int data = buffer[position++] & 255;
    data |= (buffer[position++] & 255) << 8;
    data |= (buffer[position++] & 255) << 16;
    data |= (buffer[position++] & 255) << 24;

    return data;
  }

  final void writeSettings() {
    position = 0;

    writeByte(CardGame.mode);
    writeByte(CardGame.themeChoice);
    writeByte(CardGame.gameChoice);
    writeByte(CardGame.difficulty);
    writeByte(CardGame.dealType);
    writeByte(CardGame.suitMode);

    for (int i = 0; i < 12; i++) {
      writeBoolean(CardGame.tutorialOffered[i]);
      writeInt(CardGame.bestTimes[i]);
      writeInt(CardGame.winCounts[i]);
    }

    writeInt(CardGame.pendingLevel);
  }

  final void readSettings() {
    position = 0;

    CardGame.mode = readUnsignedByte();

    CardGame.themeChoice = readUnsignedByte();
    CardGame.gameChoice = readUnsignedByte();
    CardGame.difficulty = readUnsignedByte();
    CardGame.dealType = readUnsignedByte();
    CardGame.suitMode = readUnsignedByte();

    for (int i = 0; i < 12; i++) {
      CardGame.tutorialOffered[i] = readBoolean();
      CardGame.bestTimes[i] = readInt();
      CardGame.winCounts[i] = readInt();
    }

    CardGame.pendingLevel = readInt();
  }
}
