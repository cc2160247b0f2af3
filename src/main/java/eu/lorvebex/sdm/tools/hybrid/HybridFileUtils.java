/*
 * Filters HybridFile lists in place. removeDuplicates collapses entries that share a device and
 * inode. removeExcluded drops entries matching an exclude pattern, together with any listed
 * directory that contains such an entry.
 */
package eu.lorvebex.sdm.tools.hybrid;

import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.tools.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HybridFileUtils {

    /**
     * Collects every ancestor path up to the root, nearest first; /a/b/c gives /a/b, /a and /.
     */
    private static List getParentPaths(File file) {
        List parents = new ArrayList();
        for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
            parents.add(parent.getAbsolutePath());
        }
        return parents;
    }

    // Keeps one file per device/inode pair
    public static void removeDuplicates(List hybridFiles) {
        Map seen = new HashMap();
        for (Iterator it = hybridFiles.iterator(); it.hasNext(); ) {
            HybridFile file = (HybridFile) it.next();
            // A later file with the same key replaces the earlier one, and the rebuilt list
            // follows HashMap order rather than the input order.
            seen.put(file.getDeviceInodeKey(), file);
            it.remove();
        }
        hybridFiles.clear();
        hybridFiles.addAll(seen.values());
    }

    public static void removeExcluded(List hybridFiles, List excludes) {
        Set mParents = new HashSet();

        for (Iterator excIt = excludes.iterator(); excIt.hasNext(); ) {
            Exclude exclude = (Exclude) excIt.next();
            for (Iterator fileIt = hybridFiles.iterator(); fileIt.hasNext(); ) {
                HybridFile hybridFile = (HybridFile) fileIt.next();
                // A plain substring test on the absolute path, not a glob or regex.
                if (hybridFile.file.getAbsolutePath().contains(exclude.pattern)) {
                    // Ancestors are remembered so the second pass can drop the directories that
                    // hold an excluded file.
                    mParents.addAll(getParentPaths(hybridFile.getFile()));
                    Logger.verbose("SDM:Helper", "Exclude:" + hybridFile.file.getAbsolutePath());
                    fileIt.remove();
                }
            }
        }

        for (Iterator deleteIt = hybridFiles.iterator(); deleteIt.hasNext(); ) {
            HybridFile hybridFile = (HybridFile) deleteIt.next();
            // Excluding /sdcard/a/keep.txt therefore also removes an entry for /sdcard/a.
            if (mParents.contains(hybridFile.file.getAbsolutePath())) {
                Logger.verbose("SDM:Helper", "NestedExcluded:" + hybridFile.file.getAbsolutePath());
                deleteIt.remove();
            }
        }
    }
}
