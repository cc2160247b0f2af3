/*
 * Sorts DatabaseItem objects by getSize, largest first, because each call measures the second
 * argument against the first; equal sizes compare as 0.
 */
package eu.lorvebex.sdm.databases;

import java.util.Comparator;

final class CountDescComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        DatabaseItem databaseItem = (DatabaseItem) obj2;
        DatabaseItem otherItem = (DatabaseItem) obj;
        if (databaseItem.getSize() > otherItem.getSize()) {
            return 1;
        }
        if (databaseItem.getSize() < otherItem.getSize()) {
            return -1;
        }
        return 0;
    }
}
