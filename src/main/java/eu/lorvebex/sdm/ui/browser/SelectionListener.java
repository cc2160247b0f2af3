/*
 * Callback that receives the selected entries and the request code when the file browser's Done
 * button is pressed.
 */
package eu.lorvebex.sdm.ui.browser;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import java.util.List;

public interface SelectionListener {
    void onSelected(List<HybridFile> paths, String requestCode);
}
