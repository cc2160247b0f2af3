/*
 * Base for per-location owner lookups, holding the environment, clutter database and package list
 * that subclasses share. Subclasses read info.location's path and type in addOwners, so that field
 * must be set before the call.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.content.pm.PackageInfo;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;

import java.io.File;
import java.util.List;

public abstract class OwnerResearch {
    final SDMContext environment;
    final ClutterDatabase database;
    final List<PackageInfo> packages;

    public OwnerResearch(SDMContext environment, ClutterDatabase database, List<PackageInfo> packages) {
        this.environment = environment;
        this.database = database;
        this.packages = packages;
    }

    abstract Location getLocation(File file);

    abstract void addOwners(OwnerInfo info);

    abstract boolean isSupported(LocationType type);
}
