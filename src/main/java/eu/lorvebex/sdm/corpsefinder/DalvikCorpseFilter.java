/*
 * Finds compiled-code cache entries and profiles whose owning package is no longer installed.
 * findCorpses first needs a non-empty installed-package list. It then lists the dalvik-cache
 * folders, which it searches only on rooted devices, and sorts the entries into dex and profile
 * lists depending on whether ART is active. filterDalvikDex and filterDalvikProfiles run each
 * entry through the shared owner researcher. Entries with no installed owner and the matching
 * location type are kept as partial DALVIK items. In the returned list, dex results come before
 * profile results.
 */
package eu.lorvebex.sdm.corpsefinder;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.ArtChecker;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.ReaderStreamer;
import eu.lorvebex.sdm.tools.ownerresearch.DalvikDexOwnerResearch;
import eu.lorvebex.sdm.tools.ownerresearch.LocationType;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerForensics;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DalvikCorpseFilter extends CorpseFinderSearch {

    public DalvikCorpseFilter(SDMContext context, OwnerForensics ownerForensics) {
        super(context, ownerForensics);
    }

    /**
     * Same loop as filterDalvikDex, but it accepts only DALVIK_PROFILE locations. Items get no
     * related files, so their size is mainFile's alone.
     */
    private List filterDalvikProfiles(List hybridFiles) {
        ArrayList<CorpseItem> corpseItems = new ArrayList<CorpseItem>();
        this.reportProgress(0, hybridFiles.size());
        for (HybridFile file : (List<HybridFile>) hybridFiles) {
            Logger.debug("SDM:CorpseFinder:DalvikCacheFilter", "Checking:" + file.file.getName());
            this.reportStatus(file.file.getName());
            OwnerInfo info = this.ownerResearcher.research(file.getFile());
            // Entries with an installed owner or another location type are skipped, but progress
            // still advances for them.
            if (info.hasInstalledOwner(this.context) || info.location.type != LocationType.DALVIK_PROFILE) {
                this.reportProgress(hybridFiles.indexOf(file), hybridFiles.size());
                continue;
            }
            Logger.info("SDM:CorpseFinder:DalvikCacheFilter", "couldn't match " + file.file.getName());
            CorpseItem item = new CorpseItem();
            item.partial = true;
            item.mainFile = file;
            item.type = CorpseType.DALVIK;
            corpseItems.add(item);
            this.reportProgress(hybridFiles.indexOf(file), hybridFiles.size());
        }
        return corpseItems;
    }

    /**
     * Keeps entries with no installed owner and a DALVIK_DEX location, each as a partial DALVIK
     * item with an empty files list. Progress starts at 0 of n and then reports each entry's first
     * index, so after the third of three entries it reads 2 of 3.
     */
    private List filterDalvikDex(List hybridFiles) {
        ArrayList<CorpseItem> corpseItems = new ArrayList<CorpseItem>();
        this.reportProgress(0, hybridFiles.size());
        for (HybridFile file : (List<HybridFile>) hybridFiles) {
            Logger.debug("SDM:CorpseFinder:DalvikCacheFilter", "Checking:" + file.file.getName());
            this.reportStatus(file.file.getName());
            OwnerInfo info = this.ownerResearcher.research(file.getFile());
            if (info.hasInstalledOwner(this.context) || info.location.type != LocationType.DALVIK_DEX) {
                this.reportProgress(hybridFiles.indexOf(file), hybridFiles.size());
                continue;
            }

            Logger.info("SDM:CorpseFinder:DalvikCacheFilter", "couldn't match " + file.file.getName());
            CorpseItem item = new CorpseItem();
            item.partial = true;
            item.mainFile = file;
            item.type = CorpseType.DALVIK;
            corpseItems.add(item);
            this.reportProgress(hybridFiles.indexOf(file), hybridFiles.size());
        }
        Logger.debug("SDM:CorpseFinder:DalvikCacheFilter", "doFilterOdex done");
        return corpseItems;
    }

    public final List findCorpses() {
        // If this list is null or empty, nothing is scanned and an empty result is returned.
        List list = this.context.getBinaryManager().getInstalledPackages(1024);
        ArrayList<CorpseItem> corpseItems;
        if (list != null && !list.isEmpty()) {
            ArrayList<File> arrayList = new ArrayList<File>();
            // Both cache roots are added only with root. Without root, no search root is added at
            // all.
            if (this.context.isRooted()) {
                arrayList.add(new File(this.context.getDataDirectory().getAbsolutePath() + "/dalvik-cache"));
                arrayList.add(new File("/cache/dalvik-cache"));
            }
            ArrayList<HybridFile> dexFiles = new ArrayList<HybridFile>();
            ArrayList<HybridFile> profileFiles = new ArrayList<HybridFile>();
            // One streamer serves both the top-level search and the listing of each subfolder.
            ReaderStreamer streamer = new ReaderStreamer(this.context, this.context.isRooted());
            if (ArtChecker.isArt()) {
                // The cache is split into a "profiles" folder and per-architecture folders
                String arch = DalvikDexOwnerResearch.getArch();
                String arch2 = DalvikDexOwnerResearch.getArch64();
                try {
                    // Each top-level child is routed by name. The contents of profiles go to
                    // profileFiles, the contents of a folder named after either architecture
                    // string go to dexFiles, and any other name is only logged. Children of both
                    // cache roots are handled the same way.
                    for (HybridFile hybridFile : (List<HybridFile>) streamer.search(arrayList, 1)) {
                        if (hybridFile.file.getName().equals("profiles")) {
                            profileFiles.addAll(streamer.searchFile(hybridFile.getFile(), 1));
                        } else if (hybridFile.file.getName().equals(arch)) {
                            dexFiles.addAll(streamer.searchFile(hybridFile.getFile(), 1));
                        } else if (hybridFile.file.getName().equals(arch2)) {
                            dexFiles.addAll(streamer.searchFile(hybridFile.getFile(), 1));
                        } else {
                            Logger.warn("SDM:CorpseFinder:DalvikCacheFilter", "Unknown dalvik dir tree (contact avery), did not expect:" + hybridFile.file.getAbsolutePath());
                        }
                    }
                }
                catch (IOException e2) {
                    Logger.warn("SDM:CorpseFinder:DalvikCacheFilter", "Problem reading " + arrayList.toString());
                    e2.printStackTrace();
                }
                catch (InterruptedException e3) {
                    e3.printStackTrace();
                }
            } else {
                try {
                    // Without ART, the top-level entries themselves count as dex files, and
                    // profileFiles stays empty.
                    for (HybridFile hybridFile3 : (List<HybridFile>) streamer.search(arrayList, 1)) {
                        dexFiles.add(hybridFile3);
                    }
                }
                catch (IOException e4) {
                    Logger.warn("SDM:CorpseFinder:DalvikCacheFilter", "Problem reading " + arrayList.toString());
                    e4.printStackTrace();
                }
                catch (InterruptedException e5) {
                    e5.printStackTrace();
                }
            }
            corpseItems = new ArrayList<CorpseItem>();
            corpseItems.addAll(this.filterDalvikDex(dexFiles));
            // Only the ART branch fills profileFiles, so profile filtering runs only there.
            if (!profileFiles.isEmpty()) {
                corpseItems.addAll(this.filterDalvikProfiles(profileFiles));
            }
        }
        else {
            corpseItems = new ArrayList<CorpseItem>();
        }
        return corpseItems;
    }

}
