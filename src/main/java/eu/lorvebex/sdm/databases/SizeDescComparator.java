/*
 * Sorts DatabaseItem objects by the long value of freed, largest first, since the second argument
 * is compared against the first; for example, 300 sorts before 100.
 */
package eu.lorvebex.sdm.databases;

import java.util.Comparator;

final class SizeDescComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        DatabaseItem databaseItem = (DatabaseItem) obj2;
        DatabaseItem otherItem = (DatabaseItem) obj;
        if (databaseItem.freed.longValue() > otherItem.freed.longValue()) {
            return 1;
        }
        if (databaseItem.freed.longValue() < otherItem.freed.longValue()) {
            return -1;
        }
        return 0;
    }
}
