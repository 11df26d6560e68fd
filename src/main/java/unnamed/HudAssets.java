package unnamed;

public final class HudAssets
{
    public ca.lanredex.flight.RangedDispatcher frameSet;
    public ca.lanredex.flight.FrameTrack textSprite;
    public ca.lanredex.flight.SampleCurve shapeBatch;
    public HudAssets() {
        super();
    }
    
    public static HudAssets getInstance() {
        final GameApp instance = GameApp.getInstance();
        return instance.state.hud;
    }
}
