/*
 * Holds the animation pieces GameScene creates once and shares; getInstance returns the copy kept
 * in the app state.
 */
package unnamed;

import ca.lanredex.flight.FrameTrack;
import ca.lanredex.flight.RangedDispatcher;
import ca.lanredex.flight.SampleCurve;

public final class HudAssets
{
    public RangedDispatcher frameSet;
    public FrameTrack textSprite;
    public SampleCurve shapeBatch;
    public HudAssets() {
        super();
    }
    
    public static HudAssets getInstance() {
        return GameApp.getInstance().state.hud;
    }
}
