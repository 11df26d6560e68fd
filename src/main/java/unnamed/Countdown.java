package unnamed;

public final class Countdown extends ScreenBase {
  public boolean active2 = true;
  public int lastValue = -1;
  public byte direction = -1;
  public int count;
  public int targetCount;
  public boolean done;
  public boolean restart = true;

  public Countdown(GameContext context) {
    super(context);
  }

  public final void configure(byte direction, int value) {
    context.frameCounter = value;
    this.direction = direction;
  }

  public final void tick() {
    if (count == targetCount) {
      done = true;
    } else {
      configure((byte) 0, 1000);
    }
  }
}
