package unnamed;

import ca.lanredex.flight.J2MEApp;

public final class FrameAligner {
    public SpriteFrame origin;
    public ca.lanredex.flight.Widget target;

    public final void dispatchEvent(ca.lanredex.flight.Container container) {
        if (target != null) {
            target.setParent(container);
        }
    }

    public final void updateState() {
        GameApp app = GameApp.getInstance();
        EffectManager effects = app.state.effects;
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

    public final void setEnabled(boolean enabled) {
        if (target != null) {
            target.setVisible(enabled);
        }

    }

    public final void alignToTarget(ca.lanredex.flight.Widget target) {
        if (target instanceof ca.lanredex.flight.SelectableItem) {
            ca.lanredex.flight.SelectableItem selector = (ca.lanredex.flight.SelectableItem) target;
            byte kind = selector.kind;
            if (kind == -1 || kind == 6 || kind == 5 || kind == 3 || kind == 4 || kind == 2) {
                // Place beside the anchor, vertically centred on it
                ca.lanredex.flight.ShortPair basePos = new ca.lanredex.flight.ShortPair(target.getAbsolutePosition());
                this.target.setPosition(basePos.coords[0], (short) (basePos.coords[1] + target.height / 2 - this.target.height / 2));
                this.target.moveToFront();
            } else if (kind == -3) {
                // Place left of the centred label text, vertically centred on the anchor
                ca.lanredex.flight.ShortPair basePos = new ca.lanredex.flight.ShortPair(target.getAbsolutePosition());
                short baseWidth = target.width;
                ca.lanredex.flight.TextBlock label = (ca.lanredex.flight.TextBlock) selector.getChild(0);
                ca.lanredex.flight.RenderDelegate layout = label.font;
                ca.lanredex.flight.CString labelText = label.text;
                short textWidth = (short) layout.advance(labelText, 0, -1);
                ca.lanredex.flight.ShortPair textSize = new ca.lanredex.flight.ShortPair(textWidth, (short) layout.painter.getKind());
                short textX = textSize.coords[0];
                short posX = (short) (basePos.coords[0] + (baseWidth - textX) / 2 - this.target.width);
                short posY = basePos.coords[1];
                this.target.setPosition(posX, (short) (posY + target.height / 2 - this.target.height / 2));
            }
        }

    }
}
