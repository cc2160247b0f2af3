/*
 * Dialog button handler that, when clicked, hands a stored path and item list to a ShareHelper
 * built from the owning dialog's activity. Which button was pressed is not checked.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

import eu.lorvebex.sdm.tools.ShareHelper;

import java.util.ArrayList;

final class ItemsClickListener implements DialogInterface.OnClickListener {

	final ShareListDialog owner;

	final String path;
	final ArrayList items;

	ItemsClickListener(ShareListDialog owner, String path, ArrayList items) {
		this.owner = owner;
		this.path = path;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		new ShareHelper(owner.mActivity).share(this.path, this.items);
	}
}
