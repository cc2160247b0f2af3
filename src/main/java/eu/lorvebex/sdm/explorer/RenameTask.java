/*
 * Renames one explorer object through the worker and refreshes the listing. Then it scrolls to the
 * renamed entry or shows a confirm dialog saying the rename was not possible. execute writes the
 * outcome to success, which onFinish reads.
 */
package eu.lorvebex.sdm.explorer;

import com.sdclearmast.sm.R;

import java.io.File;

import eu.lorvebex.sdm.dialogs.ConfirmDialog;
import eu.lorvebex.sdm.tools.BaseJob;

final class RenameTask extends BaseJob {

	final ExplorerFragment fragment;
	/**
	 * It is false after a failed deploy or when renameObject returns false; a cancelled job counts
	 * as success.
	 */
	private boolean success;
	private String newName;
	private ExplorerObject target;

	public RenameTask(ExplorerFragment explorerFragment, ExplorerObject target, String newName) {
		this.success = false;
		this.fragment = explorerFragment;
		this.newName = newName;
		this.target = target;
	}

	@Override
	public void execute() {
		ExplorerWorker mWorker = (ExplorerWorker) fragment.worker;
    	ExplorerObject target = this.target;
    	String newName = this.newName;
    	boolean result = false;

    	if (mWorker.deploy()) {
    		if (!mWorker.cancelIfRequested()) {
				mWorker.setProgressTitle(mWorker.sdmContext.context.getString(R.string.progress_renaming_item, target.file.getName()));
				result = mWorker.renameObject(target, newName);
				// Refresh and finish run even when renameObject fails.
				mWorker.setProgressText(R.string.progress_refreshing);
				mWorker.refresh();
				mWorker.finish();
    		} else {
    			result = true;
    		}
    	}
    	success = result;
	}

	@Override
	public void onFinish() {
		if (!success) {
			ConfirmDialog dialog = ConfirmDialog.newInstanceWithTitle(fragment.getString(R.string.rename_dialog_title), fragment.getString(R.string.not_possible));
			dialog.positiveCallback = new RenameDialogListener(this);
			dialog.showDialog(fragment.activity);
		} else {
			// The new entry's path joins the old parent path with the new name, e.g. /sdcard/a.txt
			// renamed to b.txt scrolls to /sdcard/b.txt.
			fragment.scrollToFile(new File(target.file.getParent(), newName));
		}
	}
}
