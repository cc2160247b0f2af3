/*
 * Confirm callback for the rename-failure dialog. It keeps the task reference but takes no action
 * when confirmed.
 */
package eu.lorvebex.sdm.explorer;

import eu.lorvebex.sdm.dialogs.ConfirmCallback;

final class RenameDialogListener implements ConfirmCallback {

	final RenameTask task;

	RenameDialogListener(RenameTask task) {
		super();
		this.task = task;
	}

	@Override
	public void onConfirm() {}
}
