/*
 * Hosts the global settings screen by giving GlobalPreferencesFragment's class name as the tag of
 * its content fragment.
 */
package eu.lorvebex.sdm.preferences;

import eu.lorvebex.sdm.SimpleContentActivity;

public class GlobalPreferenceActivity extends SimpleContentActivity
{
    @Override
    public final String getContentFragmentTag()
    {
        return GlobalPreferencesFragment.class.getName();
    }
}
