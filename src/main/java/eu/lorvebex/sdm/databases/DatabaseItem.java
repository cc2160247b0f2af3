/*
 * Holds one found database file, its owning app, and the space change measured after vacuuming.
 * The owner fields stay null until the worker fills them in.
 */
package eu.lorvebex.sdm.databases;

import eu.lorvebex.sdm.appcontrol.FreezeTarget;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;

public final class DatabaseItem implements FreezeTarget {
    HybridFile file;
    String ownerPackage;
    String ownerLabel;
    /**
     * Null until a vacuum has re-measured the file. The value is old size minus new size, so a
     * negative value means the file grew.
     */
    Long freed = null;
    private boolean enabled = true;

    public DatabaseItem(HybridFile f) {
        file = f;
    }

    @Override
    public final String getPackageName() {
        return ownerPackage;
    }

    @Override
    public final void setEnabled(boolean b) {
        enabled = b;
    }

    @Override
    public final String getLabel() {
        return ownerLabel;
    }

    public final long getSize() {
        return file.size;
    }

    public final boolean isChecked() {
        return freed != null;
    }
}
