/*
 * Dialog button listener that holds a fragment reference but does nothing on click. Any dismissal
 * is left to the dialog itself.
 */
package eu.lorvebex.sdm.explorer;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	final ExplorerFragment fragment;

	DismissDialogListener(ExplorerFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {}
}
