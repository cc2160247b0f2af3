/*
 * Wraps one found file and exposes its modification time in milliseconds, which is used for
 * sorting and for the age label.
 */
package eu.lorvebex.sdm.lastmodified;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

public final class LastModifiedItem {
    final HybridFile file;

    public LastModifiedItem(HybridFile hybridFile) {
        file = hybridFile;
    }

    public final long getModifiedTime() {
        return file.modified.getTime();
    }
}
