/*
 * Activity that shows the filter manager; it returns FilterManagerFragment's class name as the
 * content fragment tag.
 */
package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.SimpleContentActivity;

public class FilterManagerActivity extends SimpleContentActivity {

    @Override
    public final String getContentFragmentTag() {
        return FilterManagerFragment.class.getName();
    }

}
