/*
 * Checks the VPN path through the core channel: consent, a start that waits for the consent
 * activity's result, the foreground AtlasVpnService and the TUN interface recorded by
 * ShadowTunBuilder, traffic counting, per-app rules and the quick settings tile. The call helper
 * turns an answer that has not arrived into "pending", which is what startVpn gives while an
 * activity waits for a result. A stop after every test keeps a running VPN from carrying over.
 */
package io.atlas.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import channels.Channels;
import compat.Compat;
import host.Host;
import host.ShadowTunBuilder;
import io.atlas.app.service.AtlasTileService;
import io.atlas.app.service.AtlasVpnService;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private final Host host = new Host();

    private Object call(String method, Map<String, Object> arguments) {
        Host.Answer answer = host.call("io.atlas.app/core", method, arguments);
        // Host.call returns an unfinished answer when an activity was started for a result or
        // after its 5 second limit.
        return answer.done ? answer.value : "pending";
    }

    @After
    public void stopTheVpn() {
        call("stopVpn", null);
    }

    @Test
    public void startsAfterConsentAndStops() throws Exception {
        // prepareVpn answers false before any consent is given.
        assertEquals(false, call("prepareVpn", null));
        assertEquals("pending", call("startVpn", null));
        assertNotNull(host.waitingForResult());
        // Consent is given before the result arrives, because the service stops itself when it
        // starts without consent, as refusedConsentAnswersFalse shows; the first takeCallsToDart
        // empties the list so only calls made after the result are counted.
        host.command("consent yes");
        host.takeCallsToDart();
        host.command("result ok");
        assertEquals(true, call("isVpnRunning", null));
        // Exactly one state change reaches the Dart side once the start completes.
        assertEquals(List.of("io.atlas.app/core onVpnStateChanged true"), host.takeCallsToDart());
        // Once running, startVpn answers true at once instead of waiting again.
        assertEquals(true, call("startVpn", null));
        // The app stays bound to the service while the VPN runs; after the stop no binding is
        // left.
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());

        // Host.service gives back the instance the start already created, so its notification can
        // be read.
        AtlasVpnService service = (AtlasVpnService) Host.service(new Intent(host.app, AtlasVpnService.class));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Atlas", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Compat.VPN_CHANNEL_ID, notification.getChannelId());
        assertFalse(Channels.channels.get(Compat.VPN_CHANNEL_ID).canShowBadge());
        ShadowTunBuilder tun = ShadowTunBuilder.established;
        // The first address, route and DNS server that the service set on its builder.
        assertEquals(List.of("198.18.0.1/16", "0.0.0.0/0", "198.18.0.2"),
                List.of(tun.addresses.get(0), tun.routes.get(0), tun.dnsServers.get(0)));
        assertEquals(9000, tun.config().mtu);
        assertEquals("Atlas", tun.config().session);
        assertFalse(tun.config().isMetered);

        // Maps uid 0 to the mail package; after the packets the service's uidPackageNameMap must
        // hold exactly that entry.
        shadowOf(host.app.getPackageManager()).setPackagesForUid(0, "com.example.mail");
        host.command("packet 10.0.0.2:5000 8.8.8.8:53");
        host.command("packet 10.0.0.2:5000 8.8.8.8:53");
        host.command("packet 10.0.0.2:5001 1.1.1.1:443 tcp");
        // writePacket writes 28 bytes for a UDP packet and 40 for a TCP one, so the upload is 28 +
        // 28 + 40 = 96, the repeated packet counting twice; nothing came back, so download stays
        // 0.
        assertEquals(Map.of("upload", 96L, "download", 0L), call("getTraffic", null));
        assertEquals(Map.of(0, "com.example.mail"), ReflectionHelpers.getField(service, "uidPackageNameMap"));

        assertEquals(true, call("stopVpn", null));
        assertEquals(false, call("isVpnRunning", null));
        // After the stop the service holds no TUN descriptor, which reads as -1.
        assertEquals(-1, AtlasVpnService.Companion.getCurrentFd());
        assertEquals(0, shadowOf(host.app).getBoundServiceConnections().size());
        assertEquals(List.of("io.atlas.app/core onVpnStateChanged false"), host.takeCallsToDart());
    }

    @Test
    public void refusedConsentAnswersFalse() throws Exception {
        assertEquals("pending", call("startVpn", null));
        // Cancelling the consent activity leaves the start unanswered here and the VPN off.
        host.command("result cancel");
        assertEquals(false, call("isVpnRunning", null));

        // a start request that reaches the service without consent leaves no foreground notice
        host.app.startForegroundService(new Intent(host.app, AtlasVpnService.class).setAction(AtlasVpnService.ACTION_START));
        // settle hands the queued start to the service, which Robolectric does not do by itself.
        host.settle();
        AtlasVpnService service = (AtlasVpnService) Host.service(new Intent(host.app, AtlasVpnService.class));
        // Without consent the service leaves the foreground and stops itself.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Consent is given first, so startVpn answers true without waiting; the builder is taken
     * before the stop so each call returns the one its own start used.
     */
    private ShadowTunBuilder startWithRules(String rules) throws Exception {
        host.installLauncherApp("com.example.mail", "Mail");
        host.command("consent yes");
        call("setPerAppProxyConfig", Host.arguments(rules));
        assertEquals(true, call("startVpn", null));
        ShadowTunBuilder tun = ShadowTunBuilder.established;
        call("stopVpn", null);
        return tun;
    }

    @Test
    public void appliesPerAppRules() throws Exception {
        String apps = "\"packages\":[\"com.gone\",\"com.example.mail\"]}";
        // com.gone is not installed, so only the installed package reaches the allowed list.
        assertEquals(List.of("com.example.mail"), startWithRules("{\"enabled\":true,\"mode\":\"allowed\"," + apps).allowedApps);
        ShadowTunBuilder disallowed = startWithRules("{\"enabled\":true,\"mode\":\"disallowed\"," + apps);
        assertEquals(List.of("com.example.mail"), disallowed.disallowedApps);
        // In disallowed mode nothing is put on the allowed list.
        assertEquals(Collections.emptyList(), disallowed.allowedApps);
        // A disabled config, an unknown mode and an empty package list each start the VPN with no
        // per-app filter at all.
        for (String rules : Arrays.asList("{\"enabled\":false,\"mode\":\"allowed\"," + apps,
                "{\"enabled\":true,\"mode\":\"other\"," + apps, "{\"enabled\":true,\"mode\":\"allowed\",\"packages\":[]}")) {
            ShadowTunBuilder tun = startWithRules(rules);
            assertEquals(0, tun.allowedApps.size() + tun.disallowedApps.size());
        }
    }

    @Test
    public void tileShowsAndTogglesTheVpn() throws Exception {
        // With the VPN off, listening shows the tile inactive with its off subtitle.
        assertEquals("tile Atlas inactive 未连接", host.command("tile listen"));
        host.command("tile click");
        // Without consent a click opens MainActivity instead of starting the VPN.
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, call("isVpnRunning", null));

        host.command("consent yes");
        // With consent a click starts the VPN, and the tile shows active as soon as the command
        // has settled.
        assertEquals("tile Atlas active 已连接", host.command("tile click"));
        assertEquals(true, AtlasVpnService.Companion.isRunning());
        call("stopVpn", null);
        // Stopping through the channel also turns the tile inactive, read straight from the tile
        // without a click.
        Tile tile = ((TileService) Host.service(new Intent(host.app, AtlasTileService.class))).getQsTile();
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        // The first click turns the VPN back on and the second turns it off, so the tile ends
        // inactive again.
        host.command("tile click");
        assertEquals("tile Atlas inactive 未连接", host.command("tile click"));
    }
}
