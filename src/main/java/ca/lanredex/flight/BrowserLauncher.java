/*
 * Opens a URL only when the transformed Browser-Launch-Enabled property equals "1". With exitApp
 * set, it stores the URL and shuts the app down; otherwise it calls openUrl and shuts down only if
 * that returns true. Any Throwable is swallowed and leaves the result false.
 */
package ca.lanredex.flight;

public final class BrowserLauncher {
	public static boolean launchBrowser(CString url, boolean exitApp) {
		String urlText = TextEntry.bufferToString(url);
		J2MEApp app = J2MEApp.instance;
		boolean isSuccess = false;
		
		CString propertyName = TextEntry.stringToBuffer("Browser-Launch-Enabled");
		// transformBuffer runs the name through a TextTransform; a null result keeps launching
		// disabled.
		CString property = GameScreen.transformBuffer(propertyName);
		String propertyValue = TextEntry.bufferToString(property);
		boolean enabled = false;
		if(propertyValue != null) {
			if(propertyValue.equals("1")) {
				enabled = true;
			}
		}
		if(enabled) {
			try {
				if(exitApp) {
					app.setExitOnDestroy(true);
					app.setUrl(urlText);
					app.shutdown();
					isSuccess = true;
				} else {
					if(app.openUrl(urlText)) {
						app.shutdown();
					}
					// Here success only means openUrl did not throw, even if it returned false.
					isSuccess = true;
				}
			} catch (Throwable t) {
			}
		}

		return isSuccess;
	}
	
}
