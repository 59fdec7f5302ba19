/*
 * Checks the core channel's kernel handling: the native library is loaded when the app starts,
 * startCore starts the kernel on a YAML config file, stopCore stops it, and invokeAction passes an
 * action and its params to the kernel and hands back its JSON answer as a string. The call helper
 * folds an error into its code, so a single assertEquals can check either outcome. A stop after
 * every test makes each one begin with the kernel stopped.
 */
package io.atlas.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.Host;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Host host = new Host();

    private Object call(String method, Map<String, Object> arguments) {
        Host.Answer answer = host.call("io.atlas.app/core", method, arguments);
        return answer.code != null ? answer.code : answer.value;
    }

    private JSONObject invoke(String action, String params) throws Exception {
        // Map.of rejects null values, so params must be a string, possibly empty; the kernel's
        // answer is a JSON string that is parsed here.
        return new JSONObject((String) call("invokeAction", Map.of("action", action, "params", params)));
    }

    @After
    public void stopTheKernel() {
        // Runs after each test, failed ones included, so a kernel left running cannot carry over
        // into the next test.
        call("stopCore", null);
    }

    @Test
    public void startsWithTheKernelLoaded() {
        assertTrue(AtlasApplication.Companion.isNativeLibraryLoaded());
        assertNull(AtlasApplication.Companion.getNativeLibraryError());
    }

    @Test
    public void startsAndStopsTheKernelOnAConfig() throws Exception {
        File config = File.createTempFile("config", ".yaml");
        // The two proxies are written in block and flow style; getProxies must list both names in
        // file order, and the group name Auto must not appear among them.
        Files.writeString(config.toPath(), "port: 7890\nproxies:\n  - name: \"Tokyo 01\"\n    type: ss\n"
                + "  - {name: HK-2, type: vmess}\nproxy-groups:\n  - name: Auto\n");
        assertEquals(false, call("isRunning", null));
        assertEquals(true, call("startCore", Map.of("configPath", config.getPath())));
        assertEquals(true, call("isRunning", null));
        assertEquals("[\"Tokyo 01\",\"HK-2\"]", invoke("getProxies", "").get("data").toString());

        assertEquals(true, call("stopCore", null));
        assertEquals(false, call("isRunning", null));
        // After the stop the proxy list is empty, so stopping drops the loaded config as well.
        assertEquals("[]", invoke("getProxies", "").get("data").toString());
    }

    @Test
    public void refusesStartsWithoutAConfig() {
        // No configPath gives INVALID_ARGUMENT, a path to no file gives CONFIG_NOT_FOUND, and
        // neither leaves the kernel running.
        assertEquals("INVALID_ARGUMENT", call("startCore", Map.of()));
        assertEquals("CONFIG_NOT_FOUND", call("startCore", Map.of("configPath", "/no/such/config.yaml")));
        assertEquals(false, call("isRunning", null));
    }

    @Test
    public void passesActionsToTheKernel() throws Exception {
        // A backslash, a space and quotes in the value check that params reaches the kernel and
        // comes back without losing its escaping.
        String home = "C:\\atlas \"home\"";
        JSONObject answer = invoke("initClash", new JSONObject().put("home-dir", home).toString());
        assertEquals("initClash", answer.getString("method"));
        assertEquals(home, answer.getString("data"));

        // With null arguments no action is named, so the error ends with nothing after the colon.
        JSONObject unknown = new JSONObject((String) call("invokeAction", null));
        assertEquals("unknown method: ", unknown.getString("error"));
        assertEquals("can't read config: /no/file", invoke("getConfig", "/no/file").getString("error"));
    }
}
