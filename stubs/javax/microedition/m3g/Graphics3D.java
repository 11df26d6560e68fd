/*
 * Stand-in for the phone's JSR-184 3D API (javax.microedition.m3g), which no
 * package registry serves. Only what the game calls is here; it renders nothing.
 */
package javax.microedition.m3g;

public class Graphics3D {

	private static Graphics3D instance;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}
}
