/*
 * Orders clones by their modified time in milliseconds, oldest first; equal times compare as 0, so
 * a stable sort keeps their input order.
 */
package eu.lorvebex.sdm.duplicates;

import java.util.Comparator;

final class TimestampAscComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        Clone first = (Clone) obj;
        Clone second = (Clone) obj2;
        if (second.modified.getTime() < first.modified.getTime()) {
            return 1;
        }
        if (second.modified.getTime() > first.modified.getTime()) {
            return -1;
        }
        return 0;
    }
}
