package host;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Runs the tests inside the host: the mod's classes and the stand-ins load through the host's class loader, with the
 * mixins applied, as they do when the game runs.
 */
public class HostSessionListener implements LauncherSessionListener {
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        // Kept so the caller's loader is put back when the session closes.
        previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(Boot.loader());
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
