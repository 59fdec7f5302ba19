/*
 * Checks the app's method channels through Host, which launches MainActivity under Robolectric and
 * sends each call the way the Dart side would, giving back an Answer that holds either a value or
 * an error code. The calls cover the warmed Flutter engine, the TV check, launching and listing
 * installed apps, the per-app proxy config and an unknown method. JUnit builds a new AppTest for
 * every test method, so each test gets its own Host and activity.
 */
package io.atlas.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import host.Host;
import io.flutter.embedding.engine.FlutterEngineCache;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Host host = new Host();

    /**
     * The JSON text becomes the argument map through Host.arguments; null or an empty string sends
     * the call with null arguments.
     */
    private Host.Answer call(String channel, String method, String json) throws Exception {
        return host.call(channel, method, Host.arguments(json));
    }

    @Test
    public void startsOnTheWarmedEngineWithThePlugins() throws Exception {
        // assertSame checks identity: the activity must run on the engine the application stored
        // in FlutterEngineCache under ENGINE_ID, not on a new engine of its own.
        assertSame(FlutterEngineCache.getInstance().get(AtlasApplication.ENGINE_ID), host.activity.getFlutterEngine());
        assertTrue(host.activity.getFlutterEngine().getDartExecutor().isExecutingDart());
        // The default Robolectric device is not a television, so isTV answers false until the
        // qualifiers change.
        assertEquals(false, call("atlas/device_utils", "isTV", null).value);
        assertEquals(false, call("io.atlas.app/app_launcher", "isAppInstalled", "{\"packageName\":\"x.y\"}").value);
        // Even before any config is saved, packages is an empty list rather than missing or null.
        assertEquals(Collections.emptyList(), ((Map<?, ?>) call("io.atlas.app/core", "getPerAppProxyConfig", null).value).get("packages"));
    }

    @Test
    public void isTvFollowsTheDevice() throws Exception {
        // The qualifiers command changes the configuration and also sets the UiModeManager's mode
        // type to match, so a check through either one sees a television.
        host.command("qualifiers television");
        assertEquals(true, call("atlas/device_utils", "isTV", null).value);
    }

    @Test
    public void launchesAndFindsInstalledApps() throws Exception {
        host.installLauncherApp("com.example.mail", "Mail");
        // installLauncherApp gave the package a launcher activity, com.example.mail.Main, so
        // launchApp has something to start and answers true.
        assertEquals(true, call("io.atlas.app/app_launcher", "launchApp", "{\"packageName\":\"com.example.mail\"}").value);
        assertEquals("com.example.mail", shadowOf(host.app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(true, call("io.atlas.app/app_launcher", "isAppInstalled", "{\"packageName\":\"com.example.mail\"}").value);
        // A package that is not installed gives success with false, not an error; only a missing
        // packageName gives INVALID_ARGUMENT.
        assertEquals(false, call("io.atlas.app/app_launcher", "launchApp", "{\"packageName\":\"com.gone\"}").value);
        assertEquals("INVALID_ARGUMENT", call("io.atlas.app/app_launcher", "launchApp", "{}").code);
        assertEquals("INVALID_ARGUMENT", call("io.atlas.app/app_launcher", "isAppInstalled", null).code);
    }

    @Test
    public void listsLauncherAppsOncePerPackageSortedByName() throws Exception {
        host.installLauncherApp("org.zeta", "zeta");
        host.installLauncherApp("com.alpha", "Alpha");
        host.installLauncherApp("net.beta", "beta");
        // A second launcher activity in net.beta shares the package's ApplicationInfo, so the list
        // must still hold net.beta only once.
        ComponentName second = new ComponentName("net.beta", "net.beta.Second");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(second).applicationInfo =
                host.app.getPackageManager().getApplicationInfo("net.beta", 0);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(second, filter);

        List<?> apps = (List<?>) call("io.atlas.app/core", "getInstalledApps", null).value;
        // The packages went in as zeta, Alpha, beta and come back as Alpha, beta, zeta, so the
        // answer is sorted by appName and not kept in install order.
        assertEquals(Arrays.asList("Alpha", "beta", "zeta"), apps.stream().map(a -> ((Map<?, ?>) a).get("appName")).toList());
        for (Object app : apps) {
            byte[] icon = (byte[]) ((Map<?, ?>) app).get("icon");
            // Every entry carries an icon whose first four bytes are the start of the PNG
            // signature, though installLauncherApp sets no icon.
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(icon, 4));
        }
    }

    @Test
    public void keepsThePerAppProxyConfig() throws Exception {
        Map<?, ?> defaults = (Map<?, ?>) call("io.atlas.app/core", "getPerAppProxyConfig", null).value;
        // The defaults before any save: disabled, an empty mode and no packages.
        assertEquals(Arrays.asList(false, "", Collections.emptyList()),
                Arrays.asList(defaults.get("enabled"), defaults.get("mode"), defaults.get("packages")));
        assertEquals(true, call("io.atlas.app/core", "setPerAppProxyConfig",
                "{\"enabled\":true,\"mode\":\"allowed\",\"packages\":[\"a.b\",\"c.d\"]}").value);
        Map<?, ?> saved = (Map<?, ?>) call("io.atlas.app/core", "getPerAppProxyConfig", null).value;
        // Reading back returns what was saved, with the package list in the order it was sent.
        assertEquals(Arrays.asList(true, "allowed", Arrays.asList("a.b", "c.d")),
                Arrays.asList(saved.get("enabled"), saved.get("mode"), saved.get("packages")));
    }

    @Test
    public void unknownMethodsAreNotImplemented() throws Exception {
        Host.Answer answer = call("io.atlas.app/core", "noSuchMethod", null);
        // Host.Answer records notImplemented by setting code to this string and leaves value null.
        assertEquals("notImplemented", answer.code);
        assertNull(answer.value);
    }
}
