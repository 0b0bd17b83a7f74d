/*
 * Performs the same AtomicHelper operations as FieldUpdaterHelper by locking the Node for each
 * compare-and-set, so the check and the write cannot interleave with another cas on that node.
 */
package unnamed;

public final class SynchronizedHelper extends AtomicHelper {
    @Override
    public final boolean casListeners(Node node, Listener listener) {
        // As in the updater version, success stores Listener.CLEARED rather than a given value.
        Listener cleared = Listener.CLEARED;
        synchronized (node) {
            if (node.listeners != listener) {
                return false;
            }

            node.listeners = cleared;
            return true;
        }
    }

    @Override
    public final boolean casValue(Node node, Object obj, Object obj2) {
        synchronized (node) {
            if (node.value != obj) {
                return false;
            }

            node.value = obj2;
            return true;
        }
    }

    @Override
    public final boolean casWaiters(Node node, Waiter waiter, Waiter waiter2) {
        synchronized (node) {
            if (node.waiters != waiter) {
                return false;
            }

            node.waiters = waiter2;
            return true;
        }
    }

    /**
     * putNext and putThread are plain writes without locking.
     */
    @Override
    public final void putNext(Waiter waiter, Waiter waiter2) {
        waiter.next = waiter2;
    }

    @Override
    public final void putThread(Waiter waiter, Thread thread) {
        waiter.thread = thread;
    }
}
