/*
 * Finds where a file sits on storage and which installed packages own it, using an ordered chain
 * of research processors built once from the installed package list. locate asks each processor in
 * list order for a Location and takes the first non-null answer, falling back to an UNKNOWN
 * location. research wraps that location and the file in an OwnerInfo and lets only the first
 * processor that supports the location type add owners to it. The processor list is fixed after
 * construction and stays empty when no packages were returned.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class OwnerForensics {

	/**
	 * Order matters: locate and research both stop at the first matching entry, so earlier
	 * processors win over later ones.
	 */
	private final List processors = new ArrayList();
	
	private ClutterDatabase storage;
	
	public OwnerForensics(SDMContext context) {
		this.storage = ClutterDatabase.getInstance(context);
		
		List apps = context.getBinaryManager().getInstalledPackages(1024);
		// With an empty package list no processor is added, so every file later resolves to
		// UNKNOWN and gets no owners.
		if (!apps.isEmpty()) {
			processors.add(new SdcardOwnerResearch(context, storage, apps));
			processors.add(new SdcardProcessor(context, storage, apps));
			
			processors.add(new AppDataOwnerResearch(context, storage, apps));
			processors.add(new AppOwnerResearch(context, storage, apps));
			processors.add(new AppAsecOwnerResearch(context, storage, apps));
			processors.add(new AppLibOwnerResearch(context, storage, apps));
			
			processors.add(new DalvikDexOwnerResearch(context, storage, apps));
			processors.add(new DalvikProfileOwnerResearch(context, storage, apps));
		} else {
			Logger.error("SDM:OwnerForensics", "ERROR: Installed app list is empty, will not add any CSI processors");
		}
	}
	
	public final Location locate(File file) {
		Location location = null;
		Iterator i = processors.iterator();
		do {
			if (!i.hasNext()) break;
			
			OwnerResearch ownerResearch = (OwnerResearch) i.next();
			location = ownerResearch.getLocation(file);
			if (location != null) break;
		} while (true);
		
		
		// Reached when the list is empty or every processor returned null.
		if (location == null) {
			location = new Location(LocationType.UNKNOWN, "", false);
			Logger.debug("SDM:OwnerForensics", "Unknown location:" + file.getAbsolutePath());
		}
		
		return location;
	}
	
	public final OwnerInfo research(File file) {
		long processorStart = System.currentTimeMillis();
		
		Location location = locate(file);
		Logger.verbose("STOPWATCH", "time:" + (System.currentTimeMillis() - processorStart));
		
		OwnerInfo info = new OwnerInfo(location, file);
		
		processorStart = System.currentTimeMillis();
		Iterator i = processors.iterator();
		do {
			if (i.hasNext()) {
				OwnerResearch ownerResearch = (OwnerResearch) i.next();
				// Only the first processor supporting the type runs; later ones that also support
				// it are skipped by the break.
				if (ownerResearch.isSupported(location.type)) {
					ownerResearch.addOwners(info);
					break;
				}
			} else {
				break;
			}
		} while (true);
		Logger.verbose("STOPWATCH", location.type + ":" + (System.currentTimeMillis() - processorStart) + ":" + file.getAbsolutePath());
		
		Iterator iterator = info.owners.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			
			Owner owner = (Owner) iterator.next();
			Logger.verbose("SDM:OwnerForensics", "Matched " + file.getAbsolutePath() + " to " + owner.packageName);
		} while (true);
		
		if (info.asecMatch) {
			Logger.verbose("SDM:OwnerForensics", file.getAbsolutePath() + " has an unknown Owner");
		}
		
		return info;
	}
}
