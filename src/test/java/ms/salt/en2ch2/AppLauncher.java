package ms.salt.en2ch2;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app for a person: mvn -q test-compile exec:java@app (commands on stdin, or -Dapp.commands="a;b").
 * JUnit is only Robolectric's engine here: the session is AppSession.
 */
public final class AppLauncher {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppSession.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
