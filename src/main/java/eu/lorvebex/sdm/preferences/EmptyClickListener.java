/*
 * Dialog button listener with an empty body, used for the "no" button of the statistics reset
 * prompt, so the counters are not reset.
 */
package eu.lorvebex.sdm.preferences;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener
{
    final StatisticsResetListener owner;

    EmptyClickListener(StatisticsResetListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
