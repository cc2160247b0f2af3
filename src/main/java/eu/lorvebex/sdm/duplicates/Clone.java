/*
 * A HybridFile paired with its content hash, the key by which duplicates are grouped.
 */
package eu.lorvebex.sdm.duplicates;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

public class Clone extends HybridFile {
    final String hash;

    public Clone(HybridFile f, String hash) {
        super(f);
        this.hash = hash;
    }

}
