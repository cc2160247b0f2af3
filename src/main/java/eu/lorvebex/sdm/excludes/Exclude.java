/*
 * Holds one exclude, made of a pattern, a list of ExcludeTag scopes and a locked flag, and can
 * travel through a Parcel.
 */
package eu.lorvebex.sdm.excludes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Exclude implements Parcelable {
    public static final Creator CREATOR = new ExcludeCreator();
    public final String pattern;
    /**
     * Initialised before any constructor body runs, so the Parcel constructor can readList into
     * it.
     */
    List tags = new ArrayList();
    boolean locked = false;

    /**
     * Reads in the order writeToParcel writes: pattern, tags, then locked as one byte.
     */
    protected Exclude(Parcel in) {
        this.pattern = in.readString();
        in.readList(this.tags, ExcludeTag.class.getClassLoader());
        this.locked = (in.readByte() != (byte) 0);
    }

    public Exclude(String pattern) {
        this.pattern = pattern;
    }

    /**
     * GLOBAL replaces all tags. Any other tag removes GLOBAL and is added once, e.g. [GLOBAL] plus
     * SEARCHER gives [SEARCHER], and adding SEARCHER again changes nothing.
     */
    public final void addTag(ExcludeTag tag) {
        if (tag == ExcludeTag.GLOBAL) {
            this.tags.clear();
            this.tags.add(tag);
        } else if (!this.tags.contains(tag)) {
            this.tags.remove(ExcludeTag.GLOBAL);
            this.tags.add(tag);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pattern);
        dest.writeList(this.tags);
        dest.writeByte((byte) (this.locked ? 1 : 0));
    }
}
