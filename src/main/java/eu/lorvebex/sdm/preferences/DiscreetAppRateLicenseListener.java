/*
 * Handles a click on a preferences entry by loading a licence text from a string resource and
 * showing it in a TextDialog. The dialog goes through the owning fragment's fragment manager, and
 * the click is then consumed.
 */
package eu.lorvebex.sdm.preferences;

import android.preference.Preference;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.dialogs.TextDialog;

/**
 * Shows the licence of the DiscreetAppRate library.
 */
final class DiscreetAppRateLicenseListener implements Preference.OnPreferenceClickListener
{
    final GlobalPreferencesFragment owner;

    DiscreetAppRateLicenseListener(GlobalPreferencesFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        // The dialog is tagged with the TextDialog class name.
        TextDialog.newInstance(this.owner.getString(R.string.license_discreetapprate)).show(this.owner.mFragmentManager, TextDialog.class.getName());
        return true;
    }
}
