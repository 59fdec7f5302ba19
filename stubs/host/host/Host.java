// The Android host's part under Robolectric, for the start and the tests: it launches MainActivity,
// plays the Flutter UI's side of the channels, and does what Android would and Robolectric leaves
// to its user: runs the main looper, creates, starts and binds the services that the app started
// or bound (one instance per class), and takes the host commands (lines starting with '!').
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import io.atlas.app.MainActivity;
import io.atlas.app.service.AtlasTileService;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor();

    public Host() {
        services.clear();
    }
    /**
     * One instance per class is kept for the whole run and never destroyed, unlike Android, which
     * destroys a service once it is stopped and unbound and builds a new one on the next start.
     */
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * One counter serves every service, and each start passes flags 0; Android counts start IDs
     * separately for each service.
     */
    private int startId;

    /** The answer to one call from the Dart side. */
    public static final class Answer implements MethodChannel.Result {
        public volatile boolean done;
        public Object value;
        public String code;
        public String message;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            done = true;
        }

        @Override
        public void notImplemented() {
            // The Dart side of Flutter throws MissingPluginException for a method that is not
            // implemented; here it is only recorded as this code string.
            code = "notImplemented";
            done = true;
        }

        @Override
        public String toString() {
            if (!done) return "pending";
            if ("notImplemented".equals(code)) return "not implemented";
            return code != null ? "error " + code + ": " + message : "success " + format(value);
        }
    }

    /** Calls a method on a channel as the Dart side does, and waits for the answer. */
    public Answer call(String channel, String method, Map<String, Object> arguments) {
        Answer answer = new Answer();
        messenger.send(channel, new MethodCall(method, arguments), answer);
        // After 5 seconds the answer is returned still pending, unlike the Dart side's
        // invokeMethod, which waits with no time limit.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            settle();
            if (answer.done || waitingForResult() != null
                    || System.currentTimeMillis() > deadline) {
                return answer;
            }
            sleep();
        }
    }

    /** The activity started for a result that waits for its answer, if any. */
    public ShadowActivity.IntentForResult waitingForResult() {
        ShadowActivity.IntentForResult next;
        // Plain starts are listed here too, with no request code.
        while ((next = shadowOf(activity).peekNextStartedActivityForResult()) != null && next.requestCode < 0) {
            shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    /** Delivers the services that the app started or bound and runs the main looper until idle. */
    public void settle() {
        do {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service(intent).onStartCommand(intent, 0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(app).peekNextStartedService() != null);
    }

    /** The service the intent names, created on first use. */
    public static Service service(Intent intent) {
        ComponentName component = intent.getComponent();
        Service service = services.get(component.getClassName());
        if (service == null) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(type, intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(component.getClassName(), service);
        }
        return service;
    }

    /** The calls that the app made to the Dart side since the last look. */
    public List<String> takeCallsToDart() {
        List<String> calls = new ArrayList<>(messenger.toDart);
        messenger.toDart.clear();
        return calls;
    }

    /** Runs one host command (without its '!') and tells what it did. */
    public String command(String line) throws IOException, InterruptedException {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "install":
                installLauncherApp(words[1], line.trim().substring(line.trim().indexOf(words[1]) + words[1].length()).trim());
                return "installed " + words[1];
            case "consent":
                ShadowVpnService.setPrepareResult("yes".equals(words[1]) ? null : new Intent("android.net.VpnService"));
                return "VPN consent " + ("yes".equals(words[1]) ? "given" : "refused");
            case "result":
                ShadowActivity.IntentForResult pending = waitingForResult();
                if (pending == null) return "no activity waits for a result";
                shadowOf(activity).getNextStartedActivityForResult();
                shadowOf(activity).receiveResult(pending.intent, "ok".equals(words[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                settle();
                return "answered " + words[1];
            case "qualifiers":
                RuntimeEnvironment.setQualifiers(words[1]);
                // The system's UI mode follows the device's configuration.
                int type = app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
                shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(type);
                return "qualifiers " + RuntimeEnvironment.getQualifiers();
            case "tile":
                TileService tile = (TileService) service(new Intent(app, AtlasTileService.class));
                if ("click".equals(words[1])) tile.onClick(); else tile.onStartListening();
                settle();
                return describe(tile.getQsTile());
            case "packet":
                writePacket(words[1], words[2], words.length > 3 ? words[3] : "udp");
                Thread.sleep(100); // lets the kernel read it
                return "packet written";
            default:
                return "unknown host command: " + words[0];
        }
    }

    /** Installs a package with one launcher activity under the given label. */
    public void installLauncherApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        activityInfo.applicationInfo = info.applicationInfo;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Writes one IPv4 packet (UDP or TCP header, no payload) from source to target into the TUN. */
    public void writePacket(String source, String target, String protocol) throws IOException {
        byte[] packet = new byte[protocol.equals("tcp") ? 40 : 28];
        packet[0] = 0x45;
        packet[3] = (byte) packet.length;
        packet[8] = 64;
        packet[9] = (byte) (protocol.equals("tcp") ? 6 : 17);
        putAddress(packet, 12, source);
        putAddress(packet, 16, target);
        try (FileOutputStream tun = new FileOutputStream(ShadowTunBuilder.established.tun)) {
            tun.write(packet);
        }
    }

    private static void putAddress(byte[] packet, int at, String hostAndPort) throws IOException {
        int colon = hostAndPort.lastIndexOf(':');
        System.arraycopy(InetAddress.getByName(hostAndPort.substring(0, colon)).getAddress(), 0, packet, at, 4);
        int port = Integer.parseInt(hostAndPort.substring(colon + 1));
        packet[at + 8] = (byte) (port >> 8);
        packet[at + 9] = (byte) port;
    }

    private static String describe(Tile tile) {
        String state = tile.getState() == Tile.STATE_ACTIVE ? "active" : tile.getState() == Tile.STATE_INACTIVE ? "inactive" : "unavailable";
        return "tile " + tile.getLabel() + " " + state + " " + tile.getSubtitle();
    }

    /** The JSON object of a call's arguments as the maps and lists that Flutter hands over. */
    public static Map<String, Object> arguments(String json) throws JSONException {
        return json == null || json.isEmpty() ? null : toMap(new JSONObject(json));
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(toValue(((JSONArray) value).get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** A value as printed: byte arrays by their size. */
    public static String format(Object value) {
        if (value instanceof byte[]) return "<" + ((byte[]) value).length + " bytes>";
        if (value instanceof String) return JSONObject.quote((String) value);
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? ", " : "").append(entry.getKey()).append(": ").append(format(entry.getValue()));
            }
            return out.append("}").toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) out.append(out.length() > 1 ? ", " : "").append(format(item));
            return out.append("]").toString();
        }
        return String.valueOf(value);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
