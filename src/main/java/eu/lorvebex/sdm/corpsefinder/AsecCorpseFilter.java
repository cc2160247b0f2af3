/*
 * Finds ".asec" container files in the data directory's "app-asec" folder that no installed
 * package owns, and makes each one a partial CorpseItem of type ASEC. findCorpses collects the
 * matching children and passes them to filterAsecCorpses. That method researches ownership and
 * gathers each orphan's files through a single ReaderStreamer, whose shell is closed at the end.
 * With no root, or with a null or empty package list, the result is empty.
 */
package eu.lorvebex.sdm.corpsefinder;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridSearcher;
import eu.lorvebex.sdm.tools.hybrid.ReaderStreamer;
import eu.lorvebex.sdm.tools.ownerresearch.LocationType;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerForensics;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AsecCorpseFilter extends CorpseFinderSearch {
    public AsecCorpseFilter(SDMContext context, OwnerForensics ownerForensics) {
        super(context, ownerForensics);
    }

    private ArrayList filterAsecCorpses(ArrayList arrayList) {
        ArrayList result = new ArrayList();
        // The streamer runs with root when the device is rooted. The same instance serves every
        // item and is closed in the finally block.
        ReaderStreamer readerStreamer = new ReaderStreamer(this.context, this.context.isRooted());
        try {

            reportProgress(0, arrayList.size());
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                HybridFile hybridFile = (HybridFile) it.next();
                Logger.debug("SDM:CorpseFinder:AsecFilter", "Checking:" + hybridFile.file.getName());
                reportStatus(hybridFile.file.getName());
                OwnerInfo research = this.ownerResearcher.research(hybridFile.getFile());
                // An entry is kept only when it has no owner and its location type is APPASEC; an
                // owned file or one found elsewhere is skipped.
                if (!(research.hasOwner(this.context.context) || research.location.type != LocationType.APPASEC)) {
                    Logger.info("SDM:CorpseFinder:AsecFilter", "couldn't match " + hybridFile.file.getName());
                    CorpseItem corpseItem = new CorpseItem();
                    corpseItem.partial = true;
                    corpseItem.mainFile = hybridFile;
                    corpseItem.type = CorpseType.ASEC;
                    corpseItem.files = readerStreamer.searchFile(corpseItem.mainFile.getFile(), -1);
                    result.add(corpseItem);
                }
                reportProgress(arrayList.indexOf(hybridFile), arrayList.size());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            readerStreamer.closeShell();
        }
        Logger.debug("SDM:CorpseFinder:AsecFilter", "doFilter done");
        return result;
    }

    public final List findCorpses() {
        ArrayList arrayList;
        // A null or empty package list returns an empty result without reading any directory.
        List binaries = this.context.getBinaryManager().getInstalledPackages(1024);
        if (binaries == null || binaries.isEmpty()) {
            arrayList = new ArrayList();
        } else {
            ArrayList searchDirs = new ArrayList();
            if (this.context.isRooted()) {
                searchDirs.add(new File(this.context.getDataDirectory().getAbsolutePath() + "/app-asec"));
            }
            ArrayList asecFiles = new ArrayList();
            int size = searchDirs.size();
            for (int i = 0; i < size; i++) {
                File file = (File) searchDirs.get(i);
                HybridSearcher hybridSearcher = new HybridSearcher(this.context);
                hybridSearcher.addPath(file.getAbsolutePath());
                try {
                    // Only children whose names end in ".asec" go on: "a.asec" is kept and "a.tmp"
                    // is dropped. An unreadable directory is logged and skipped.
                    for (HybridFile hybridFile : (List<HybridFile>) hybridSearcher.listChildren(this.context.isRooted())) {
                        if (hybridFile.file.getName().endsWith(".asec")) {
                            asecFiles.add(hybridFile);
                        }
                    }
                } catch (IOException e) {
                    Logger.warn("SDM:CorpseFinder:AsecFilter", "Problem reading " + file.getAbsolutePath());
                    e.printStackTrace();
                }
            }
            arrayList = filterAsecCorpses(asecFiles);
        }
        return arrayList;
    }
}
