/*
 * Menu screen owning effect slot 2: initScreen fills it from a bonus resource, leaving with action
 * 29 loads an overlay and adds a widget there, and unload tears both down. isLeaveDone also waits
 * for slot 2 to stop animating, so the overlay plays out before the screen goes.
 */
package unnamed;

public final class CasinoMenu extends PlaybackPanel {
    public CasinoMenu(final int slotIndex, final int resourceId) {
        super(16, 0x130026);

        flags |= 0x20;
        aligner = new FrameAligner();
        relay = new EventRelay();
    }

    @Override
    public void initScreen() {
        super.initScreen();
        track.layoutItems();
        gridRows = GridLayout.layoutRows(track, 0, -1);

        SpriteFrame bonus = ResourceLoader.getFrame(0x108021);
        GameApp host = GameApp.getInstance();
        EffectManager effects = host.state.effects;
        effects.populate(bonus.image, (byte) 2, 22, 1);
        ResourceLoader.release(bonus);
    }

    @Override
    public void unload() {
        GameApp host = GameApp.getInstance();
        EffectManager effects = host.state.effects;

        // Detaching, clearing and releasing the overlay happen only when slot 2 is still present,
        // and before the base unload.
        if (effects.hasSlot((byte) 2)) {
            effects.detach((byte) 2);
            effects.clearSlot((byte) 2);

            releaseOverlay();
        }

        super.unload();
    }


    @Override
    public void startLeave(final int action) {
        super.startLeave(action);

        if (action == 29) {
            loadOverlay();

            GameApp host = GameApp.getInstance();
            EffectManager effects = host.state.effects;

            effects.addWidgetAt((byte) 2, (byte) 1);
        }
    }

    public boolean isLeaveDone() {
        GameApp host = GameApp.getInstance();
        EffectManager effects = host.state.effects;

        if (super.isLeaveDone() && !effects.isAnimating((byte) 2)) {
            return true;
        }

        return false;
    }
}
