/*
 * Shows a yes/no confirmation when the statistics reset entry is clicked; "yes" goes to
 * ResetConfirmListener, which zeroes the counters, and "no" goes to EmptyClickListener, which
 * leaves them as they are. Returning true marks the click as handled.
 */
package eu.lorvebex.sdm.preferences;

import android.app.AlertDialog;
import android.preference.Preference;

import com.sdclearmast.sm.R;

final class StatisticsResetListener implements Preference.OnPreferenceClickListener
{
    final GlobalPreferencesFragment owner;

    StatisticsResetListener(GlobalPreferencesFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.mActivity);
        builder.setMessage(this.owner.mActivity.getText(R.string.statistics_reset_stats_confirmation));
        builder.setPositiveButton(this.owner.mActivity.getText(R.string.button_yes), new ResetConfirmListener(this));
        builder.setNegativeButton(this.owner.mActivity.getText(R.string.button_no), new EmptyClickListener(this));
        builder.show();
        return true;
    }
}
