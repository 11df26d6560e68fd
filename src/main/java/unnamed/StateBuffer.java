package unnamed;

final class StateBuffer {
  byte[] buffer = new byte[1024];
  private int position;

  final void saveGame() {
    Solitaire level = CardGame.level;

    if (!CardGame.hasActiveLevel()) {
      writeSettings();
    } else {
      while (!level.isIdle()) {
        level.autoMoving = true;
        level.update(500);
      }

      level.autoMoving = false;

      // Store current game type
      CardGame.pendingLevel = level.gameType;
      writeSettings();

      CardPile pile = CardGame.level.cards;
      int cardCount = pile.cardCount;

      writeByte(cardCount);
      for (int i = 0; i < cardCount; i++) {
        Card card = pile.cards[i];

        int visibility = 0;

        if (card.state == 0 || card.state == 4 || card.state == 6) {
          visibility = 0;
        } else if (card.state == 2) {
          visibility = 2;
        } else {
          visibility = 1;
        }

        int rank = card.rank;
        int suit = card.suit;
        int targetIndex = card.position != -1 ? card.position : 255;

        writeByte(visibility);
        writeByte(rank);
        writeByte(suit);
        writeByte(targetIndex);
        writeBoolean(card.locked);
      }

      for (int i = 0; i < 8; i++) {
        FocusGroup group = level.piles[i];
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

      int redealCount = 0;
      int wastePositions = 0;
      int wastePile = 0;

      if (level.piles[2] != null) {
        redealCount = ((DeckGame) level.piles[2]).redealsUsed;
      }

      if (level.gameType == 7) {
        FoundationsGame found = (FoundationsGame) level.piles[0];
        wastePositions = found.pendingCard.rank;
        wastePile = found.pendingCard.suit;
      }

      writeByte(redealCount);
      writeByte(wastePositions);
      writeByte(wastePile);

      int difficulty = level.difficulty;
      int dealType = level.dealType;

      writeByte(difficulty);
      writeByte(dealType);

      int selFocus = level.selPile;
      int selPosition = level.selRow;
      int selCardCount = level.selCol != -1 ? level.selCol : 255;

      writeByte(selFocus);
      writeByte(selPosition);
      writeByte(selCardCount);

      writeInt(level.elapsed);
    }

    SolitaireCanvas.writeSaveData(buffer);
  }

  private void writeBoolean(boolean b) {
    buffer[position++] = (byte) (b ? 1 : 0);
  }

  private void writeByte(int b) {
    buffer[position++] = (byte) b;
  }

  private void writeInt(int b) {
    buffer[position++] = (byte) b;
    buffer[position++] = (byte) (b >> 8);
    buffer[position++] = (byte) (b >> 16);
    buffer[position++] = (byte) (b >> 24);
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
    int data = buffer[position++] & 255;
    data |= (buffer[position++] & 255) << 8;
    data |= (buffer[position++] & 255) << 16;
    data |= (buffer[position++] & 255) << 24;

    return data;
  }

  final void writeSettings() {
    position = 0;

    writeByte(CardGame.mode);
    writeByte(CardGame.themeLimit);
    writeByte(CardGame.cursorX);
    writeByte(CardGame.cursorY);
    writeByte(CardGame.scrollPos);
    writeByte(CardGame.turnCount);

    for (int i = 0; i < 12; i++) {
      writeBoolean(CardGame.cardRevealed[i]);
      writeInt(CardGame.cardTimes[i]);
      writeInt(CardGame.cardScores[i]);
    }

    writeInt(CardGame.pendingLevel);
  }

  final void readSettings() {
    position = 0;

    CardGame.mode = readUnsignedByte();

    CardGame.themeLimit = readUnsignedByte();
    CardGame.cursorX = readUnsignedByte();
    CardGame.cursorY = readUnsignedByte();
    CardGame.scrollPos = readUnsignedByte();
    CardGame.turnCount = readUnsignedByte();

    for (int i = 0; i < 12; i++) {
      CardGame.cardRevealed[i] = readBoolean();
      CardGame.cardTimes[i] = readInt();
      CardGame.cardScores[i] = readInt();
    }

    CardGame.pendingLevel = readInt();
  }
}
