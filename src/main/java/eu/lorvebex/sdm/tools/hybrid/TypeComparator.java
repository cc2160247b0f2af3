/*
 * Puts non-files before files, since Boolean false sorts before true, so directories and links
 * come first.
 */
package eu.lorvebex.sdm.tools.hybrid;

import java.util.Comparator;

final class TypeComparator implements Comparator {
    public final int compare(Object obj1, Object obj2) {
        HybridFile lvalue = (HybridFile)obj1;
        HybridFile rvalue = (HybridFile)obj2;
        return lvalue.isFile().compareTo(rvalue.isFile());

    }
}
