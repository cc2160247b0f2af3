/*
 * Finds files on public storage that the clutter database links to packages that are no longer
 * installed, and turns them into APPDATA CorpseItems. filterClutterCorpses takes the installed
 * PackageInfo list and maps each database package's SDCARD entries to existing files under every
 * public storage root. It then strips every file claimed by an installed package from all
 * packages, and removes the installed packages themselves. The remaining files are resolved with
 * listSelf, entries nested inside another found entry are dropped, and each survivor gets its full
 * recursive file list. Entries whose database record is checked count as keepers and are hidden or
 * tagged according to the preference.
 */
package eu.lorvebex.sdm.corpsefinder;

import android.content.pm.PackageInfo;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridSearcher;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerForensics;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;
import eu.lorvebex.sdm.tools.storage.ClutterPackage;
import eu.lorvebex.sdm.tools.storage.StorageEntry;
import eu.lorvebex.sdm.tools.storage.StorageType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ClutterAppsCorpseFilter extends CorpseFinderSearch {

    /**
     * Set in the constructor from "corpsefinder.keepers.hide", default true, which replaces the
     * initial false.
     */
    private boolean hideKeepers;

    public ClutterAppsCorpseFilter(SDMContext context, OwnerForensics ownerForensics) {
        super(context, ownerForensics);
        this.hideKeepers = false;
        this.hideKeepers = this.context.getPreferences().getBoolean("corpsefinder.keepers.hide", true);
    }

    /**
     * The list must hold PackageInfo objects. It is used only to decide which database packages
     * count as installed.
     */
    final List filterClutterCorpses(List list) {
        List result = new ArrayList();
        reportProgress(-1, -1);
        ArrayList storageRoots = new ArrayList();
        Iterator it = this.context.loadFilesystemManager(false).getPublicPaths().iterator();
        while (it.hasNext()) {
            storageRoots.add(((File) it.next()).getAbsolutePath());
        }
        ClutterDatabase clutterDatabase = ClutterDatabase.getInstance(this.context);
        Map relations = new HashMap();
        Set keeperPaths = new HashSet();
        // The package values are copied into a new list before iterating, so the loop works on a
        // snapshot of the database's packages.
        Iterator packageIterator = new ArrayList(clutterDatabase.packages.values()).iterator();
        while (packageIterator.hasNext()) {
            ClutterPackage clutterPackage = (ClutterPackage) packageIterator.next();
            Iterator rootIterator = storageRoots.iterator();
            while (rootIterator.hasNext()) {
                String root = (String) rootIterator.next();
                for (StorageEntry storageEntry : (List<StorageEntry>) clutterPackage.getEntries()) {
                    if (storageEntry.type == StorageType.SDCARD) {
                        // Each entry path is tried under every public root. With roots "/a" and
                        // "/b" and path "x", it tests "/a/x" and "/b/x", and each one that exists
                        // is related to the package.
                        File file = new File(root + "/" + storageEntry.path);
                        if (file.exists()) {
                            // A checked entry records its absolute path as a keeper. The file is
                            // still related to the package, so it can be hidden or tagged later.
                            if (storageEntry.checked) {
                                keeperPaths.add(file.getAbsolutePath());
                            }
                            // relations maps a package name to a list of its existing files: the
                            // first file creates the list and later ones are appended. The same
                            // path can sit under several packages when their entries overlap.
                            if (relations.containsKey(clutterPackage.packageName)) {
                                ((ArrayList) relations.get(clutterPackage.packageName)).add(file);
                            } else {
                                List packageFiles = new ArrayList();
                                packageFiles.add(file);
                                relations.put(clutterPackage.packageName, packageFiles);
                            }
                        }
                    }
                }
            }
        }
        if (SDMContext.isDebugMode()) {
            Logger.debug("SDM:CorpseFinder:ClutterAppsFilter", "Total found relations:");
            for (Map.Entry entry : (Set<Map.Entry>) relations.entrySet()) {
                Logger.debug("SDM:CorpseFinder:ClutterAppsFilter", "Parent (" + ((String) entry.getKey()) + "):");
                Iterator fileIterator = ((ArrayList) entry.getValue()).iterator();
                while (fileIterator.hasNext()) {
                    Logger.debug("SDM:CorpseFinder:ClutterAppsFilter", ((File) fileIterator.next()).getAbsolutePath());
                }
            }
        }
        // Files claimed by an installed package are no corpses of any other package either
        Iterator packageInfoIterator = list.iterator();
        while (packageInfoIterator.hasNext()) {
            PackageInfo packageInfo = (PackageInfo) packageInfoIterator.next();
            // For an installed package, each of its paths is removed from every package's list,
            // its own included, and its key is then dropped. Example: if installed P and
            // uninstalled Q both relate "/a/x", Q loses "/a/x" and keeps only its other files.
            if (relations.containsKey(packageInfo.packageName)) {
                // The package's list is copied before iterating, because the inner loop also walks
                // that same list and removes from it, which would break an iterator over the
                // original.
                Iterator relatedIterator = new ArrayList((Collection) relations.get(packageInfo.packageName)).iterator();
                while (relatedIterator.hasNext()) {
                    String absolutePath = ((File) relatedIterator.next()).getAbsolutePath();
                    for (Map.Entry otherEntry : (Set<Map.Entry>) relations.entrySet()) {
                        Iterator otherIterator = ((ArrayList) otherEntry.getValue()).iterator();
                        while (otherIterator.hasNext()) {
                            if (absolutePath.equals(((File) otherIterator.next()).getAbsolutePath())) {
                                otherIterator.remove();
                            }
                        }
                    }
                }
                relations.remove(packageInfo.packageName);
            }
        }
        if (SDMContext.isDebugMode()) {
            Logger.debug("SDM:CorpseFinder:ClutterAppsFilter", "Relating to uninstalled apps:");
            for (Map.Entry entry : (Set<Map.Entry>) relations.entrySet()) {
                Logger.debug("SDM:CorpseFinder:ClutterAppsFilter", "Parent (" + ((String) entry.getKey()) + "):");
                Iterator fileIterator = ((ArrayList) entry.getValue()).iterator();
                while (fileIterator.hasNext()) {
                    Logger.debug("SDM:CorpseFinder:ClutterAppsFilter", ((File) fileIterator.next()).getAbsolutePath());
                }
            }
        }
        // The files still related to uninstalled packages are flattened into one list of paths to
        // resolve.
        List remainingFiles = new ArrayList();
        Iterator entryIterator = relations.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Iterator entryFileIterator = ((ArrayList) ((Map.Entry) entryIterator.next()).getValue()).iterator();
            while (entryFileIterator.hasNext()) {
                remainingFiles.add((File) entryFileIterator.next());
            }
        }
        HybridSearcher hybridSearcher = new HybridSearcher(this.context);
        hybridSearcher.addPaths(remainingFiles);
        List foundFiles = new ArrayList();
        try {
            // The paths are resolved without root. A failure leaves foundFiles empty, so the
            // method returns no items.
            foundFiles.addAll(hybridSearcher.listSelf(false));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (SDMContext.isDebugMode()) {
            Iterator foundIterator = foundFiles.iterator();
            while (foundIterator.hasNext()) {
                Logger.debug("SDM:CorpseFinder:ClutterAppsFilter", "# " + ((HybridFile) foundIterator.next()).file.getAbsolutePath());
            }
        }
        // Files lying inside another found file are already covered by it
        List nestedFiles = new ArrayList();
        Iterator outerIterator = foundFiles.iterator();
        while (outerIterator.hasNext()) {
            HybridFile hybridFile = (HybridFile) outerIterator.next();
            Iterator innerIterator = foundFiles.iterator();
            while (innerIterator.hasNext()) {
                HybridFile otherFile = (HybridFile) innerIterator.next();
                if (!hybridFile.equals(otherFile) && FileUtils.isAncestor(hybridFile.getFile(), otherFile.getFile())) {
                    nestedFiles.add(otherFile);
                }
            }
        }
        Iterator nestedIterator = nestedFiles.iterator();
        while (nestedIterator.hasNext()) {
            foundFiles.remove((HybridFile) nestedIterator.next());
        }
        Iterator candidateIterator = foundFiles.iterator();
        while (candidateIterator.hasNext()) {
            HybridFile foundFile = (HybridFile) candidateIterator.next();
            // The keeper test compares this entry's absolute path with the paths recorded from
            // checked database entries.
            boolean contains = keeperPaths.contains(foundFile.file.getAbsolutePath());
            // Keepers are skipped when hidden, and marked when shown.
            if (contains && this.hideKeepers) {
                continue;
            }
            CorpseItem corpseItem = new CorpseItem();
            corpseItem.mainFile = foundFile;
            corpseItem.keeper = contains;
            corpseItem.type = CorpseType.APPDATA;
            corpseItem.partial = false;
            HybridSearcher itemSearcher = new HybridSearcher(this.context);
            itemSearcher.addPath(foundFile.file.getAbsolutePath());
            try {
                corpseItem.files = itemSearcher.listRecursive(false);
            } catch (IOException e2) {
                e2.printStackTrace();
                // An item whose recursive listing fails is dropped rather than added without
                // files.
                continue;
            }
            result.add(corpseItem);
        }
        return result;
    }
}
