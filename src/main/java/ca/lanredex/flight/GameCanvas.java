/*
 * Full-screen canvas that turns platform key and visibility callbacks into events on the app's
 * queue, and, when the worker loop calls it, maps keys to actions and runs key repeat in tick.
 * paint draws the current game screen under the shared lock, taking the view rectangle from the
 * layout on first paint and reusing it after; needsRender is cleared after each paint and set
 * again by tick and render events.
 */
package ca.lanredex.flight;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
	private short viewX;
	private short viewY;
	private short viewWidth;
	private short viewHeight;
	private int lastTime;
	private boolean viewReady;
	public static boolean needsRender = true;
	private ClipRenderer renderer;
	protected static J2MEApp app;

	public GameCanvas()
	{
		setFullScreenMode(true);
		this.renderer = ((ClipRenderer)SpriteHolder.current);
	}

	protected final void hideNotify()
	{
		app.pauseGame();
		// resumeOnShow lets the worker loop resume once the canvas is shown again.
		app.resumeOnShow = true;
	}

	protected final void showNotify()
	{
		app.resumeGame();
		app.postEvent((short) 7);
	}

	public final void sizeChanged(int w, int h)
	{
	}

	protected final void keyPressed(int key)
	{
		// The raw key code is queued; mapping happens later on the worker thread in onKeyPressed.
		app.postEventWithArg((short)1, key);
	}

	protected final void keyReleased(int key)
	{
		if (key == 99999)
		{
			app.pauseGame();
			return;
		}
		app.postEventWithArg((short)2, key);
	}

	public final void paint(Graphics g)
	{
		synchronized (J2MEApp.lock)
		{
			if (!this.viewReady)
			{
				Rect layout = SpriteHolder.getLayout();
				this.viewX = layout.values[0];
				this.viewY = layout.values[1];
				this.viewWidth = layout.values[2];
				this.viewHeight = layout.values[3];
				this.viewReady = true;
			}

			this.renderer.setPlacement(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
			this.renderer.setGraphics(g);
			Sprite renderer = SpriteHolder.current;

			// mode counts down frames that are cleared to (0, 0, 0) before the game paints.
			if (renderer.mode > 0)
			{
				renderer.mode -= 1;
				renderer.clear(new ShortVector3((short)0, (short)0, (short)0));
			}

			J2MEApp.context.game.paint(renderer);

			J2MEApp.context.game.needsPaint = false;
		}
		needsRender = false;

		// A resume sets needsRepaint, so one more render is requested after this paint.
		if (app.needsRepaint)
		{
			needsRender = true;
			J2MEApp.context.game.invalidate();
			app.needsRepaint = false;
		}
	}

	protected static void pressKey(int key)
	{
		// A press of the key already held is ignored, leaving repeats to tick.
		if (J2MEApp.game.heldKey != key)
		{
			GameScreen screen = J2MEApp.game;
			screen.handleKey(key, false);
		}
	}

	protected static void releaseKey(int key)
	{
		GameScreen screen = J2MEApp.game;
		screen.handleKey(key, true);
	}

	protected final void onKeyPressed(int key)
	{
		int mappedKey = mapKeyToAction(key);
		pressKey(mappedKey);
	}

	protected final void onKeyReleased(int key)
	{
		int mappedKey = mapKeyToAction(key);
		releaseKey(mappedKey);
	}

	public final void tick(int currentTime)
	{
		GameScreen screen = J2MEApp.context.game;
		int deltaTime = currentTime - this.lastTime;

		int heldKey = screen.heldKey;
		int repeatDelay = screen.repeatDelay;

		// key repeat: initial delay, then one event every 150 ms while held
		if (heldKey != 0)
		{
			// Integer.MAX_VALUE marks a fresh hold; starting from -350 the first repeat waits
			// until more than 500 ms of ticks have added up, and each later one needs more than
			// 150.
			if (repeatDelay == Integer.MAX_VALUE)
				repeatDelay = -350;
			else if ((repeatDelay += deltaTime) > 150)
			{
				screen.sendEvent(screen.mapKey(heldKey));
				repeatDelay = 0;
			}
		}
		screen.repeatDelay = repeatDelay;

		screen.commandList.notifyChange(currentTime, deltaTime);
		this.lastTime = currentTime;
		needsRender = true;
	}

	private static int mapKeyToAction(int keyCode)
	{
		// Listed negative codes and the star and pound keys get fixed action numbers; any other
		// code goes to KeyMap.mapKey.
		int key = 0;

		if (keyCode == -1)
			key = 1;
		else if (keyCode == -2)
			key = 2;
		else if (keyCode == -3)
			key = 3;
		else if (keyCode == -4)
			key = 4;
		else if (keyCode == -11)
			key = 9;
		else if (keyCode == -8)
			key = 10;
		else if (keyCode == KEY_STAR)
			key = 16;
		else if (keyCode == KEY_POUND)
			key = 15;
		else if (keyCode == -5)
			key = 7;
		else if (keyCode == -6)
			key = 13;
		else if (keyCode == -7)
			key = 14;
		else if (keyCode == 99999)
			key = 0;
		else if (keyCode == 99999)
			key = 0;
		else if (keyCode == 99999)
			key = 0;
		else if (keyCode == 99999)
			key = 0;
		else if (keyCode == 99999)
			key = 0;
		else if (keyCode == 99999)
			key = 0;
		else
			key = KeyMap.mapKey(keyCode);
		return key;
	}
}
