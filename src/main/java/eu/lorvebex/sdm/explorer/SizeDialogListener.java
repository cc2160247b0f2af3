/*
 * Click listener for the size dialog's close button. It holds the owning task but does nothing,
 * since an AlertDialog closes itself after a button click.
 */
package eu.lorvebex.sdm.explorer;

import android.content.DialogInterface;

final class SizeDialogListener implements DialogInterface.OnClickListener {

	final CalculateSizeTask owner;

	SizeDialogListener(CalculateSizeTask calculateSizeTask) {
		super();
		this.owner = calculateSizeTask;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
}
