/*
 * Finds app data directories in private and public data locations that no installed package owns,
 * and produces APPDATA CorpseItems for them. findCorpses runs two passes. On a rooted device it
 * first lists, with root, the children of the root data dirs and of two fixed extra folders. Then
 * on every device it lists the children of the context's data dirs without root. Each pass goes
 * through filterAppDataCorpses, which researches ownership entry by entry and gathers each
 * ownerless entry's files through one ReaderStreamer, whose shell is closed when the pass ends.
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

public final class AppDataCorpseFilter extends CorpseFinderSearch {

    /**
     * Read once in the constructor from "corpsefinder.keepers.hide", default true, so a later
     * preference change takes effect only in a new filter instance.
     */
    private final boolean hideKeepers;

    public AppDataCorpseFilter(SDMContext context, OwnerForensics researcher) {
        super(context, researcher);
        this.hideKeepers = this.context.getPreferences().getBoolean("corpsefinder.keepers.hide", true);
    }

    /**
     * useRoot sets both the streamer's shell mode and each item's partial flag, so items from the
     * root pass are marked partial and items from the non-root pass are not.
     */
    private ArrayList filterAppDataCorpses(List list, boolean useRoot) {
        ArrayList arrayList = new ArrayList();
        ReaderStreamer readerStreamer = new ReaderStreamer(this.context, useRoot);
        try {
            reportProgress(0, list.size());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                HybridFile hybridFile = (HybridFile) it.next();
                // System entries that never belong to an app
                if (!hybridFile.file.getName().equals("hosts") && !hybridFile.file.getName().equals("lost+found")) {
                    Logger.debug("SDM:CorpseFinder:AppDataCorpseFilter", "Checking:" + hybridFile.file.getName());
                    reportStatus(hybridFile.file.getName());
                    OwnerInfo ownerInfo = this.ownerResearcher.research(hybridFile.getFile());
                    boolean keeper = ownerInfo.extras.getBoolean("keeper", false);
                    // An entry is kept when it is not a hidden keeper, has no owner, and lies in
                    // PRIVATEDATA or PUBLICDATA. Example: keeper true with hideKeepers true fails
                    // the first clause and is skipped, while keeper true with hideKeepers false
                    // passes it.
                    if ((!keeper || !this.hideKeepers) && !ownerInfo.hasOwner(this.context.context) && (ownerInfo.location.type == LocationType.PRIVATEDATA || ownerInfo.location.type == LocationType.PUBLICDATA)) {
                        Logger.info("SDM:CorpseFinder:AppDataCorpseFilter", "couldn't match " + hybridFile.file.getName() + "(keeper:" + keeper + ")");
                        CorpseItem corpseItem = new CorpseItem();
                        corpseItem.mainFile = hybridFile;
                        corpseItem.partial = useRoot;
                        corpseItem.type = CorpseType.APPDATA;
                        // A keeper that is shown is marked as one.
                        corpseItem.keeper = keeper;
                        corpseItem.files = readerStreamer.searchFile(corpseItem.mainFile.getFile(), -1);
                        arrayList.add(corpseItem);
                    }
                    reportProgress(list.indexOf(hybridFile), list.size());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        } finally {
            readerStreamer.closeShell();
        }
        Logger.verbose("SDM:CorpseFinder:AppDataCorpseFilter", "doFilter done");
        return arrayList;
    }

    public final List findCorpses() {
        ArrayList arrayList = new ArrayList();
        HybridSearcher hybridSearcher;
        if (this.context.isRooted()) {
            hybridSearcher = new HybridSearcher(this.context);
            // Root-only sources are the root data dirs plus the two fixed folders, all listed with
            // root in one call.
            hybridSearcher.addPaths(this.context.getRootDataDirs());
            hybridSearcher.addFile(new File("/dbdata/databases/"));
            hybridSearcher.addFile(new File("/datadata/"));
            try {
                arrayList.addAll(filterAppDataCorpses(hybridSearcher.listChildren(true), true));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This non-root pass runs whether or not the device is rooted, and its items are appended
        // after those of the root pass.
        hybridSearcher = new HybridSearcher(this.context);
        Iterator it = this.context.getDataDirs().iterator();
        while (it.hasNext()) {
            hybridSearcher.addFile((File) it.next());
        }
        try {
            arrayList.addAll(filterAppDataCorpses(hybridSearcher.listChildren(false), false));
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return arrayList;
    }
}
