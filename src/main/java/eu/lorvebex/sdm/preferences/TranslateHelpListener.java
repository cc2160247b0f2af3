/*
 * Handles a click on a preferences entry by starting a VIEW intent for the translation page's web
 * address from the owning fragment, so whichever app handles it opens the page.
 */
package eu.lorvebex.sdm.preferences;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the page on helping with translations.
 */
final class TranslateHelpListener implements Preference.OnPreferenceClickListener
{
    final GlobalPreferencesFragment owner;

    TranslateHelpListener(GlobalPreferencesFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        this.owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/translate")));
        // Returning true marks the click as handled.
        return true;
    }
}
