// Stand-in for a messaging library's reference watcher: d is the queue it watches, x() takes each
// tracked reference that reaches it.
package com.google.firebase.messaging;

import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import references.TrackedReference;

public final class u_2 {
    public final ReferenceQueue<Object> d = new ReferenceQueue<>();
    public final List<TrackedReference> cleared = new CopyOnWriteArrayList<>();

    public void x(TrackedReference reference) {
        cleared.add(reference);
    }
}
