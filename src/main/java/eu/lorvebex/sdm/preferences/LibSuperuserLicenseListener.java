/*
 * Handles a click on a preferences entry by loading a licence text from a string resource and
 * showing it in a TextDialog. The dialog goes through the owning fragment's fragment manager.
 */
package eu.lorvebex.sdm.preferences;

import android.preference.Preference;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.dialogs.TextDialog;

/**
 * Shows the licence of the libsuperuser library.
 */
final class LibSuperuserLicenseListener implements Preference.OnPreferenceClickListener
{
    final GlobalPreferencesFragment owner;

    LibSuperuserLicenseListener(GlobalPreferencesFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        TextDialog.newInstance(this.owner.getString(R.string.license_libsuperuser)).show(this.owner.mFragmentManager, TextDialog.class.getName());
        // Returning true consumes the click.
        return true;
    }
}
