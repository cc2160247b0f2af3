/*
 * Finds OBB folders whose owning package is no longer installed. findCorpses returns an empty list
 * when the installed-package list is null or empty. Otherwise it lists, without root, the children
 * of every OBB directory the context reports, and filterObbs checks each one with the shared owner
 * researcher. Matches become non-partial OBB items. Their files come from the research result or,
 * if it has none, from a recursive listing of the folder.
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

public final class ObbCorpseFilter extends CorpseFinderSearch {

    public ObbCorpseFilter(SDMContext context, OwnerForensics ownerForensics) {
        super(context, ownerForensics);
    }

    private ArrayList filterObbs(ArrayList arrayList) {
        ArrayList<CorpseItem> result = new ArrayList<CorpseItem>();
        this.reportProgress(0, arrayList.size());
        for (HybridFile hybridFile : (ArrayList<HybridFile>) arrayList) {
            // Names containing .nomedia are skipped before any status or progress report. If such
            // an entry is last, the final progress report stops at an earlier index.
            if (hybridFile.file.getName().contains(".nomedia")) continue;
            Logger.debug("SDM:CorpseFinder:ObbFilter", "Checking:" + hybridFile.file.getName());
            this.reportStatus(hybridFile.file.getName());
            OwnerInfo info = this.ownerResearcher.research(hybridFile.getFile());
            // Skips entries with an installed owner or any location type other than PUBLICOBB,
            // still advancing progress.
            if (info.hasInstalledOwner(this.context) || info.location.type != LocationType.PUBLICOBB) {
                this.reportProgress(arrayList.indexOf(hybridFile), arrayList.size());
                continue;
            }
            Logger.debug("SDM:CorpseFinder:ObbFilter", "couldn't match " + hybridFile.file.getName());
            CorpseItem corpseItem = new CorpseItem();
            corpseItem.partial = false;
            corpseItem.mainFile = hybridFile;
            // Research may already carry the folder's contents under the content key in its
            // extras. The folder is listed again only when that key is absent, and an IO error
            // during that listing leaves files empty.
            ArrayList content = info.extras.getParcelableArrayList("content");
            if (content == null) {
                HybridSearcher searcher = new HybridSearcher(this.context);
                searcher.addPath(hybridFile.file.getAbsolutePath());
                content = new ArrayList();
                try {
                    content.addAll(searcher.listRecursive(false));
                }
                catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            corpseItem.files = content;
            corpseItem.type = CorpseType.OBB;
            result.add(corpseItem);
            this.reportProgress(arrayList.indexOf(hybridFile), arrayList.size());
        }
        Logger.debug("SDM:CorpseFinder:ObbFilter", "doFilter done");
        return result;
    }

    public final List findCorpses() {
        ArrayList result;
        List binaries = this.context.getBinaryManager().getInstalledPackages(1024);
        if (binaries == null || binaries.isEmpty()) {
            result = new ArrayList<CorpseItem>();
        } else {
            HybridSearcher hybridSearcher = new HybridSearcher(this.context);
            List<File> obbDirs = this.context.getObbDirs();
            Iterator<File> iterator = obbDirs.iterator();
            while (iterator.hasNext()) {
                File f = iterator.next();
                hybridSearcher.addFile(f);
                Logger.debug("SDM:CorpseFinder:ObbFilter", "Adding target " + f.getAbsolutePath());
            }
            ArrayList<HybridFile> arrayList = new ArrayList<HybridFile>();
            try {
                // If listChildren throws, arrayList stays empty, and filterObbs still runs on it
                // and returns no items.
                arrayList.addAll(hybridSearcher.listChildren(false));
                result = this.filterObbs(arrayList);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                result = this.filterObbs(arrayList);
            }
        }
        return result;
    }

}
