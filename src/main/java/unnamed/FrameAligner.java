/*
 * Positions one widget next to another and drives effect slot 4 in the shared EffectManager.
 * updateState restarts that slot: a slot that is animating or active is detached and evicted
 * through resetState, then a widget is added to it again. alignToTarget moves the target only when
 * the anchor is a SelectableItem of a listed kind; any other anchor leaves it where it is.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.RenderDelegate;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.ShortPair;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.Widget;

public final class FrameAligner {
    public SpriteFrame origin;
    public Widget target;

    public final void attachTo(Container container) {
        // Does nothing until a target widget has been set.
        if (target != null) {
            target.setParent(container);
        }
    }

    public final void updateState() {
        GameApp app = GameApp.getInstance();
        EffectManager effects = app.state.effects;
        // A running or active slot-4 effect is cleared first, so the add below always starts from
        // an empty slot.
        if (effects.isAnimating((byte) 4) || effects.isActive((byte) 4)) {
            resetState();
        }

        effects.addWidgetAt((byte) 4, (byte) 1);
    }

    public static void resetState() {
        GameApp app = GameApp.getInstance();
        EffectManager effects = app.state.effects;
        effects.detach((byte) 4);
        effects.evict((byte) 4);
    }

    public final void setVisible(boolean visible) {
        if (target != null) {
            target.setVisible(visible);
        }

    }

    public final void alignToTarget(Widget anchor) {
        if (anchor instanceof SelectableItem) {
            SelectableItem selector = (SelectableItem) anchor;
            byte kind = selector.kind;
            // Kinds outside this list and other than -3 leave the target unmoved.
            if (kind == -1 || kind == 6 || kind == 5 || kind == 3 || kind == 4 || kind == 2) {
                // Place beside the anchor, vertically centred on it
                ShortPair basePos = new ShortPair(anchor.getAbsolutePosition());
                // x is the anchor's left edge; anchor y 40, height 30 and target height 10 give 40
                // + 15 - 5 = 50.
                this.target.setPosition(basePos.coords[0], (short) (basePos.coords[1] + anchor.height / 2 - this.target.height / 2));
                this.target.moveToFront();
            } else if (kind == -3) {
                // Place left of the centred label text, vertically centred on the anchor
                ShortPair basePos = new ShortPair(anchor.getAbsolutePosition());
                short baseWidth = anchor.width;
                TextBlock label = (TextBlock) selector.getChild(0);
                RenderDelegate layout = label.font;
                CString labelText = label.text;
                short textWidth = (short) layout.advance(labelText, 0, -1);
                ShortPair textSize = new ShortPair(textWidth, (short) layout.painter.getLineHeight());
                short textX = textSize.coords[0];
                // Centred text starts (baseWidth - textWidth)/2 from the anchor's left, and
                // subtracting the target's width ends the target where the text begins; x 0, width
                // 100, text 60 and target width 12 give 20 - 12 = 8.
                short posX = (short) (basePos.coords[0] + (baseWidth - textX) / 2 - this.target.width);
                short posY = basePos.coords[1];
                this.target.setPosition(posX, (short) (posY + anchor.height / 2 - this.target.height / 2));
            }
        }

    }
}
