package host;

import app.CustomApp;
import app.media.PrefsManager;

/** The app as a new process starts it: its PrefsManager opens this process's preferences, not the last test's. */
public class TestApp extends CustomApp {

    @Override
    public void onCreate() {
        PrefsManager.prefs = null;
        super.onCreate();
    }
}
