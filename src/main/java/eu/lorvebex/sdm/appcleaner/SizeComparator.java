/*
 * Sorts entries by total size, largest first.
 */
package eu.lorvebex.sdm.appcleaner;

import java.util.Comparator;

final class SizeComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        AppJunk app1 = (AppJunk) lhs;
        AppJunk app2 = (AppJunk) rhs;

        // The arguments are compared in reverse. For example, with lhs at 200 and rhs at 500 it
        // returns 1, so the 500 entry comes first, and equal sizes give 0.
        return app2.getSize() > app1.getSize() ? 1 : app2.getSize() < app1.getSize() ? -1 : 0;
    }
}
