/*
 * Holds the result of owner research for one file: its Location, the owners and shared owners
 * found, an asec-mount flag and an extras bundle; it can be parcelled. The research classes fill
 * owners, sharedOwners and asecMatch. Callers then ask hasOwner, which counts shared owners and
 * uses each Owner's cached state. Or they ask hasInstalledOwner, which ignores shared owners,
 * queries the package funnel every time, and falls back to asecMatch when there are no owners.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.PackageFunnel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OwnerInfo implements Parcelable {

    public static final Parcelable.Creator CREATOR = new OwnerInfoCreator();
    public final List<Owner> owners = new ArrayList<>();
    public final List<Owner> sharedOwners = new ArrayList<>();
    public final Location location;
    public final File file;
    public final Bundle extras;
    public Boolean asecMatch = false;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, using Owner's class loader
     * for both lists.
     */
    protected OwnerInfo(Parcel in) {
        in.readList(this.owners, Owner.class.getClassLoader());
        in.readList(this.sharedOwners, Owner.class.getClassLoader());
        this.file = new File(in.readString());
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.asecMatch = Boolean.valueOf(in.readString());
        this.extras = in.readBundle();
    }

    public OwnerInfo(Location location, File file) {
        super();
        this.location = location;
        this.file = file;
        this.extras = new Bundle();
    }

    /**
     * True when any owner or shared owner is installed. With both lists empty it returns false,
     * whereas hasInstalledOwner then returns asecMatch.
     */
    public final boolean hasOwner(Context context) {
        boolean hasOwner = false;
        // Every owner is asked, so each one caches its installed state
        for (Owner owner : owners) {
            boolean installed = owner.isInstalled(context);
            if (!hasOwner) {
                hasOwner = installed;
            }
        }
        for (Owner owner : sharedOwners) {
            boolean installed = owner.isInstalled(context);
            if (!hasOwner) {
                hasOwner = installed;
            }
        }
        return hasOwner;
    }

    public final boolean hasInstalledOwner(SDMContext sdmContext) {
        if (!owners.isEmpty()) {
            PackageFunnel binaryManager = sdmContext.getBinaryManager();
            for (Owner owner : owners) {
                if (binaryManager.isPackageInstalled(owner.packageName)) {
                    return true;
                }
            }
            return false;
        } else {
            return this.asecMatch;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.owners);
        dest.writeList(this.sharedOwners);
        // The file travels as its absolute path and is rebuilt as a File on read; asecMatch
        // travels as the text true or false.
        dest.writeString(this.file.getAbsolutePath());
        dest.writeParcelable(this.location, 0);
        dest.writeString(this.asecMatch.toString());
        dest.writeBundle(this.extras);
    }
}
