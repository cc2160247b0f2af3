/*
 * Builds the app list from installed and uninstalled packages. It merges both package lists,
 * filters out system and excluded packages, and creates an AppControlObject for each remaining
 * package with its label, times, APK, boot receiver states, running state and related folders with
 * their sizes. Folder sizes come from ReaderStreamer searches, with a root helper for private data
 * on rooted contexts. Both helpers live in fields so onCancel can cancel them, and they are closed
 * and cleared when loading ends. build sorts the loaded list by the saved sort mode, adds it to
 * results and shows frozen and running counts, while an optional pass re-reads packages.xml to
 * mark disabled apps.
 */
package eu.lorvebex.sdm.appcontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.tools.ArtChecker;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.PackageFunnel;
import eu.lorvebex.sdm.tools.PackageSizes;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.ReaderStreamer;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;
import eu.lorvebex.sdm.tools.storage.ClutterPackage;
import eu.lorvebex.sdm.tools.storage.StorageEntry;
import eu.lorvebex.sdm.tools.storage.StorageType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.acra.ACRA;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppControlWorker extends AbstractListWorker<AppControlObject> {

	/**
	 * Package names this app is uninstalling; static and volatile so UninstallWatcher sees them.
	 */
	static volatile List<String> objects = new ArrayList<>();
	private final Comparator<AppControlObject> sizeComparator = new SizeComparator(this);

	private final Comparator<AppControlObject> firstInstallComparator = new InstallTimeComparator(this);
	private final Comparator<AppControlObject> lastUpdateComparator = new UpdateTimeComparator(this);
	private final Comparator<AppControlObject> nameComparator = new LabelComparator(this);
	private final Comparator<AppControlObject> packageNameComparator = new PackageNameComparator(this);
	/**
	 * Kept in fields rather than locals so onCancel can reach the shell of a load in progress;
	 * they are null outside loadAppObjects.
	 */
	private ReaderStreamer fileHelper;
	private ReaderStreamer rootFileHelper;

	public AppControlWorker(SDMContext baseContext) {
		super(baseContext);
        setNotificationId(4, R.string.navigation_label_appcontrol);
	}

    @Override
	protected final void build() {
		// Cancellation is checked before loading, before sorting and before publishing, so a
		// cancel at any stage leaves results untouched.
		if (!cancelIfRequested()) {
			isDeployed();
			List<AppControlObject> appControlObjects = loadAppObjects();
			if (!cancelIfRequested()) {

				// A missing preference means last-update order; any unrecognised value falls back
				// to size order, the same as "Size".
				String sortmode = preferences.getString("appcontrol.sortmode", "LastUpdate");
				if (sortmode.equals("Name")) {
					Collections.sort(appControlObjects, nameComparator);
				} else if (sortmode.equals("PackageName")) {
					Collections.sort(appControlObjects, packageNameComparator);
				} else if (sortmode.equals("Size")) {
					Collections.sort(appControlObjects, sizeComparator);
                } else if (sortmode.equals("FirstInstall")) {
                    Collections.sort(appControlObjects, firstInstallComparator);
                } else if (sortmode.equals("LastUpdate")) {
                    Collections.sort(appControlObjects, lastUpdateComparator);
				} else {
					Collections.sort(appControlObjects, sizeComparator);
				}

				if (!cancelIfRequested()) {
					results.addAll(appControlObjects);

					// Counts over all of results, not just the list added here. Example: 3
					// disabled and 5 running objects give a title of the form "3 <frozen> | 5
					// <running>" using the two string resources.
					int frozenAppsNum = 0;
					int runningAppsNum = 0;
					for (AppControlObject appdata : results) {
						if (!appdata.enabled) {
							frozenAppsNum++;
						}
						if (appdata.running) {
							runningAppsNum++;
						}
					}
                    setProgressTitle(frozenAppsNum + " " + sdmContext.context.getString(R.string.frozen) + " | " + runningAppsNum + " " + sdmContext.context.getString(R.string.running));
                }
			}
		}
	}

	/**
	 * Returns the unsorted list of app objects, or null when cancel is seen during the package
	 * loop. Progress is counted per merged package, and each skipped package still increments it
	 * so the count reaches the total.
	 */
	private List<AppControlObject> loadAppObjects() {
		ClutterDatabase clutterDatabase = ClutterDatabase.getInstance(sdmContext);
		setProgressText(R.string.working);
		List<PackageInfo> allPackages = sdmContext.getBinaryManager().getInstalledPackages(PackageManager.GET_RECEIVERS | PackageManager.GET_DISABLED_COMPONENTS);
        List<PackageInfo> uninstalledPackages = sdmContext.getBinaryManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        Logger.debug("SDM:AppControl:AppControlWorker", "allPackages:" + allPackages.size());
        Logger.debug("SDM:AppControl:AppControlWorker", "uninstalledPackages:" + uninstalledPackages.size());
        // Get hidden method
        Method method_getCodePath = null;
        // getCodePath is looked up by reflection only on Lollipop and newer. If the lookup fails,
        // the error is logged and reported, the method stays null, and baseCodeFile is left unset
        // for every package.
        if (ArtChecker.isLollipopOrNewer()) {
            try {
                method_getCodePath = ApplicationInfo.class.getDeclaredMethod("getCodePath");
            } catch (NoSuchMethodException e1) {
                Logger.error("SDM:AppControl:AppControlWorker", "API21+ but ApplicationInfo().getCodePath() not available through reflection!");
                ACRA.getErrorReporter().handleException(e1, false);
            }
        }

        // Detect duplicates, prefer what pm returns
        for (PackageInfo apk : allPackages) {
            // Example: allPackages a,b and uninstalledPackages b,c leave only c to append, giving
            // a,b,c with b taken from the first query. The removal happens after the inner loop,
            // so the list is not modified while it is being iterated.
            int i = -1;
            for (PackageInfo uapk : uninstalledPackages) {
                if (apk.packageName.equals(uapk.packageName)) {
                    i = uninstalledPackages.indexOf(uapk);
                    break;
                }
            }
            if (i != -1) {
                uninstalledPackages.remove(i);
            }
        }
        allPackages.addAll(uninstalledPackages);


        setProgressCount(0, allPackages.size());

		ActivityManager am = (ActivityManager) sdmContext.context.getSystemService(Context.ACTIVITY_SERVICE);
		// Fetched once here and matched against each package later by process name.
		List<ActivityManager.RunningAppProcessInfo> activityInfos = am.getRunningAppProcesses();

		Intent bootFilter = new Intent(Intent.ACTION_BOOT_COMPLETED);
		List<ResolveInfo> bootReceivers = sdmContext.getBinaryManager().queryBroadcastReceivers(bootFilter, 0);
		List<ResolveInfo> disabledReceivers = sdmContext.getBinaryManager().queryBroadcastReceivers(bootFilter, PackageManager.GET_DISABLED_COMPONENTS);
		HashMap<String, Boolean> receiverStates = new HashMap<>();

		// Maps each boot-completed receiver found with disabled components included to whether the
		// same name also comes back from the query without them. Example: receiver X in both lists
		// maps to true, and receiver Y only in the second list maps to false. A matched entry is
		// removed from bootReceivers, so it is consumed once.
		for (ResolveInfo r : disabledReceivers) {
			if (r.activityInfo != null) {
				boolean containsName = false;
				Iterator<ResolveInfo> ri = bootReceivers.iterator();
				while (ri.hasNext()) {
					ResolveInfo br = ri.next();
					if (br.activityInfo != null) {
						if (br.activityInfo.name.equals(r.activityInfo.name)) {
							containsName = true;
							ri.remove();
							break;
						}
					}
				}
				receiverStates.put(r.activityInfo.name, containsName);
			}
		}

		// This local list is what the method fills and returns; it is a separate list from the
		// static objects field.
		List<AppControlObject> objects = new ArrayList<>();

		boolean showAll = preferences.getBoolean("appcontrol.getSystemPackages", false);

		// The non-root helper serves APK, public, obb and sdcard lookups. The root helper is
		// created only on rooted contexts and is used only for private data paths.
		fileHelper = new ReaderStreamer(sdmContext, false);
		if (sdmContext.isRooted()) {
			rootFileHelper = new ReaderStreamer(sdmContext, true);
		}
		try {
			List<Exclude> excludes = sdmContext.getExcludesManager().getExcludes(ExcludeTag.APPCONTROL);
            for (PackageInfo apk : allPackages) {
				// Returning here still runs the finally block, which closes both shells.
				if (canceled) return null;

				AppControlObject object = new AppControlObject();
				// system?
				if ((apk.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					// The system flag is recorded before the skip check, so when system apps are
					// shown they keep system set.
					object.system = true;
				}
				// skip?
				if (!showAll && (apk.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					incrementProgress();
					continue;
				}
				// excluded?
				Boolean excluded = false;
				// Substring match against the package name or the app label; the first matching
				// exclude drops the package.
				for (Exclude exclude : excludes) {
					if (apk.packageName.contains(exclude.pattern) || sdmContext.getBinaryManager().getAppLabel(apk.packageName).contains(exclude.pattern)) {
						excluded = true;
						break;
					}
				}
				if (excluded) {
					incrementProgress();
					continue;
				}

                // basic attributes
                object.label = sdmContext.getBinaryManager().getAppLabel(apk.packageName);
				setProgressTitle(object.label);
				object.packageName = apk.packageName;
				object.enabled = apk.applicationInfo.enabled;
                object.firstInstallTime = apk.firstInstallTime;
                object.lastUpdateTime = apk.lastUpdateTime;
                object.versionCode = apk.versionCode;

                // find the APK
                List<HybridFile> list = fileHelper.searchFile(new File(apk.applicationInfo.sourceDir), 0);
                // The first search result for sourceDir becomes the APK. Without one, hasApkFile
                // is false, and the ASEC scan and dalvik cache path are skipped for this package.
                if (!list.isEmpty()) object.apkFile = list.get(0);

                if(ArtChecker.isLollipopOrNewer() && method_getCodePath != null) {
                    try {
                        // Errors from invoke are only printed, which leaves baseCodeFile null.
                        String baseCodePath = (String)method_getCodePath.invoke(apk.applicationInfo);
                        if(baseCodePath != null) {
                            Logger.debug("SDM:AppControl:AppControlWorker", "getBaseCodePath:" + baseCodePath);
                            list = fileHelper.searchFile(new File(baseCodePath), 0);
                            if (!list.isEmpty()) object.baseCodeFile = list.get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

				// fill receivers
                if (apk.receivers != null) {
                    // Copies states only for receivers that this package declares.
                    for (ActivityInfo receiver : apk.receivers) {
                        if (receiverStates.containsKey(receiver.name)) {
                            object.receiverStates.put(receiver.name, receiverStates.get(receiver.name));
                        }
                    }
                }

				ClutterPackage clutterPackage = clutterDatabase.packages.get(apk.packageName);
				// fill the private data paths
                if (apk.applicationInfo.dataDir != null && apk.applicationInfo.dataDir.length() > 3) {
                    // Only dataDir strings longer than three characters get a private data path.
                    DataPath dp = new DataPath(apk.applicationInfo.dataDir);
                    // With root, the first result of searchFile with 0 becomes hybridFile, and the
                    // sizes of the results of searchFile with -1 are summed. If the first search
                    // finds nothing, size stays -1.
                    if (rootFileHelper != null) {
                        list = rootFileHelper.searchFile(dp.file, 0);
                        if (!list.isEmpty()) {
                            dp.hybridFile = list.get(0);
                            long size = 0;
                            for (HybridFile child : rootFileHelper.searchFile(dp.file, -1)) {
                                size += child.size;
                            }
                            dp.size = size;
                        }
                    } else {
                        try {
                            // Without root, size comes from PackageSizes. An exception leaves it
                            // at -1, which DataPath.getSize counts as zero.
                            dp.size = PackageSizes.getTotalSize(sdmContext.context, apk.packageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    object.dataPaths.add(dp);
                }

                if (clutterPackage != null) {
                    for (StorageEntry entry : clutterPackage.getEntries()) {
                        // Only disabled entries of this type become private paths. One path is
                        // added per private mount even if nothing is found there, and
                        // entry.checked becomes the recursive flag.
                        if (!entry.enabled && entry.type == StorageType.PRIVATE_DATA_REBELL) {
                            for (File mount : (List<File>) sdmContext.getFilesystemManager().getPrivatePaths()) {
                                DataPath dp = new DataPath(new File(mount, entry.path), entry.checked);
                                if (rootFileHelper != null) {
                                    list = rootFileHelper.searchFile(dp.file, 0);
                                    if (!list.isEmpty()) {
                                        dp.hybridFile = list.get(0);
                                        long size = 0;
                                        for (HybridFile child : rootFileHelper.searchFile(dp.file, -1)) {
                                            size += child.size;
                                        }
                                        dp.size = size;
                                    }
                                }
                                object.dataPaths.add(dp);
                            }

                        }
                    }
                }

                // fill the public data paths
				boolean asecScanned = false;
				// asecScanned is set once the ASEC folder is added, so later mounts do not add it
				// again; its location comes from the APK, not from the mount.
				for (File mount : sdmContext.getDataDirs()) {
					File publicData = new File(mount, object.packageName);
					if (publicData.exists()) {
						DataPath dp = new DataPath(publicData, false);
						list = fileHelper.searchFile(dp.file, 0);
						if (!list.isEmpty()) {
							dp.hybridFile = list.get(0);
							long size = 0;
							for (HybridFile child : fileHelper.searchFile(dp.file, -1)) {
								size += child.size;
							}
							dp.size = size;
						}
						object.publicDataPaths.add(dp);
					}

					// search for ASEC folder 
					if (!asecScanned && object.apkFile != null && object.apkFile.file.getAbsolutePath().startsWith("/mnt/asec/")) {
						asecScanned = true;
						DataPath dp = new DataPath(object.apkFile.file.getParentFile(), false);
						list = fileHelper.searchFile(dp.file, 0);
						if (!list.isEmpty()) {
							dp.hybridFile = list.get(0);
							long size = 0;
							for (HybridFile child : fileHelper.searchFile(dp.file, -1)) {
								// The APK is left out of the folder total because
								// AppControlObject.getSize already adds apkFile.size; counting it
								// here would add it twice.
								if (!child.file.getAbsolutePath().equals(object.apkFile.file.getAbsolutePath())) {
									size += child.size;
								}
							}
							dp.size = size;
						}
						object.publicDataPaths.add(dp);
					}

					if (clutterPackage != null) {
						for (StorageEntry entry : clutterPackage.getEntries()) {
							if (!entry.enabled && entry.type == StorageType.PUBLIC_DATA_REBELL) {
								File rebelled = new File(mount, entry.path);
								// Public and obb entries are added only when the folder exists on
								// that mount.
								if (rebelled.exists()) {
									DataPath dp = new DataPath(rebelled, entry.checked);
									list = fileHelper.searchFile(dp.file, 0);
									if (!list.isEmpty()) {
										dp.hybridFile = list.get(0);
										long size = 0;
										for (HybridFile child : fileHelper.searchFile(dp.file, -1)) {
											size += child.size;
										}
										dp.size = size;
									}
									object.publicDataPaths.add(dp);
								}
							}
						}
					}
				}

                // fill the obb data paths
				for (File mount : sdmContext.getObbDirs()) {
					File obb = new File(mount, object.packageName);
					if (obb.exists()) {
						DataPath dp = new DataPath(obb, false);
						list = fileHelper.searchFile(dp.file, 0);
						if (!list.isEmpty()) {
							dp.hybridFile = list.get(0);

							long size = 0;
							for (HybridFile child : fileHelper.searchFile(dp.file, -1)) {
								size += child.size;
							}
							dp.size = size;
						}
						object.obbPaths.add(dp);
					}
					if (clutterPackage != null) {
						for (StorageEntry entry : clutterPackage.getEntries()) {
							if (!entry.enabled && entry.type == StorageType.PUBLIC_OBB_REBELL) {
								File rebelled = new File(mount, entry.path);
								if (rebelled.exists()) {
									DataPath dp = new DataPath(rebelled, entry.checked);
									list = fileHelper.searchFile(dp.file, 0);
									if (!list.isEmpty()) {
										dp.hybridFile = list.get(0);
										long size = 0;
										for (HybridFile child : fileHelper.searchFile(dp.file, -1)) {
											size += child.size;
										}
										dp.size = size;
									}
									object.obbPaths.add(dp);
								}
							}
						}
					}
				}

                // sdcard

				if (clutterPackage != null) {
					// SDCARD entries are checked against every public path and land in
					// publicDataPaths, not in a separate list.
					for (File mount : (List<File>) sdmContext.getFilesystemManager().getPublicPaths()) {
						for (StorageEntry entry : clutterPackage.getEntries()) {
							if (!entry.enabled && entry.type == StorageType.SDCARD) {
								File rebelled = new File(mount.getAbsolutePath(), entry.path);
								if (rebelled.exists()) {
									DataPath dp = new DataPath(rebelled, entry.checked);
									list = fileHelper.searchFile(dp.file, 0);
									if (!list.isEmpty()) {
										dp.hybridFile = list.get(0);
										long size = 0;
										for (HybridFile child : fileHelper.searchFile(dp.file, -1)) {
											size += child.size;
										}
										dp.size = size;
									}
									object.publicDataPaths.add(dp);
								}
							}
						}
					}
				}


				if (object.hasApkFile()) {
					try {
						String dalvikCodePath = sdmContext.getDataDirectory().getAbsolutePath() + "/dalvik-cache/" + object.apkFile.file.getAbsolutePath().substring(1).replace('/', '@') + "@classes.dex";
						object.dalvikCacheFile = new File(dalvikCodePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// check running
				for (ActivityManager.RunningAppProcessInfo p : activityInfos) {
					// A package counts as running when any process name equals its package name
					// exactly.
					if (p.processName.equals(object.packageName)) {
						object.running = true;
					}
				}

				if (canceled) return null;

				objects.add(object);
				incrementProgress();

				// Logs after the last merged package is processed; a last package skipped earlier
				// by continue never reaches this check.
				if (allPackages.indexOf(apk) == allPackages.size() - 1) {
                    Logger.info("SDM:AppControl:AppControlWorker", "Last one");
                }

			}
		} catch (InterruptedException e) {
			// I/O and interrupt errors end the loop early and are only printed; the objects built
			// so far are still returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Clearing the fields makes onCancel do nothing once loading has finished.
			if (fileHelper != null) {
				fileHelper.closeShell();
				fileHelper = null;
			}
			if (rootFileHelper != null) {
				rootFileHelper.closeShell();
				rootFileHelper = null;
			}
		}
        Logger.debug("SDM:AppControl:AppControlWorker", "App array populated.");

        // Opt-in pass: each name from findFrozenPackages marks the first matching object disabled.
        // A failure leaves the name list empty, so no app changes. This pass only ever clears
        // enabled and never sets it.
        if (preferences.getBoolean("appcontrol.double_check_frozen", false)) {
			setProgressDetail("");
			setProgressText(R.string.progress_rechecking);
			Logger.debug("SDM:AppControl:AppControlWorker", "Double checking for frozen apps");

            ArrayList<String> frozens = new ArrayList<>();
            try {
				frozens = findFrozenPackages(objects);
            } catch (Exception e) {
				e.printStackTrace();
                Logger.warn("SDM:AppControl:AppControlWorker", "Error during doubleCheckFrozenApps()");
            }

            int partNum = 1;
			setProgressState(partNum);

			for (String frozen : frozens) {
				setProgressDetail(frozen);
				for (AppControlObject app : objects) {
					if (app.packageName.equals(frozen)) {
						app.enabled = false;
						break;
					}
				}
			}
            Logger.debug("SDM:AppControl:AppControlWorker", "Done doublechecking, AppControl should be all set now :-)");
            setProgressDetail("");
		}
		return objects;
	}


	/**
	 * Parses packages.xml and returns the name attribute of each top-level package element whose
	 * enabled attribute is "false", "2" or "3". Returns an empty list when the file is missing or
	 * a null child node is met; parse errors propagate to the caller.
	 */
	private ArrayList<String> findFrozenPackages(List<AppControlObject> list) throws Exception {
		ArrayList<String> frozenPackages = new ArrayList<>();
		File packagesXml;
		// /dbdata/system is used when it holds the file; otherwise the system folder under the
		// data directory is used.
		if (new File("/dbdata/system/packages.xml").exists()) {
			packagesXml = new File("/dbdata/system/packages.xml");
		} else {
			packagesXml = new File(sdmContext.getDataDirectory().getAbsolutePath() + "/system/packages.xml");
		}
		FilePermissions permissions = new FilePermissions(sdmContext, packagesXml);
		if (packagesXml.exists()) {
			if (!packagesXml.canRead()) {
				// Permission loading runs only when the file is unreadable, and restorePermissions
				// runs after a successful parse.
				permissions.loadPermissions();
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(packagesXml);
			NodeList nodes = doc.getDocumentElement().getChildNodes();
			int count = 0;
			setProgressCount(0, list.size());
			for (; count < nodes.getLength(); count++) {
				if (nodes.item(count) == null) {
					return new ArrayList<>();

				} else if (nodes.item(count).getNodeName().equals("package")) {
					// Progress advances once per package element, against a total set from the
					// size of the object list.
					incrementProgress();
					Element element = (Element) nodes.item(count);
					String enabled = element.getAttribute("enabled");
					if (enabled.equals("false") || enabled.equals("2") || enabled.equals("3")) { // values that mark a package as disabled
						frozenPackages.add(element.getAttribute("name"));
					}
				}
			}
			if (SDMContext.isDebugMode()) {
				for (String name : frozenPackages) {
					Logger.debug("SDM:AppControl:AppControlWorker", name + " was frozen!");
				}
			}
			permissions.restorePermissions();
			return frozenPackages;
		} else {
			frozenPackages = new ArrayList<>();
			return frozenPackages;
		}
	}

	@Override
	public final PackageFunnel getPackageFunnel() {
		return sdmContext.getBinaryManager();
	}

	@Override
	public final void onCancel() {
		// Only open shells are cancelled; both fields are null outside a load.
		if (fileHelper != null && fileHelper.shellOpen) {
			fileHelper.cancelAll();
		}
		if (rootFileHelper != null && rootFileHelper.shellOpen) {
			rootFileHelper.cancelAll();
		}
	}

	public static List<String> getObjects() {
		return objects;
	}

	/**
	 * The result with this package name, or null if there is none.
	 */
	public final AppControlObject getObjectByName(String packageName) {
		for (AppControlObject object : results) {
			if (object.packageName.equals(packageName)) {
				return object;
			}
		}
		return null;
	}
}
