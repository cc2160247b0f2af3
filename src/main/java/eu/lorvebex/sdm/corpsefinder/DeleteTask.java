/*
 * Background job that hands a fixed set of corpse items to the fragment's CorpseFinderWorker for
 * deletion.
 */
package eu.lorvebex.sdm.corpsefinder;

import eu.lorvebex.sdm.tools.BaseJob;

import java.util.ArrayList;
import java.util.List;

final class DeleteTask extends BaseJob {
    final CorpseFinderFragment fragment;
    private List items = new ArrayList();

    public DeleteTask(CorpseFinderFragment corpseFinderFragment, List list) {
        this.fragment = corpseFinderFragment;
        // The items are copied into this task's own list, so later changes to the caller's list do
        // not change what gets deleted.
        this.items.addAll(list);
    }

    @Override // eu.lorvebex.sdm.tools.BaseJob
    public final void execute() {
        ((CorpseFinderWorker) this.fragment.worker).deleteItems(this.items);
    }
}
