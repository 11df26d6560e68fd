/*
 * Timed screen that uses key set 1 and effect slot 6: loading fills slot 6 from the view, init
 * plays sound 0 and adds a slot-6 widget, and unload clears that range before the superclass
 * unloads. Constructor arguments are ignored in favour of fixed superclass values.
 */
package unnamed;


public final class TutorialScreen extends TimedCounter {

    public TutorialScreen(int slotIndex, int resourceId, int steps) {
        super(2, 1048608, 3000);
    }

    public final void initScreen() {
        super.initScreen();
        GameApp game = GameApp.getInstance();
        game.state.audio.playSound(0);
        GameApp app = GameApp.getInstance();
        EffectManager fx = app.state.effects;
        fx.addWidgetAt((byte) 6, (byte) 1);
    }

    public final void loadResources() {
        KeyMapping.registerKeys(1);
        super.loadResources();
        GameApp game = GameApp.getInstance();
        EffectManager fx = game.state.effects;
        fx.populate(view, (byte) 6, 3, 1);
    }

    public final void unload() {
        GameApp game = GameApp.getInstance();
        EffectManager fx = game.state.effects;
        fx.removeRange((byte) 6, 1);
        super.unload();
    }
}
