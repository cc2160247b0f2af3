/*
 * A package that owns a file, identified by package name and display label and parcelled as two
 * values. isInstalled asks the package funnel once and caches the answer in allowed. allowed is
 * not parcelled, so an unparcelled Owner queries again.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import eu.lorvebex.sdm.SDMContext;

public class Owner implements Parcelable {

    public static final Parcelable.Creator CREATOR = new OwnerCreator();
    public final String packageName;
    public final String label;
    /**
     * Null until isInstalled first runs; after that, the cached value is returned even if the
     * package is later installed or removed.
     */
    private Boolean allowed = null;

    protected Owner(Parcel in) {
        // The fields are written with writeValue and read with readValue.
        // Keep both sides in step when changing either.
        packageName = (String) in.readValue(String.class.getClassLoader());
        label = (String) in.readValue(String.class.getClassLoader());
    }


    public Owner(String packageName, String label) {
        super();
        this.packageName = packageName;
        this.label = label;
    }

    public final boolean isInstalled(Context context) {
        if (allowed == null) {
            allowed = SDMContext.getInstance(context).getBinaryManager().isPackageInstalled(packageName);
        }
        return allowed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(packageName);
        dest.writeValue(label);
    }
}
