/*
 * Turns each output line of a HybridSearcher command into a HybridFile, trying the regular pattern
 * first and the extended one second, and drops lines neither pattern matches. Each parsed file
 * goes to the owner's results list or listener, whichever is set.
 */
package eu.lorvebex.sdm.tools.hybrid;

import eu.lorvebex.sdm.tools.shell.LineListener;

/*
* Parses each output line of the searcher into a HybridFile.
*/
final class SearchResultHandler implements LineListener {
    final HybridSearcher owner;
    final int depth;

    SearchResultHandler(HybridSearcher owner, int depth) {
        this.owner = owner;
        this.depth = depth;
    }

    @Override
    public final void onLine(String line) {
        HybridFile file = HybridSearcher.parseFile(line);
        if (file == null) {
            file = HybridSearcher.parseFileExtended(line);
        }
        if (file != null) {
            if (this.owner.results != null) this.owner.results.add(file);
            if (this.owner.listener != null) this.owner.listener.onFile(file);
        }
    }
}
