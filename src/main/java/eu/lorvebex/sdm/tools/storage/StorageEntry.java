/*
 * Describes one storage location by path and type, with mutable checked and enabled flags that
 * both start false.
 */
package eu.lorvebex.sdm.tools.storage;

import java.util.ArrayList;

public final class StorageEntry {
    private ArrayList items = new ArrayList<>();
    public final String path;
    public StorageType type;
    public boolean checked = false;
    public boolean enabled = false;

    public StorageEntry(final String path, final StorageType type) {
        this.path = path;
        this.type = type;
    }
}
