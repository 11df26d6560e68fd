package unnamed;

public final class Countdown extends DeckScreen {
  public boolean active2 = true;
  public int lastValue = -1;
  public byte direction = -1;
  public int count;
  public int targetCount;

  public Countdown(GameContext context) {
    super(context);
  }

  public final void configure(byte direction, int value) {
    context.pending = value;
    this.direction = direction;
  }

  public final void tick() {
    if (count == targetCount) {
      finished = true;
    } else {
      configure((byte) 0, 1000);
    }
  }
}
