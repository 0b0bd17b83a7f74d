/*
 * Matches code 127 and every code up to 32: control characters and space.
 */
package unnamed;

import java.util.function.IntPredicate;

public final class ControlCharPredicate implements IntPredicate {
    @Override
    public final boolean test(int i) {
        return i <= 32 || i == 127;
    }
}
