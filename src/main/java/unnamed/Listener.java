/*
 * One entry of a Node's listener list; CLEARED marks a list that has been taken.
 */
package unnamed;

public final class Listener {
    public static final Listener CLEARED = new Listener();
}
