/*
 * Orders items newest first. It returns 1 when the second item is newer, so an item modified at
 * 100 ms sorts after one modified at 200 ms.
 */
package eu.lorvebex.sdm.lastmodified;

import java.util.Comparator;

final class ModifiedTimeComparator implements Comparator {
    public final int compare(Object obj, Object obj2) {
        obj = (LastModifiedItem) obj;
        obj2 = (LastModifiedItem) obj2;
        if (((LastModifiedItem) obj2).getModifiedTime() > ((LastModifiedItem) obj).getModifiedTime()) {
            return 1;
        }
        if (((LastModifiedItem) obj2).getModifiedTime() < ((LastModifiedItem) obj).getModifiedTime()) {
            return -1;
        }
        return 0;
    }
}
