/*
 * Handles a click on a preferences entry by starting a VIEW intent for the guide's web address
 * from the owning fragment, so whichever app handles that address opens it.
 */
package eu.lorvebex.sdm.preferences;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the user guide.
 */
final class HelpGuideListener implements Preference.OnPreferenceClickListener
{
    final GlobalPreferencesFragment owner;

    HelpGuideListener(GlobalPreferencesFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        this.owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/guide")));
        // Returning true marks the click as handled, so the preference does no default click
        // handling of its own.
        return true;
    }
}
