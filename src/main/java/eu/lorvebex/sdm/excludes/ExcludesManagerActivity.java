/*
 * Supplies the ExcludesManagerFragment class name as the content fragment tag to the inherited
 * activity.
 */
package eu.lorvebex.sdm.excludes;

import eu.lorvebex.sdm.SimpleContentActivity;

public class ExcludesManagerActivity extends SimpleContentActivity {
    @Override
    public final String getContentFragmentTag() {
        return ExcludesManagerFragment.class.getName();
    }
}
