/*
 * One app's junk as found by a scan. It holds the files and directories whose sizes and counts the
 * list shows, plus the same kind of data grouped by location type. extraSize holds data beyond the
 * listed files, and the total size is worked out once and then cached.
 */
package eu.lorvebex.sdm.appcleaner;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.ownerresearch.LocationType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AppJunk {
    ArrayList<HybridFile> files;
    ArrayList<HybridFile> dirs;
    String label;
    String packageName;
    /**
     * Filled only by addFile and addDir. These maps are separate from the files and dirs lists,
     * which getSize and the row counts use.
     */
    Map<LocationType, ArrayList<File>> filesByOwner;
    Map<LocationType, ArrayList<File>> dirsByOwner;
    long cachedSize = -1;
    /**
     * -1 means there is no extra data. Any other value is added into getSize, and a value above 0
     * enables the extra-files hints in the fragment.
     */
    long extraSize = -1;

    public AppJunk(String packageName) {
        this.filesByOwner = new HashMap<>();
        this.dirsByOwner = new HashMap<>();
        this.files = new ArrayList<>();
        this.dirs = new ArrayList<>();
        this.packageName = packageName;
    }

    /**
     * The total is computed on the first call and then kept, so files added or extraSize set
     * afterwards do not change it. For example, files of 100 and 200 with a dir of 50 give 350,
     * and with extraSize 1000 they give 1350.
     */
    public final long getSize() {
        // -1 marks a size that has not been computed yet
        if (this.cachedSize == -1) {
            this.cachedSize = 0;
            for (HybridFile hf : this.files) {
                this.cachedSize += hf.size;
            }
            for (HybridFile hf : this.dirs) {
                this.cachedSize += hf.size;
            }
            if (this.extraSize != -1) {
                this.cachedSize += this.extraSize;
            }
        }
        return this.cachedSize;
    }

    /**
     * Gets or creates the list for this location type. The put is needed so that a newly created
     * list is stored in the map.
     */
    public final void addFile(File file, LocationType source) {
        ArrayList<File> files = this.filesByOwner.get(source);
        if (files == null) {
            files = new ArrayList<>();
        }
        files.add(file);
        this.filesByOwner.put(source, files);
    }

    /**
     * Falls back to the package name and stores it, so sorting and display always have a non-null
     * label.
     */
    public final String getLabel() {
        if (this.label == null) {
            this.label = this.packageName;
        }
        return this.label;
    }

    public final void addDir(File dir, LocationType source) {
        ArrayList<File> dirs = this.dirsByOwner.get(source);
        if (dirs == null) {
            dirs = new ArrayList<>();
        }
        dirs.add(dir);
        this.dirsByOwner.put(source, dirs);
    }
}
