/*
 * On tick, sets done once count equals targetCount; otherwise configure puts 1000 in the context's
 * frame counter and resets step to 0.
 */
package unnamed;

public final class Countdown extends ScreenBase {
  public boolean active2 = true;
  public int seat = -1;
  public byte step = -1;
  public int count;
  public int targetCount;
  public boolean done;
  public boolean restart = true;

  public Countdown(GameContext context) {
    super(context);
  }

  public final void configure(byte step, int value) {
    context.frameCounter = value;
    this.step = step;
  }

  public final void tick() {
    if (count == targetCount) {
      done = true;
    } else {
      configure((byte) 0, 1000);
    }
  }
}
