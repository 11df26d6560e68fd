/*
 * Counts time from change notifications forwarded by its view. In state 17, elapsed delta builds
 * up to 3000; then key set 2 is registered and the phase turns active. Outside state 17, an active
 * phase calls finish after 3000 of idle time, and an inactive one stops listening.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.GameScreen;

public final class Timing extends InputListener {
	public int index;
	public int state = 0, elapsed, idleTime;
	public boolean active;
	public int[] counters = null;
	public ForwardingView view;
	
	public Timing() {
		this.view = new ForwardingView();
		this.view.owner = this;
		this.counters = new int[18];
	}
	
	@Override
	public final void onChange(int time, int delta) {
		if (this.state == 17 && !this.active) 
		{
			this.elapsed += delta;
			if (this.elapsed >= 3000) 
			{
				KeyMapping.registerKeys(2);
				this.active = true;
				this.index = 0;
				this.idleTime = 0;
			}
			return;
		}
		if (this.state == 17 || this.active) 
		{
			if (this.state != 17) 
			{
				this.idleTime += delta;
				if (this.idleTime >= 3000) 
				{
					finish();
				}
			}
		}
		else
		{
			GameScreen.getCommandList().removeListener(this.view);
		}
	}
	
	/**
	 * Keys go back to set 0 when mapKey(14) returns 6, or to set 1 otherwise, but only for an
	 * active phase.
	 */
	public final void finish() {
		if (this.active) 
		{
			this.active = false;
			final GameApp app = GameApp.getInstance();
			KeyMapping.registerKeys((app.mapKey(14) == 6) ? 0 : 1);
		}
		this.state = 0;
		GameScreen.getCommandList().removeListener(this.view);
	}
}
