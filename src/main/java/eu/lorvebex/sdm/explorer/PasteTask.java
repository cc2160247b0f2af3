/*
 * Copies or moves the clipboard items into a target directory, then checks the pasted entries in
 * the refreshed list. execute snapshots the clipboard items into pastedFiles before pasting, so
 * onFinish can match them by name afterwards. The clipboard's cutMode is passed through to
 * pasteFiles.
 */
package eu.lorvebex.sdm.explorer;

import com.sdclearmast.sm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.OperationStats;

final class PasteTask extends BaseJob {

	final ExplorerFragment fragment;
	/**
	 * Snapshot of the clipboard entries, used only for name matching in onFinish. Each matched
	 * entry is removed, so it checks at most one row.
	 */
	private List pastedFiles = new ArrayList();
	private File targetDirectory;

	public PasteTask(ExplorerFragment paramExplorerFragment, File paramFile) {
		super();
		this.fragment = paramExplorerFragment;
		this.targetDirectory = paramFile;
	}

	@Override
	public void execute() {
		// The snapshot is taken before pasteFiles runs, so matching does not depend on the
		// clipboard's state after pasting.
		pastedFiles.addAll(((ExplorerWorker) fragment.worker).clipboard.items);
		ExplorerWorker worker = (ExplorerWorker) fragment.worker;
    	File targetDirectory = this.targetDirectory;

    	if (worker.deploy()) {
    		worker.setProgressText(R.string.progress_pasting);
	    	OperationStats result = worker.pasteFiles(worker.clipboard.items, targetDirectory, worker.clipboard.cutMode);
			// On cancellation, neither refresh nor finish runs.
			if (!worker.cancelIfRequested()) {
				worker.setProgressState(1);
				worker.setProgressText(R.string.progress_refreshing);
				worker.refresh();
				worker.setProgressTitle(result.getSummary(worker.sdmContext.context));
				worker.finish();
			}
    	}
	}

	@Override
	public void onFinish() {
		// Check the pasted entries in the list and scroll to the first one
		boolean clean = false;
		int i = 0;
		// Matching is by file name only, e.g. pasting /a/x.txt checks the first row named x.txt in
		// the target listing.
		while (i < fragment.adapter.getCount()) {
			Iterator iterator = pastedFiles.iterator();
			while (iterator.hasNext()) {
				File file = (File) iterator.next();
				ExplorerObject object = (ExplorerObject) fragment.adapter.getItem(i);
				if (object.file.getName().equals(file.getName())) {
					// clean records that the scroll already happened, so the list scrolls only to
					// the first match.
					if (!clean) {
						fragment.scrollToPosition(i);
						clean = true;
					}
					fragment.listView.setItemCheckedNoCallback(i);
					// The break right after remove ends the iteration, so the iterator is never
					// advanced after its list changed.
					pastedFiles.remove(file);
					break;
				}
			}
			++i;
		}
		// A single selection-changed notification is sent after the loop, not one per checked row.
		fragment.listView.notifySelectionChanged();
	}
}
