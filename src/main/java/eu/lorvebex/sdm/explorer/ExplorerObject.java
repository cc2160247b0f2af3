package eu.lorvebex.sdm.explorer;

import android.os.Parcel;
import android.os.Parcelable;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerInfo;

/**
 * One entry of an explorer listing: the file's metadata plus what the explorer adds to it. Only
 * the metadata is parcelled.
 */
public final class ExplorerObject extends HybridFile {
    /**
     * Rebuilds entries from a parcel. ownerInfo comes back null and the three flags false.
     */
    public static final Parcelable.Creator CREATOR = new ExplorerObjectCreator();
    /** Set when owner research is on; null otherwise. */
    OwnerInfo ownerInfo;
    /** Set from the WebView cache filter during owner research; read for the owner icon. */
    boolean skip;
    /** Adds a help frame after the owners' icons; nothing sets it yet. */
    boolean showHelp;
    /** Shows the tag corner on the row. */
    boolean tagged;

    public ExplorerObject(HybridFile hybridFile) {
        super(hybridFile);
    }

    public ExplorerObject(Parcel in) {
        super(in);
    }

    /**
     * Only readable regular files are offered to the share action.
     */
    final boolean isShareable() {
        // Directories and unreadable files return false.
        return isFile() && isReadable();
    }
}
