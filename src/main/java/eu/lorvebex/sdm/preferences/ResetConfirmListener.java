/*
 * Handles "yes" on the statistics reset prompt by writing zero to the total cleaned and total
 * removed counters through a new StatisticsTracker's editor, reached through the owning fragment's
 * activity, then applying the edit without waiting.
 */
package eu.lorvebex.sdm.preferences;

import android.content.DialogInterface;

import eu.lorvebex.sdm.statistics.StatisticsTracker;

final class ResetConfirmListener implements DialogInterface.OnClickListener
{
    final StatisticsResetListener owner;

    ResetConfirmListener(StatisticsResetListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        StatisticsTracker mstats = new StatisticsTracker(this.owner.owner.mActivity);
        mstats.editor.putLong("statistics.total.cleaned", 0);
        mstats.editor.putLong("statistics.total.removed", 0);
        mstats.editor.apply();
    }
}
