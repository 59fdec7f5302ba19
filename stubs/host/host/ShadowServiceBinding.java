// The system's part in binding: bindService with BIND_AUTO_CREATE creates the app's service (one
// instance per class, shared with the starts that Host delivers) and binds it, where Robolectric
// alone hands out only the binders set up in advance.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceBinding extends ShadowContextImpl {
    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Service service = Host.service(intent);
        // onBind runs on every bind here, while Android calls it once per distinct intent and
        // hands later clients the binder it kept.
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return super.bindService(intent, connection, flags);
    }
}
