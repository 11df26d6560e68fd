/*
 * Runs the game as a MIDlet whose single worker thread does the game work. Platform callbacks only
 * post events, each packed into a long in an eight-slot queue; the loop in run drains that queue
 * under the shared lock, then ticks the game clock, repaints when both render and paint flags are
 * set, and advances the load queue. Pausing records pauseTime and resumeGame shifts startTime by
 * the paused span, so game time leaves pauses out.
 */
package ca.lanredex.flight;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import unnamed.GameApp;

public class J2MEApp extends MIDlet implements Runnable
{
	private int queueSize;
	private long[] eventQueue;
	private long pauseTime;
	private long startTime;
	private boolean canStart;
	private volatile boolean paused;
	private boolean exitOnDestroy;
	private volatile boolean pausing;
	private String url;
	private boolean processing;
	private long resumeTime;
	private boolean mutedBeforePause;
	private volatile boolean destroyed;

	public static J2MEApp instance;
	public static Object lock = new Object();
	public boolean needsRepaint;
	public boolean resumeOnShow;
	private static GameCanvas canvas;
	public Thread thread;
	public static GameContext context;
	public static GameScreen game;

	public J2MEApp()
	{
		this.eventQueue = new long[8];
		// -1 means no pause is recorded.
		this.pauseTime = -1L;
		this.url = "";
		this.startTime = System.currentTimeMillis();
		this.resumeTime = System.currentTimeMillis();

		this.canStart = true;

		instance = this;
		GameCanvas.app = this;
	}

	public final void setExitOnDestroy(boolean exit)
	{
		exitOnDestroy = exit;
	}

	public final void setUrl(String url)
	{
		this.url = url;
	}

	public final boolean openUrl(String url) throws ConnectionNotFoundException
	{
		return platformRequest(url);
	}

	protected void startApp()
	{
		resumeGame();
	}

	public final void resumeGame()
	{
		if (pauseTime != -1L)
		{
			startTime += System.currentTimeMillis() - pauseTime;
			pauseTime = -1L;
		}

		// The first start builds the context, renderer and game screen and starts the worker;
		// canStart stays true until run begins, so later calls fall through to posting resume
		// events.
		if (thread == null && canStart)
		{
			thread = new Thread(this);

			context = new GameContext();
			context.app = this;

			ScreenMode defaultScreenMode = new ScreenMode(240, 320, 24);

			ClipRenderer renderer = new ClipRenderer(defaultScreenMode);

			SpriteHolder.current = null;
			SpriteHolder.current = renderer;
			game = new GameApp();

			thread.start();
			return;
		}

		if (pausing || paused)
			postEvent((short)6);
	}

	protected void pauseApp()
	{
		pauseGame();
	}

	public final void pauseGame()
	{
		long time = System.currentTimeMillis();

		if (this.pauseTime == -1L)
			this.pauseTime = time;

		// A pause event is posted once per pause, and only after the worker is running and before
		// destroy.
		if (!pausing && !paused && !canStart && !destroyed)
			postEvent((short)5);
	}

	protected void destroyApp(boolean unconditional)
	{
		if (!destroyed)
		{
			destroyed = true;
			game.onExit();
		}
	}

	public final void shutdown()
	{
		destroyed = true;

		game.onExit();
		ScreenManager sm = ScreenManager.getInstance();
		sm.stopAll();

		System.gc();

		if (exitOnDestroy)
			try
			{
				// When exit is requested, the saved url is opened through the platform before the
				// MIDlet is destroyed; any failure is ignored.
				platformRequest(url);
			}
			catch (Exception e) { }

		notifyDestroyed();
	}

	public void run()
	{
		canvas = new GameCanvas();
		GameCanvas.needsRender = false;
		Display.getDisplay(this).setCurrent(canvas);

		// canStart goes false only once the canvas is current, which is what allows pauseGame to
		// post events.
		canStart = false;

		while (!destroyed)
		{
			long beforeTime = System.currentTimeMillis();

			try
			{
				Thread.sleep(10L);
			}
			catch (Exception ignored)
			{
			}

			synchronized (lock)
			{
				while (this.queueSize > 0)
				{
					int eventCode = 0;
					int eventData = 0;

					synchronized (this.eventQueue)
					{
						// a pause posted meanwhile may have emptied the queue
						if (this.queueSize == 0)
							break;

						// code in the top 16 bits, data in the 32 bits below it
						eventCode = (short)(eventQueue[0] >>> 48);
						// Worked case: key -5 is stored as high half 0xFFFF and low half 0xFFFB,
						// and this mask and shift rebuild 0xFFFFFFFB, which the int cast reads as
						// -5.
						eventData = (int)((eventQueue[0] & 0xFFFFFFFF0000L) >>> 16);

						if (this.queueSize > 1)
						{
							// Slots shift left by one; the last slot keeps a stale copy that
							// queueSize no longer covers.
							for (int j = 0; j < 7; j++)
								this.eventQueue[j] = this.eventQueue[j + 1];
						}
						this.queueSize -= 1;
					}

					switch (eventCode)
					{
						case 1:
							canvas.onKeyPressed(eventData);
							break;
						case 2:
							canvas.onKeyReleased(eventData);
							break;
						case 3:
							GameCanvas.pressKey(eventData);
							break;
						case 4:
							GameCanvas.releaseKey(eventData);
							break;
						case 5: // pause
							pausing = false;
							paused = true;
							GameScreen glPause1 = context.game;
							if (glPause1.active)
							{
								glPause1.active = false;

								glPause1.invalidate();
								glPause1.handleKey(glPause1.heldKey, true);
							}
							GameScreen glPause2 = context.game;
							if (!glPause2.paused)
							{
								glPause2.paused = true;
								glPause2.timestamps[1] = System.currentTimeMillis();
								glPause2.onPause();
							}

							break;
						case 6: // resume
							this.resumeTime = System.currentTimeMillis();
							// Resume waits until the canvas is shown before restoring the screen.
							while (!canvas.isShown())
							{
								try
								{
									Thread.sleep(10L);
								}
								catch (InterruptedException ignored)
								{
								}
							}
							if (this.paused)
							{
								GameScreen glResume1 = context.game;
								if (!glResume1.active)
								{
									glResume1.active = true;
									glResume1.invalidate();
								}
								GameScreen glResume2 = context.game;
								if (glResume2.paused)
								{
									glResume2.paused = false;
									// The screen's base time moves forward by how long it was
									// paused.
									glResume2.timestamps[0] += System.currentTimeMillis() - glResume2.timestamps[1];
									glResume2.timestamps[1] = 0L;
								}
								ScreenManager sm = ScreenManager.getInstance();
								sm.setMuted(this.mutedBeforePause);

								try
								{
									Thread.sleep(1L);
								}
								catch (InterruptedException ignored)
								{
								}
								this.paused = false;
								this.needsRepaint = true;
							}
							break;
						case 7: // render
							GameCanvas.needsRender = true;
							context.game.invalidate();
							break;
						case 8:
							GameScreen.shutdown();
							break;
					}
				}
				processing = false;
			}

			if (paused)
			{
				// While paused the loop only checks whether a hidden canvas has come back and
				// sleeps 100 ms per pass; no ticks or repaints happen.
				if (resumeOnShow && canvas.isShown())
				{
					resumeOnShow = false;
					resumeGame();
				}

				try
				{
					Thread.sleep(100L);
				}
				catch (Exception e) { }
				continue;
			}

			synchronized (lock)
			{
				// Game time freezes at pauseTime while one is recorded, otherwise runs from
				// startTime.
				int currentTime = this.pauseTime != -1L ? (int)(this.pauseTime - this.startTime) : (int)(System.currentTimeMillis() - this.startTime);

				canvas.tick(currentTime);
			}

			if (destroyed)
				break;

			// For 2 seconds after a resume every pass forces a render.
			if (beforeTime - resumeTime < 2000L)
			{
				GameCanvas.needsRender = true;
				context.game.invalidate();
			}

			GameScreen game = context.game;
			if ((GameCanvas.needsRender) && (game.needsPaint))
			{
				canvas.repaint();
				try
				{
					canvas.serviceRepaints();
				}
				catch (Exception e){}
			}

			synchronized (lock)
			{
				GameContext2 loadQueue = context.loadQueue;
				// Readers are parsed in order; the first one not yet loaded stays at the head and
				// holds back the rest until a later pass.
				while (!loadQueue.list.elements.isEmpty())
				{
					GameStateScreen commandReader = (GameStateScreen)loadQueue.list.elements.elementAt(0);

					commandReader.parseHeader();

					if (!commandReader.isLoaded())
						break;

					loadQueue.list.remove(commandReader);
				}
			}
		}
	}

	public final void postEvent(short eventCode)
	{
		enqueueEvent(eventCode, (short)0, (short)0, (short)0);
	}

	public final void postEventWithArg(short eventCode, int data)
	{
		// Splits data into high and low shorts, which the loop rebuilds into one int.
		enqueueEvent(eventCode, (short)(data >> 16), (short)data, (short)0);
	}

	private void enqueueEvent(short eventCode, short dataHigh, short dataLow, short unused)
	{
		// while paused only the resume event is accepted
		if ((pausing) || (paused))
		{
			if ((eventCode != 6))
				return;
		}

		switch (eventCode)
		{
			// Pausing saves the mute state, mutes, stops vibration and empties the queue, so the
			// pause event is queued first.
			case 5:
				pausing = true;

				mutedBeforePause = ScreenManager.getInstance().isMuted();
				ScreenManager sm = ScreenManager.getInstance();
				sm.setMuted(true);

				VibrationController vibration = VibrationController.getInstance();
				VibrationDevice device = vibration.device;
				device.vibrate(0);

				synchronized (eventQueue)
				{
					queueSize = 0;
				}

				break;
			case 6:
				ScreenManager.getInstance();
				ScreenManager sm2 = ScreenManager.getInstance();
				sm2.setMuted(false);
		}

		boolean canAdd = true;
		synchronized (eventQueue)
		{
			switch (eventCode)
			{
				// Key presses are refused at 5 queued and most other events at 6, leaving two
				// slots that only pause and resume can use.
				case 1:
					if (queueSize >= 5)
						canAdd = false;
					break;
				case 5:
				case 6:
					if (queueSize >= 8)
						canAdd = false;
					break;
				default:
					if (queueSize >= 6)
						canAdd = false;
					break;
			}
			if (canAdd)
			{
				// Code fills bits 48 to 63, dataHigh 32 to 47 and dataLow 16 to 31; the low 16
				// bits stay zero.
				long encodedEvent = (long)eventCode << 48 | (long)dataHigh << 32 & 0xFFFF00000000L | (long)dataLow << 16 & 0xFFFF0000L;

				eventQueue[(queueSize++)] = encodedEvent;
			}
		}
	}

	public static GameCanvas getCanvas()
	{
		return canvas;
	}
}
