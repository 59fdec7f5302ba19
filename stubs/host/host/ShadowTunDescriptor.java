// Part of the TUN device's stand-in: detachFd() hands the descriptor's fd over (Robolectric's
// ParcelFileDescriptor can't detach one).
package host;

import android.os.ParcelFileDescriptor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

@Implements(ParcelFileDescriptor.class)
public class ShadowTunDescriptor extends ShadowParcelFileDescriptor {
    @RealObject ParcelFileDescriptor realDescriptor;

    @Implementation
    protected int detachFd() {
        // Unlike Android, this leaves the descriptor owning the fd.
        return realDescriptor.getFd();
    }
}
