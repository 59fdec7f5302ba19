// Stand-in for a messaging library's tracked reference, queued once its referent is collected.
package references;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class TrackedReference extends WeakReference<Object> {
    public TrackedReference(Object referent, ReferenceQueue<Object> queue) {
        super(referent, queue);
    }
}
