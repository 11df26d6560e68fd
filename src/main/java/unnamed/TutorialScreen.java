package unnamed;

import ca.lanredex.flight.J2MEApp;

public final class TutorialScreen extends TimedCounter {

    public TutorialScreen(int kind, int flags, int delay) {
        super(2, 1048608, 3000);
    }

    public final void initScreen() {
        super.initScreen();
        GameApp game = (GameApp) J2MEApp.a.a;
        game.state.audio.playIndex(0);
        GameApp state = (GameApp) J2MEApp.a.a;
        EffectManager fx = state.state.stateMachine;
        fx.addWidgetAt((byte) 6, (byte) 1);
    }

    public final void loadResources() {
        KeyMapping.registerKeys(1);
        super.loadResources();
        GameApp game = (GameApp) J2MEApp.a.a;
        EffectManager fx = game.state.stateMachine;
        fx.populate(view, (byte) 6, 3, 1);
    }

    public final void release() {
        GameApp state = (GameApp) J2MEApp.a.a;
        EffectManager fx = state.state.stateMachine;
        fx.removeRange((byte) 6, 1);
        super.release();
    }
}
