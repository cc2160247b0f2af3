/*
 * Applies a permission string to the selected items through the worker, then refreshes the listing
 * and titles progress with the summary. The grant flag goes straight to chmodObjects;
 * PermissionChangeCallback passes true for its recursive choice and false for the plain one.
 */
package eu.lorvebex.sdm.explorer;

import java.util.List;

import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.OperationStats;

final class ChangePermissionsTask extends BaseJob {

	final ExplorerFragment fragment;
	private List selection;
	private String permissions;
	private boolean grant;

	public ChangePermissionsTask(ExplorerFragment explorerFragment, List selection, String permissions, boolean grant) {
		super();
		this.fragment = explorerFragment;
		this.selection = selection;
		this.permissions = permissions;
		this.grant = grant;
	}

	@Override
	public void execute() {
		ExplorerWorker mWorker = (ExplorerWorker) fragment.worker;
		List selection = this.selection;
		String permissions = this.permissions;
		boolean grant = this.grant;

		new OperationStats();

		if (mWorker.deploy()) {
			if (!mWorker.cancelIfRequested()) {
				// An empty selection skips chmod, refresh and finish entirely.
				if (!selection.isEmpty()) {
					OperationStats result = mWorker.chmodObjects(selection, permissions, grant);
					// If the job is cancelled during chmod, neither refresh nor finish runs.
					if (!mWorker.cancelIfRequested()) {
						mWorker.refresh();
						mWorker.setProgressTitle(result.getSummary(mWorker.sdmContext.context));
						mWorker.finish();
					}
				}
			}
		}
	}

	@Override
	public void onFinish() {
		// The items are checked again even when the job was cancelled or did nothing.
		fragment.selectItems(selection);
	}
}
