/*
 * Base for corpse searches that holds the shared context and owner researcher and forwards
 * progress and status to an optional listener; both report methods do nothing while the listener
 * is unset.
 */
package eu.lorvebex.sdm.corpsefinder;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerForensics;

public abstract class CorpseFinderSearch {
    final SDMContext context;
    final OwnerForensics ownerResearcher;

    ProgressListener listener;

    public CorpseFinderSearch(SDMContext context, OwnerForensics ownerResearcher) {
        this.context = context;
        this.ownerResearcher = ownerResearcher;
    }

    public final void reportProgress(int progress, int size) {
        if (listener != null) {
            listener.onProgress(progress, size);
        }
    }

    public final void reportStatus(String string) {
        if (listener != null) {
            listener.onStatus(string);
        }
    }
}
