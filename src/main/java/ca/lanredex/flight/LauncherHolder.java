package ca.lanredex.flight;

final public class LauncherHolder {
	public LauncherHolder() {
		launcher = new BrowserLauncher();
	}
	
	public static LauncherHolder getInstance() {
		GameContext d = J2MEApp.context;
		if (d.layout == null) {
			d.layout = new LauncherHolder();
		}
		return d.layout;
	}
	
	public BrowserLauncher launcher;
}
