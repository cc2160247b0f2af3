/*
 * Click listener that dismisses the dialog it was built with; it is used to make a preference
 * sub-screen's home button close that screen.
 */
package eu.lorvebex.sdm.preferences;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener
{
    final Dialog dialog;

    DialogDismissListener(Dialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        this.dialog.dismiss();
    }
}
