/*
 * Runs a timed intro that loads the next screen in stages, with onChange driving every step.
 * initScreen registers the root as a command listener, and unload removes it; phase 3 also removes
 * it once more than 10000 time units have passed. The phases go 0 to 3: show the soft key; start
 * loading the screen controller's current screen with the loader flag set; wait until it is ready
 * and initialize it; after the time limit, send a key and stop listening.
 */
package unnamed;


public final class IntroScreen extends GameScreen
{
        /**
         * Captured in phase 1 from the screen controller and read in phase 2, so phase 1 must run
         * first.
         */
        private GameScreen nextScreen;
        private int phase;
	private int elapsed;

	public IntroScreen()
	{
                super(28, 0x288051);
                this.phase = 0;

                this.flags = 16;
	}

	public final void unload()
	{
                if(this.root != null)
                {
                        ca.lanredex.flight.GameScreen.getCommandList().removeListener(this.root);
                }

		super.unload();
	}

	public final void initScreen()
	{
                super.initScreen();

                ca.lanredex.flight.GameScreen.getCommandList().addListener(this.root);
	}

	public final void onShow()
	{
		super.onShow();

                GameApp.getInstance().state.holder.setCursorPosition((short)0x69, (short)0x110);
	}

	public final void onChange(int time1, int time2)
	{
                // Adds time2 on every call in every phase, so the 10000 limit counts from the
                // first onChange call.
                this.elapsed += time2;

                if(this.phase == 0)
		{
                        GameApp.getInstance().state.holder.updateSoftKey(true);

                        this.phase = 1;
		}
                else if(this.phase == 1)
		{
                        this.phase = 2;

			hasKey( -0x4c );

                        this.nextScreen = GameApp.getInstance().state.screenController.current;

			// setFlag returns the earlier value, which is restored afterwards, so the flag is true
			// only while loadResources runs.
			boolean previous = GameApp.getInstance().state.loader.setFlag(true);

                        this.nextScreen.loadResources();

			GameApp.getInstance().state.loader.setFlag(previous);
		}
                else if(this.phase == 2)
		{
                        if(this.nextScreen.isReady())
			{
                                this.phase = 3;

                                GameApp.getInstance().state.holder.updateSoftKey(false);

                                this.nextScreen.initScreen();

                                // The left slot is shown only if the screen became ready within
                                // 10000 units.
                                if(this.elapsed <= 10000)
				{
                                        this.leftSlot.setVisible(true);
				}
			}
		}
                else if(this.phase == 3)
		{
                        if(this.elapsed > 10000)
			{
                                ca.lanredex.flight.GameScreen.getCommandList().removeListener(this.root);

				hasKey( -0x57 );
			}
		}
	}

	public final void buildNodes()
	{
	}

	public final void saveCardState()
	{
	}
}
