// The program's console under Robolectric: plays the Flutter UI on standard input, one call a
// line ("<channel> <method> [<JSON object of arguments>]") or a host command ("!..."), and prints
// each answer and every call that the app makes to the Dart side. Started by Main; not a test.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Console {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        System.out.println("started: " + host.activity.getClass().getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        List<String> waiting = new ArrayList<>();
        List<Host.Answer> pending = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                if (line.startsWith("!")) {
                    System.out.println("> " + host.command(line.substring(1)));
                } else {
                    String[] parts = line.split("\\s+", 3);
                    if (parts.length < 2) {
                        System.out.println("> expected: <channel> <method> [<JSON object of arguments>]");
                        continue;
                    }
                    Host.Answer answer = host.call(parts[0], parts[1], Host.arguments(parts.length > 2 ? parts[2] : null));
                    System.out.println("> " + answer);
                    if (!answer.done) {
                        waiting.add(parts[1]);
                        pending.add(answer);
                    }
                }
            } catch (Exception e) {
                System.out.println("> failed: " + e);
            }
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (pending.get(i).done) {
                    System.out.println("> " + waiting.remove(i) + ": " + pending.remove(i));
                }
            }
            for (String call : host.takeCallsToDart()) System.out.println("  to Dart: " + call);
        }
    }
}
