package eu.lorvebex.sdm.ui;

/**
 * Told which row of an LLListView was clicked.
 */
public interface OnValueChangedListener {
    /**
     * position is the row index the clicked view was built with.
     */
    void onValueChanged(int position);
}
