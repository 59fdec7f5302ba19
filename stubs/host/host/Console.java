// The program's console under Robolectric: plays the Flutter UI on standard input, one call a
// line ("<channel> <method> [<JSON object of arguments>]") or a host command ("!..."), and prints
// each answer and every call that the app makes to the Dart side. Started by Main; not a test.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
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
        Map<Host.Answer, String> pending = new LinkedHashMap<>();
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
                    if (!answer.done) pending.put(answer, parts[1]);
                }
            } catch (Exception e) {
                System.out.println("> failed: " + e);
            }
            // A pending answer is shown only after some later input line, since nothing runs the
            // main looper between lines, unlike Android, whose main looper runs on its own.
            for (Iterator<Map.Entry<Host.Answer, String>> it = pending.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Host.Answer, String> waiting = it.next();
                if (waiting.getKey().done) {
                    System.out.println("> " + waiting.getValue() + ": " + waiting.getKey());
                    it.remove();
                }
            }
            for (String call : host.takeCallsToDart()) System.out.println("  to Dart: " + call);
        }
    }
}
