/*
 * Holds one found leftover: its type, main file, related files and flags. getSize adds mainFile's
 * size to the size of each entry in files on the first call and caches the sum. Because the cache
 * is never reset, later changes to files do not change the result.
 */
package eu.lorvebex.sdm.corpsefinder;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CorpseItem {
    CorpseType type;
    HybridFile mainFile;
    List files = new ArrayList();
    /**
     * -1 means the size has not been computed yet.
     */
    private long cachedSize = -1;
    boolean partial = false;
    boolean keeper = false;

    public final long getSize() {
        if (this.cachedSize == -1) {
            this.cachedSize = this.mainFile.size;
            Iterator it = this.files.iterator();
            while (it.hasNext()) {
                this.cachedSize = ((HybridFile) it.next()).size + this.cachedSize;
            }
        }
        return this.cachedSize;
    }
}
