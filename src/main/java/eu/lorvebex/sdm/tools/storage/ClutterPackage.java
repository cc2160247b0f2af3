/*
 * Groups one app package's leftover entries by path and supplies a display label that falls back
 * to the package name.
 */
package eu.lorvebex.sdm.tools.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ClutterPackage {
    public final String packageName;
    /**
     * Keyed by path; each value is a list of StorageEntry objects filled in by ClutterDatabase.
     */
    HashMap clutterPaths = new HashMap<String, List<StorageEntry>>();
    String label;

    public ClutterPackage(final String packageName) {
        this.packageName = packageName;
    }

    /**
     * Flattens all the path lists into a new list, so adding to or removing from the result leaves
     * clutterPaths unchanged.
     */
    public List<StorageEntry> getEntries() {
        List<StorageEntry> storageEntries = new ArrayList<StorageEntry>();
        for (Object omap : clutterPaths.values()) {
            List<StorageEntry> entries = (List) omap;
            for (StorageEntry entry : entries) {
                storageEntries.add(entry);
            }
        }
        return storageEntries;
    }

    public String getLabel() {
        return (this.label == null) ? this.packageName : this.label;
    }
}
