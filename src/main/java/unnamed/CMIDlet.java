package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {

	private static GameCanvas canvas = null;
	static CMIDlet instance;

	public CMIDlet(){
		instance = this;
	}
	public void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			Thread c = new Thread(canvas);
			c.start();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		AppState.shutdown();
	}
}
