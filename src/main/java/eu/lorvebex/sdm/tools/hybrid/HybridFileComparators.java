/*
 * Shared comparator instances for HybridFile lists. sortFiles sorts by name and then by type;
 * because Collections.sort is stable, directories and links come before regular files, each group
 * in case-insensitive name order.
 */
package eu.lorvebex.sdm.tools.hybrid;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class HybridFileComparators {
    public static final Comparator nameComparator = new NameComparator();
    public static final Comparator typeComparator = new TypeComparator();
    public static final Comparator sizeDescendingComparator = new SizeDescendingComparator();
    public static final Comparator sizeAscendingComparator = new SizeAscendingComparator();

    public static void sortFiles(List files) {
        Collections.sort(files, nameComparator);
        Collections.sort(files, typeComparator);
    }
}
