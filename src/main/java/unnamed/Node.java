/*
 * The state that the AtomicHelper operations update: a value, its listeners and its waiting
 * threads. The fields are volatile so that field updaters may work on them.
 */
package unnamed;

public final class Node {
    public volatile Object value;
    public volatile Listener listeners;
    public volatile Waiter waiters;
}
