package eu.lorvebex.sdm.ui.browser;

import java.io.File;

/**
 * Receives the directory picked in a SimpleBrowserDialog and the request code it was opened with.
 */
public interface SimpleSelectionListener {
    /**
     * requestCode is a String here, not an int.
     */
    void onSelected(File directory, String requestCode);
}
