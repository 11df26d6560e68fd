/*
 * Holds a view and five menu panels that start empty and must be filled before any method here
 * touches them; each method either delegates to one panel by index or toggles the whole view.
 */
package unnamed;

import ca.lanredex.flight.Container;
import ca.lanredex.flight.Encoder;

public final class PanelManager {
    public Container view;
    public MenuPanel[] panels = null;
    
	public PanelManager() {
		this.panels = new MenuPanel[5];
		int i;
		for(i = 0; i < 5; i++) {
			this.panels[i] = null;
		}
	}
	
	public final void configurePanel(Encoder state, Encoder range, Encoder buttons, int index) {
		this.panels[index].setTargets(state, range, buttons);
	}
	
	public final void setPanelState(byte index, byte state) {
		this.panels[index].updateButtons(state);
	}
	
	/**
	 * Stage 0 turns all five off; 2 turns 0 to 2 on and 3 and 4 off; 3 turns 3 on and 4 off; 4
	 * turns only 4 on. Stages 3 and 4 leave the other panels as they were, and any other stage
	 * does nothing.
	 */
	public final void setStage(final byte stage) {
		switch (stage) {
			case 2: {
				int i;
				for(i = 0; i <= 2; ++i)
				{
					this.panels[i].updateChild(true);
				}
				this.panels[3].updateChild(false);
				this.panels[4].updateChild(false);
				break;
			}
			case 0: {
				int i;
				for(i = 0; i < 5; ++i)
				{
					this.panels[i].updateChild(false);
				}
				break;
			}
			case 3: {
				this.panels[3].updateChild(true);
				this.panels[4].updateChild(false);
				break;
			}
			case 4: {
				this.panels[4].updateChild(true);
				break;
			}
		}
	}
	
	public final void setEnabled(boolean enabled) {
		this.view.setVisible(enabled);
	}
}
