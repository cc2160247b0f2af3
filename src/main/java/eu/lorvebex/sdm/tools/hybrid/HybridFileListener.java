/*
 * Receives each file a HybridSearcher parses from its output, one call per parsed line.
 */
package eu.lorvebex.sdm.tools.hybrid;

public interface HybridFileListener {
    public void onFile(HybridFile file);
}
