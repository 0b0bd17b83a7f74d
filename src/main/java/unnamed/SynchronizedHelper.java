/*
 * Performs the same AtomicHelper operations as FieldUpdaterHelper by locking the Node for each
 * compare-and-set, so the check and the write cannot interleave with another cas on that node.
 */
package unnamed;

public final class SynchronizedHelper extends AtomicHelper {
    @Override
    public final boolean casListeners(Node node, Listener listener) {
        // As in the updater version, success stores Listener.CLEARED rather than a given value.
        synchronized (node) {
            if (node.listeners != listener) {
                return false;
            }

            node.listeners = Listener.CLEARED;
            return true;
        }
    }

    @Override
    public final boolean casValue(Node node, Object expected, Object update) {
        synchronized (node) {
            if (node.value != expected) {
                return false;
            }

            node.value = update;
            return true;
        }
    }

    @Override
    public final boolean casWaiters(Node node, Waiter expected, Waiter update) {
        synchronized (node) {
            if (node.waiters != expected) {
                return false;
            }

            node.waiters = update;
            return true;
        }
    }

    /**
     * putNext and putThread are plain writes without locking.
     */
    @Override
    public final void putNext(Waiter waiter, Waiter next) {
        waiter.next = next;
    }

    @Override
    public final void putThread(Waiter waiter, Thread thread) {
        waiter.thread = thread;
    }
}
