/*
 * Sorts entries by label, ignoring case.
 */
package eu.lorvebex.sdm.appcleaner;

import java.util.Comparator;

final class NameComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        AppJunk app1 = (AppJunk) lhs;
        AppJunk app2 = (AppJunk) rhs;

        // getLabel falls back to the package name, so entries without a label sort by package
        // name.
        return app1.getLabel().compareToIgnoreCase(app2.getLabel());
    }
}
