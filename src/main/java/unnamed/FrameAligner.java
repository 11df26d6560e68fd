package unnamed;

import ca.lanredex.flight.J2MEApp;

public final class FrameAligner {
    public SpriteFrame origin;
    public ca.lanredex.flight.f target;

    public final void dispatchEvent(ca.lanredex.flight.bv container) {
        if (target != null) {
            target.a(container);
        }
    }

    public final void updateState() {
        GameApp app = (GameApp) J2MEApp.a.a;
        EffectManager effects = app.state.stateMachine;
        if (effects.isAnimating((byte) 4) || effects.isActive((byte) 4)) {
            resetState();
        }

        effects.addWidgetAt((byte) 4, (byte) 1);
    }

    public static void resetState() {
        GameApp app = (GameApp) J2MEApp.a.a;
        EffectManager effects = app.state.stateMachine;
        effects.stopAnimation((byte) 4);
        effects.deactivate((byte) 4);
    }

    public final void setEnabled(boolean enabled) {
        if (target != null) {
            target.b(enabled);
        }

    }

    public final void alignToTarget(ca.lanredex.flight.f target) {
        if (target instanceof ca.lanredex.flight.be) {
            ca.lanredex.flight.be selector = (ca.lanredex.flight.be) target;
            byte kind = selector.u;
            if (kind == -1 || kind == 6 || kind == 5 || kind == 3 || kind == 4 || kind == 2) {
                // Place beside the anchor, vertically centred on it
                ca.lanredex.flight.bs basePos = new ca.lanredex.flight.bs(target.h());
                this.target.a(basePos.a[0], (short) (basePos.a[1] + target.d / 2 - this.target.d / 2));
                this.target.k();
            } else if (kind == -3) {
                // Place left of the centred label text, vertically centred on the anchor
                ca.lanredex.flight.bs basePos = new ca.lanredex.flight.bs(target.h());
                short baseWidth = target.c;
                ca.lanredex.flight.bo label = (ca.lanredex.flight.bo) selector.e(0);
                ca.lanredex.flight.y layout = label.h;
                ca.lanredex.flight.ag labelText = label.j;
                short textWidth = (short) layout.a(labelText, 0, -1);
                ca.lanredex.flight.bs textSize = new ca.lanredex.flight.bs(textWidth, (short) layout.a.a());
                short textX = textSize.a[0];
                short posX = (short) (basePos.a[0] + (baseWidth - textX) / 2 - this.target.c);
                short posY = basePos.a[1];
                this.target.a(posX, (short) (posY + target.d / 2 - this.target.d / 2));
            }
        }

    }
}
