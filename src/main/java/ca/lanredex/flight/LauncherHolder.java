/*
 * Keeps one holder per GameContext, created on the first getInstance call, whose launcher field
 * holds a BrowserLauncher.
 */
package ca.lanredex.flight;

final public class LauncherHolder {
	public LauncherHolder() {
		launcher = new BrowserLauncher();
	}
	
	public static LauncherHolder getInstance() {
		GameContext context = J2MEApp.context;
		if (context.launcherHolder == null) {
			context.launcherHolder = new LauncherHolder();
		}
		return context.launcherHolder;
	}
	
	public BrowserLauncher launcher;
}
