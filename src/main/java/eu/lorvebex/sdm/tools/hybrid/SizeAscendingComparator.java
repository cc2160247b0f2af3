/*
 * Orders HybridFile entries by recorded size, smallest first, so 10 comes before 200; equal sizes
 * compare as 0.
 */
package eu.lorvebex.sdm.tools.hybrid;

import java.util.Comparator;

final class SizeAscendingComparator implements Comparator {
    public final int compare(Object obj1, Object obj2) {
        HybridFile lvalue = (HybridFile)obj1;
        HybridFile rvalue = (HybridFile)obj2;

        if (rvalue.size< lvalue.size) {
            return 1;
        }

        if (rvalue.size > lvalue.size) {
            return -1;
        }


        return 0;
    }
}
