// Stand-in for a library's wake lock: held while its count is above 0; a counted lock needs a
// release per hold.
package wakelock;

public final class WakeLockHolder {
    public final Object lock = new Object();
    public final String tag;
    private final boolean counted;
    public int refCount;

    public WakeLockHolder(String tag, boolean counted) {
        this.tag = tag;
        this.counted = counted;
    }

    public boolean isHeld() {
        return refCount > 0;
    }

    public void release() {
        if (refCount > 0) refCount = counted ? refCount - 1 : 0;
    }

    public void releaseAll() {
        while (isHeld()) release();
    }
}
