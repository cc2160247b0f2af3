/*
 * Orders clones by how many pieces their absolute path splits into at "/", fewest first;
 * "/a/b.txt" gives 3 and sorts before "/a/b/c.txt" with 4.
 */
package eu.lorvebex.sdm.duplicates;

import java.util.Comparator;

final class PathDepthAscComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        Clone first = (Clone) obj;
        Clone second = (Clone) obj2;
        int length = first.file.getAbsolutePath().split("/").length;
        int length2 = second.file.getAbsolutePath().split("/").length;
        if (length2 < length) {
            return 1;
        }
        if (length2 > length) {
            return -1;
        }
        return 0;
    }
}
