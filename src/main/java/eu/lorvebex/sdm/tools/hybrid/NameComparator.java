/*
 * Orders HybridFile entries by the last path component, ignoring case, so same-named files in
 * different directories compare equal.
 */
package eu.lorvebex.sdm.tools.hybrid;

import java.util.Comparator;

final class NameComparator implements Comparator {

    public final int compare(Object obj1, Object obj2) {
        HybridFile lvalue = (HybridFile)obj1;
        HybridFile rvalue = (HybridFile)obj2;
        return lvalue.file.getName().compareToIgnoreCase(rvalue.file.getName());
    }
}
