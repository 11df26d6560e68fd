/*
 * Controls a menu made of a container, a label and two animated buttons read from consecutive
 * reader slots. setMode unpacks one byte into a two-bit mode and a four-bit frame; the mode
 * chooses the first button's sheet and the second button's frame.
 */
package unnamed;

import ca.lanredex.flight.AnimatedSprite;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.Widget;
import ca.lanredex.flight.Encoder;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.TileSprite;

public final class MenuPanel extends Container {
  private byte mode = 5;
  private Container child;
  private TileSprite label;
  private AnimatedSprite firstButton;
  private AnimatedSprite secondButton;
  private Encoder firstTarget;
  private Encoder secondTarget;
  private Encoder mainTarget;

  public MenuPanel(GameStateScreen reader, int index) {
    child = (Container) reader.getSlot(index++);
    label = (TileSprite) reader.getSlot(index++);
    firstButton = (AnimatedSprite) reader.getSlot(index++);
    secondButton = (AnimatedSprite) reader.getSlot(index);
  }

  public final void setMode(byte value) {
    // Example: value 0x23 gives mode 2 and first-button frame 3.
    mode = (byte) ((value & 48) >> 4);
    updateButtons((byte) ((value & 48) >> 4));
    firstButton.setFrame((byte) (value & 15));
    secondButton.setFrame(mode);
  }

  public final void setTargets(Encoder main, Encoder first, Encoder second) {
    firstTarget = first;
    secondTarget = second;
    // 5 cannot come from the two-bit field, so it means setMode has not run yet.
    if (mode != 5) {
      updateButtons(mode);
    }

    mainTarget = main;
    secondButton.setSheet(mainTarget);
  }

  public final void updateChild(boolean visible) {
    child.setVisible(visible);
  }

  public final Widget findChild() {
    return child.getChild(3);
  }

  public void updateButtons(byte mode) {
    // Modes 1 and 3 use firstTarget; 0 and 2 use secondTarget.
    if (mode == 3 || mode == 1) {
      firstButton.setSheet(firstTarget);
    } else {
      firstButton.setSheet(secondTarget);
    }
  }
}
