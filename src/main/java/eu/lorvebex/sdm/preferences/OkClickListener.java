/*
 * Button listener with an empty body, used for the OK button of the advanced-settings warning, so
 * pressing it only closes the dialog.
 */
package eu.lorvebex.sdm.preferences;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener
{
    final GlobalPreferencesFragment owner;

    OkClickListener(GlobalPreferencesFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
