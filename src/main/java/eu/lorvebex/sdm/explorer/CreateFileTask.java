/*
 * Creates an empty file through FileToucher and refreshes the listing. Afterwards it either
 * scrolls to the new file or shows an error toast.
 */
package eu.lorvebex.sdm.explorer;

import android.widget.Toast;

import com.sdclearmast.sm.R;

import java.io.File;

import eu.lorvebex.sdm.tools.BaseJob;

final class CreateFileTask extends BaseJob {

	final ExplorerFragment fragment;
	/**
	 * Read by onFinish. It is false only when deploy fails or touch returns false.
	 */
	private boolean success;
	private File file;

	public CreateFileTask(ExplorerFragment paramExplorerFragment, File paramFile) {
		this.fragment = paramExplorerFragment;
		this.file = paramFile;
	}

	@Override
	public void execute() {
		boolean result = false;
		ExplorerWorker worker = (ExplorerWorker) this.fragment.worker;
		File file = this.file;

		if (worker.deploy()) {
			worker.setProgressTitle(R.string.progress_creating_x, new Object[]{file.getName()});
			if (!worker.cancelIfRequested()) {
				FileToucher localFileToucher = new FileToucher(worker.sdmContext);
				result = localFileToucher.touch(file);
				// Refresh and finish run whether or not touch succeeded.
				worker.setProgressText(R.string.progress_refreshing);
				worker.refresh();
				worker.setProgressText(R.string.done);
				worker.finish();
			} else {
				// A cancellation before touching counts as success, so no error toast appears and
				// onFinish still tries to scroll to the file.
				result = true;
			}
		}
		success = result;
	}

	@Override
	public void onFinish() {
		if (!success) {
			Toast.makeText(fragment.activity, fragment.getString(R.string.error), Toast.LENGTH_LONG).show();
		} else {
			fragment.scrollToFile(file);
		}
	}
}
