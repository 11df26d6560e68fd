/*
 * The first startApp shows a new canvas and runs it on its own thread; destroyApp stops the game.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {

	private static SolitaireCanvas canvas = null;
	static CMIDlet instance;

	public CMIDlet(){
		instance = this;
	}
	public void startApp() {
		// The null check keeps a restart from making a second canvas.
		if (canvas == null) {
			canvas = new SolitaireCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			Thread thread = new Thread(canvas);
			thread.start();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		CardGame.stopGame();
	}
}
