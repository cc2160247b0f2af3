/*
 * Finds leftover native-library folders under the data directory's app-lib folder whose owning
 * package is no longer installed. findCorpses adds that folder as a search target only on rooted
 * devices and lists its children. It passes them to filterAppLibs, which asks the shared owner
 * researcher about each entry. Every entry with no installed owner and an APPLIB location becomes
 * a partial CorpseItem that holds the folder's contents. Progress and status are reported through
 * the base class while the list is walked.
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
import java.util.List;

public final class AppLibCorpseFilter extends CorpseFinderSearch {

    public AppLibCorpseFilter(SDMContext context, OwnerForensics ownerForensics) {
        super(context, ownerForensics);
    }

    /**
     * Builds one CorpseItem for each entry whose research shows no installed owner and an APPLIB
     * location; all other entries are skipped. One ReaderStreamer, which uses root when the
     * context is rooted, lists each corpse's files. Its shell is closed in the finally block
     * whether or not listing threw. The try wraps the whole loop, so an IO or interrupt error ends
     * the walk and returns the items collected up to that point.
     */
    private ArrayList filterAppLibs(ArrayList arrayList) {
        ArrayList<CorpseItem> result = new ArrayList<CorpseItem>();
        ReaderStreamer streamer = new ReaderStreamer(this.context, this.context.isRooted());
        try {
            this.reportProgress(0, arrayList.size());
            for (HybridFile file : (ArrayList<HybridFile>) arrayList) {
                Logger.debug("SDM:CorpseFinder:DataAppLibCorpseFilter", "Checking:" + file.file.getName());
                this.reportStatus(file.file.getName());
                OwnerInfo info = this.ownerResearcher.research(file.getFile());
                if (!info.hasInstalledOwner(this.context) && info.location.type == LocationType.APPLIB) {
                    Logger.info("SDM:CorpseFinder:DataAppLibCorpseFilter", "couldn't match " + file.file.getName());
                    CorpseItem corpseItem = new CorpseItem();
                    corpseItem.partial = true;
                    corpseItem.mainFile = file;
                    corpseItem.type = CorpseType.APPLIB;
                    corpseItem.files = streamer.searchFile(corpseItem.mainFile.getFile(), -1);
                    result.add(corpseItem);
                }
                // Progress uses indexOf, so a duplicate entry reports its first position. For a
                // list of 5 entries, the last report is 4 of 5, not 5 of 5.
                this.reportProgress(arrayList.indexOf(file), arrayList.size());
            }
        }
        catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        catch (IOException e5) {
            e5.printStackTrace();
        }
        finally {
            streamer.closeShell();
        }
        Logger.debug("SDM:CorpseFinder:DataAppLibCorpseFilter", "doFilter done");
        return result;
    }

    public final List findCorpses() {
        HybridSearcher hybridSearcher = new HybridSearcher(this.context);
        // The path comes from the context's data directory. Without root it is never added, so the
        // searcher has no target.
        File appLibDir = new File(this.context.getDataDirectory().getAbsolutePath() + "/app-lib");
        if (this.context.isRooted()) {
            hybridSearcher.addFile(appLibDir);
        }
        ArrayList<HybridFile> arrayList = new ArrayList<HybridFile>();
        try {
            arrayList.addAll(hybridSearcher.listChildren(this.context.isRooted()));
        }
        catch (IOException e) {
            Logger.warn("SDM:CorpseFinder:DataAppLibCorpseFilter", "Problem reading " + appLibDir.getAbsolutePath());
            e.printStackTrace();
        }
        // If listChildren throws, addAll never runs and arrayList stays empty. The error is only
        // logged, and filtering still runs on that empty list.
        return this.filterAppLibs(arrayList);
    }

}
