package ca.lanredex.flight;

public final class BrowserLauncher {
	public static boolean launchBrowser(CString url, boolean exitApp) {
		String cstr = TextEntry.bufferToString(url);
		J2MEApp app = J2MEApp.instance;
		boolean isSuccess = false;
		
		CString config1 = TextEntry.stringToBuffer("Browser-Launch-Enabled");
		CString s = GameScreen.transformBuffer(config1);
		String s2 = TextEntry.bufferToString(s);
		boolean enabled = false;
		if(s2 != null) {
			if(s2.equals("1")) {
				enabled = true;
			}
		}
		if(enabled) {
			try {
				if(exitApp) {
					app.setExitOnDestroy(true);
					app.setUrl(cstr);
					app.shutdown();
					isSuccess = true;
				} else {
					if(app.openUrl(cstr)) {
						app.shutdown();
					}
					isSuccess = true;
				}
			} catch (Throwable t) {
			}
		}

		return isSuccess;
	}
	
}
