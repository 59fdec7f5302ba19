// Stand-in for an image library's request manager: c is the lifecycle it listens to.
package com.bumptech.glide;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class o_2 {
    public final Lifecycle c;

    public o_2(Lifecycle c) {
        this.c = c;
    }

    public static final class Lifecycle {
        public final Set<Object> listeners = new CopyOnWriteArraySet<>();

        /** Adds a listener. */
        public void f(Object listener) {
            listeners.add(listener);
        }
    }
}
