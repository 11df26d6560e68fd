package unnamed;

public final class CasinoMenu extends PlaybackPanel {
    public CasinoMenu(final int entryId, final int helpText) {
        super(16, 0x130026);

        flags |= 0x20;
        aligner = new InputHandler();
        relay = new EventRelay();
    }

    @Override
    public void initScreen() {
        super.initScreen();
        ScreenUpdater.refresh(false);
        gridRows = GridLayout.layoutRows(track, 0, -1);

        Resource bonus = ResourceCache.load(0x108021);
        GameApp host = GameApp.getInstance();
        EffectManager effects = host.session.effects;
        effects.attach(bonus.header, (byte) 2, 22, 1);
        ResourceCache.release(bonus);
    }

    @Override
    public void dispose() {
        GameApp host = GameApp.getInstance();
        EffectManager effects = host.session.effects;

        if (effects.isVisible((byte) 2)) {
            effects.detach((byte) 2);
            effects.clearSlot((byte) 2);

            detachCard();
        }

        super.dispose();
    }


    @Override
    public void onAction(final int action) {
        super.onAction(action);

        if (action == 29) {
            checkReturn();

            GameApp host = GameApp.getInstance();
            EffectManager effects = host.session.effects;

            effects.addWidget((byte) 2, (byte) 1);
        }
    }

    public boolean canClose() {
        GameApp host = GameApp.getInstance();
        EffectManager effects = host.session.effects;

        if (super.canClose() && !effects.isAnimating((byte) 2)) {
            return true;
        }

        return false;
    }
}
