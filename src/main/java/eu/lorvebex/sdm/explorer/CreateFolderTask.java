/*
 * Creates a folder through FolderCreator and refreshes the listing. Afterwards it either scrolls
 * to the new folder or shows an error toast.
 */
package eu.lorvebex.sdm.explorer;

import android.widget.Toast;

import com.sdclearmast.sm.R;

import java.io.File;

import eu.lorvebex.sdm.tools.BaseJob;

final class CreateFolderTask extends BaseJob {

	final ExplorerFragment fragment;
	/**
	 * Read by onFinish. It is false only when deploy fails or createFolder returns false.
	 */
	private boolean success;
	private File folder;

	public CreateFolderTask(ExplorerFragment paramExplorerFragment, File paramFile) {
		this.fragment = paramExplorerFragment;
		this.folder = paramFile;
	}

	@Override
	public void execute() {
		ExplorerWorker worker = (ExplorerWorker) this.fragment.worker;
		File folder = this.folder;
		boolean result = false;

		if (worker.deploy()) {
			worker.setProgressTitle(R.string.progress_creating_x, new Object[]{folder.getName()});
			if (!worker.cancelIfRequested()) {
				FolderCreator folderCreator = new FolderCreator(worker.sdmContext);
				result = folderCreator.createFolder(folder);
				// Refresh and finish run regardless of what createFolder returned.
				worker.setProgressText(R.string.progress_refreshing);
				worker.refresh();
				worker.setProgressText(R.string.done);
				worker.finish();
			} else {
				// Cancellation is treated as success, which suppresses the error toast.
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
			fragment.scrollToFile(folder);
		}
	}
}
