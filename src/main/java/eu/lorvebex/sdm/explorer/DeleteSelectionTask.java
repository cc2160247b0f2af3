/*
 * Deletes the selected explorer items through the worker and titles progress with the resulting
 * summary. onStart records the scroll state from the live ListView, and onFinish scrolls back to
 * that row so the user stays near where the deleted items were.
 */
package eu.lorvebex.sdm.explorer;

import android.view.View;

import com.sdclearmast.sm.R;

import java.util.List;

import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.OperationStats;

final class DeleteSelectionTask extends BaseJob {

	final ExplorerFragment fragment;
	private List selection;
	private int firstVisiblePosition;
    private int firstVisibleOffset;

	public DeleteSelectionTask(ExplorerFragment explorerFragment, List selection) {
		this.fragment = explorerFragment;
		this.selection = selection;
	}

	@Override
	public void execute() {
		ExplorerWorker mWorker = (ExplorerWorker) fragment.worker;
    	List selection = this.selection;

		if (mWorker.deploy()) {
			// More than one item gets a generic message. Otherwise the single item's name is used,
			// which needs the selection to hold at least one ExplorerObject because get(0) is
			// called.
			if (selection.size() > 1) {
				mWorker.setProgressText(R.string.progress_deleting_selection);
			} else {
				mWorker.setProgressTitle(mWorker.sdmContext.context.getString(R.string.progress_deleting_item, ((ExplorerObject) selection.get(0)).file.getName()));
			}

			Logger.debug("SDM:Explorer:Worker", "Deleting selection");
			OperationStats result = mWorker.deleteObjects(selection);
			Logger.debug("SDM:Explorer:Worker", "Selection deleted:" + result.getSummary(mWorker.sdmContext.context));

			mWorker.setProgressTitle(result.getSummary(mWorker.sdmContext.context));
			mWorker.finish();
		}
	}

	@Override
	public void onStart() {
		this.firstVisiblePosition = this.fragment.listView.getFirstVisiblePosition();
		// getChildAt(0) returns null when the list shows no rows, in which case the offset stays
		// 0.
		View localView = this.fragment.listView.getChildAt(0);
		int i = 0;
		if (localView != null) {
			i = localView.getTop();
	    }
		this.firstVisibleOffset = i;
	}

	@Override
	public void onFinish() {
		this.fragment.restoreScrollPosition(this.firstVisiblePosition, 0);
	}
}
