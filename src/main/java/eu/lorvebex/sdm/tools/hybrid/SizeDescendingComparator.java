/*
 * Orders HybridFile entries by recorded size, largest first, so 200 comes before 10; equal sizes
 * return 0.
 */
package eu.lorvebex.sdm.tools.hybrid;

import java.util.Comparator;

final class SizeDescendingComparator implements Comparator {
    public final int compare(Object obj1, Object obj2) {
        HybridFile lvalue = (HybridFile)obj1;
        HybridFile rvalue = (HybridFile)obj2;

        if (lvalue.size< rvalue.size) {
            return 1;
        }

        if (lvalue.size > rvalue.size) {
            return -1;
        }


        return 0;
    }
}
