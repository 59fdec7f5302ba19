// The TUN device's stand-in (Robolectric has none): a shadow of VpnService.Builder that keeps what
// it is given, and whose establish() hands out a descriptor of a FIFO that packets can be written
// into, as a TUN device gives the app's outgoing packets to the VPN.
package host;

import android.net.VpnService;
import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;
import com.android.internal.net.VpnConfig;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(VpnService.Builder.class)
public class ShadowTunBuilder {
    /** The builder that last established a VPN. */
    public static ShadowTunBuilder established;
    /** Descriptors handed out, kept so that no collector closes an fd that the kernel owns. */
    private static final List<ParcelFileDescriptor> descriptors = new ArrayList<>();

    @RealObject VpnService.Builder realBuilder;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    /** The FIFO that stands in for the TUN device. */
    public File tun;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        addresses.add(address + "/" + prefixLength);
        return realBuilder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        routes.add(address + "/" + prefixLength);
        return realBuilder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws IOException {
        dnsServers.add(address);
        return realBuilder.addDnsServer(InetAddress.getByName(address));
    }

    public final List<String> allowedApps = new ArrayList<>();
    public final List<String> disallowedApps = new ArrayList<>();

    /** The package must be installed, as on a device. */
    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        allowedApps.add(packageName);
        // The real builder never sees this app, so config() lacks it, and unlike Android, mixing
        // allowed and disallowed apps throws no UnsupportedOperationException.
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        disallowedApps.add(packageName);
        return realBuilder;
    }

    /** MTU, session and the rest, as the real builder keeps them. */
    public VpnConfig config() {
        return ReflectionHelpers.getField(realBuilder, "mConfig");
    }

    /** Null without VPN consent, as on a device. */
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException, InterruptedException {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        tun = new File(Files.createTempDirectory("tun").toFile(), "tun0");
        if (new ProcessBuilder("mkfifo", tun.getPath()).start().waitFor() != 0) {
            throw new IOException("mkfifo failed: " + tun);
        }
        // Unlike a TUN descriptor, a FIFO keeps no packet boundaries, so each read returns
        // whatever bytes are queued, and no system traffic passes through it.
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        descriptors.add(descriptor);
        established = this;
        return descriptor;
    }
}
