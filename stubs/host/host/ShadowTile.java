// The quick-settings host's part: startActivityAndCollapse(PendingIntent) starts the activity
// (Robolectric has only the Intent form).
package host;

import android.app.PendingIntent;
import android.service.quicksettings.TileService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTileService;

@Implements(TileService.class)
public class ShadowTile extends ShadowTileService {
    @Implementation
    protected void startActivityAndCollapse(PendingIntent pendingIntent) throws PendingIntent.CanceledException {
        // Only sends the intent; Android also collapses the shade.
        pendingIntent.send();
    }
}
