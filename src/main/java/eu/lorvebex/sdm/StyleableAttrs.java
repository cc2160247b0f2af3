package eu.lorvebex.sdm;

import com.sdclearmast.sm.R;

/**
 * Attribute sets read with obtainStyledAttributes; the ids must stay in ascending order.
 */
public final class StyleableAttrs {
    /** Indices: 0 min, 1 max, 2 default. */
    public static final int[] SliderPreference = {R.attr.minValue, R.attr.maxValue, R.attr.defaultValue};
}
