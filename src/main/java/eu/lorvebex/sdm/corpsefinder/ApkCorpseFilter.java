/*
 * Finds leftover app package entries in the data directory's "app" folder that no installed
 * package owns, and turns each one into a CorpseItem of type APPAPP. findCorpses lists the
 * folder's direct children and hands them to filterApkCorpses. That method asks the inherited
 * owner researcher about each entry and keeps those that lie in the APP_APP area and have no
 * owner. The folder is searched only on a rooted device, so without root the result is an empty
 * list.
 */
package eu.lorvebex.sdm.corpsefinder;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridSearcher;
import eu.lorvebex.sdm.tools.ownerresearch.LocationType;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerForensics;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ApkCorpseFilter extends CorpseFinderSearch {
    public ApkCorpseFilter(SDMContext context, OwnerForensics ownerForensics) {
        super(context, ownerForensics);
    }

    /**
     * An entry is kept only when it has no owner and its location type is APP_APP, so an owned
     * entry or one found elsewhere is skipped. Each kept item is partial and gets its contents
     * from a non-root recursive listing of its own path.
     */
    private List filterApkCorpses(List list) {
        List arrayList = new ArrayList();
        reportProgress(0, list.size());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            HybridFile hybridFile = (HybridFile) it.next();
            Logger.debug("SDM:CorpseFinder:ApkCorpseFilter", "Checking:" + hybridFile.file.getName());
            reportStatus(hybridFile.file.getName());
            OwnerInfo research = this.ownerResearcher.research(hybridFile.getFile());
            if (!(research.hasOwner(this.context.context) || research.location.type != LocationType.APP_APP)) {
                Logger.info("SDM:CorpseFinder:ApkCorpseFilter", "couldn't match " + hybridFile.file.getName());
                CorpseItem corpseItem = new CorpseItem();
                corpseItem.partial = true;
                corpseItem.mainFile = hybridFile;
                corpseItem.type = CorpseType.APPAPP;
                HybridSearcher hybridSearcher = new HybridSearcher(this.context);
                hybridSearcher.addPath(corpseItem.mainFile.file.getAbsolutePath());
                try {
                    // If the recursive listing fails, the exception is printed and the item is
                    // still added below, with its files left unset by this call.
                    corpseItem.files = hybridSearcher.listRecursive(false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                arrayList.add(corpseItem);
                reportProgress(list.indexOf(hybridFile), list.size());
            }
        }
        Logger.debug("SDM:CorpseFinder:ApkCorpseFilter", "doFilter done");
        return arrayList;
    }

    public final List findCorpses() {
        List arrayList;
        // A null or empty package list returns an empty result without touching the file system.
        List binaries = this.context.getBinaryManager().getInstalledPackages(1024);
        if (binaries == null || binaries.isEmpty()) {
            arrayList = new ArrayList();
        } else {
            List searchDirs = new ArrayList();
            if (this.context.isRooted()) {
                // Only a rooted device adds "<data dir>/app". Without root, searchDirs stays
                // empty, the loop runs zero times and filterApkCorpses gets an empty list.
                searchDirs.add(new File(this.context.getDataDirectory().getAbsolutePath() + "/app"));
            }
            List foundFiles = new ArrayList();
            ArrayList dirs = (ArrayList) searchDirs;
            int size = dirs.size();
            for (int i = 0; i < size; i++) {
                File file = (File) dirs.get(i);
                HybridSearcher hybridSearcher = new HybridSearcher(this.context);
                hybridSearcher.addPath(file.getAbsolutePath());
                try {
                    foundFiles.addAll(hybridSearcher.listChildren(this.context.isRooted()));
                } catch (IOException e) {
                    // A directory that cannot be read is logged and skipped, and entries already
                    // gathered from other directories are kept.
                    Logger.warn("SDM:CorpseFinder:ApkCorpseFilter", "Problem reading " + file.getAbsolutePath());
                    e.printStackTrace();
                }
            }
            arrayList = filterApkCorpses(foundFiles);
        }
        return arrayList;
    }
}
