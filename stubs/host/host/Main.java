// The program's start: boots Robolectric (the Android host here) and runs the console in it.
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Main {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves a non-daemon thread running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
