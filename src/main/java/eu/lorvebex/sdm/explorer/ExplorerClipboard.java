/*
 * Holds the files collected for a copy or move. reset empties the list and sets cutMode, and add
 * then appends files one at a time.
 */
package eu.lorvebex.sdm.explorer;

import eu.lorvebex.sdm.tools.Logger;

import java.io.File;
import java.util.ArrayList;

public final class ExplorerClipboard {
    boolean cutMode = false;
    ArrayList items = new ArrayList();

    public final void add(File item) {
        Logger.info("SDM:Explorer:Clipboard", "added " + item.getAbsolutePath());
        items.add(item);
    }

    public final void reset(boolean cutModeActivation) {
        items.clear();
        cutMode = cutModeActivation;
    }
}
