/*
 * Edit button handler. If the dialog's target fragment implements PoiActionListener, it receives
 * onEdit with the stored item; otherwise the click does nothing.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;
import android.os.Parcelable;

final class PoiEditClickListener implements DialogInterface.OnClickListener
{
    final PoiDialogFragment owner;
    final Parcelable poi;

    PoiEditClickListener(PoiDialogFragment dialogf, Parcelable poi)
    {
        this.owner = dialogf;
        this.poi = poi;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        if (this.owner.mTarget instanceof PoiActionListener)
        {
            ((PoiActionListener)this.owner.mTarget).onEdit(this.poi);
        }
    }
}
