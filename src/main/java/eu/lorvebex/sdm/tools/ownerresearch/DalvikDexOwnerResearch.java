/*
 * Finds the app behind compiled dex, odex, oat and art files in the dalvik-cache. On ART,
 * getLocation checks the per-ABI cache dirs under the data directory; otherwise it checks the
 * download-cache and data-directory caches. addOwners first turns the cache file name into
 * candidate source paths with getDexOriginFiles and looks for a package whose sourceDir equals one
 * of them. Failing that, it marks minimode.dex and ART images as having an unknown owner, or tries
 * each segment of an @-separated name as a package name. Finally it flags the file if any
 * candidate source path still exists.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

import android.content.pm.PackageInfo;
import android.os.Environment;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.ArtChecker;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.VmType;
import eu.lorvebex.sdm.tools.binary.Architecture;
import eu.lorvebex.sdm.tools.binary.BinaryInstaller;
import eu.lorvebex.sdm.tools.storage.ClutterDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DalvikDexOwnerResearch extends OwnerResearch {
    public DalvikDexOwnerResearch(SDMContext environment, ClutterDatabase database, List<PackageInfo> packages) {
        super(environment, database, packages);
        Logger.debug("SDM:CSIDalvikDex", "Loaded");
    }

    /**
     * Maps the detected architecture to the 32-bit cache folder name: X86 gives x86, MIPS gives
     * mips, and every other value falls back to arm.
     */
    public static String getArch() {
        Architecture arch = BinaryInstaller.detectArchitecture();
        if (arch == Architecture.X86) return "x86";
        else if (arch == Architecture.MIPS) return "mips";
        else return "arm";
    }

    /**
     * 64-bit counterpart of getArch with the same fallback: X86 gives x64, MIPS gives mips64, and
     * anything else gives arm64.
     */
    public static String getArch64() {
        Architecture arch = BinaryInstaller.detectArchitecture();
        if (arch == Architecture.X86) return "x64";
        else if (arch == Architecture.MIPS) return "mips64";
        else return "arm64";
    }

    @Override
    final boolean isSupported(LocationType type) {
        return type == LocationType.DALVIK_DEX;
    }

    @Override
    final Location getLocation(File file) {
        // On ART both ABI caches are checked, 32-bit first, and the returned path is the ABI
        // folder rather than dalvik-cache itself.
        if (ArtChecker.isArt()) {
            File a32 = new File(Environment.getDataDirectory(), "dalvik-cache/" + getArch());
            File a64 = new File(Environment.getDataDirectory(), "dalvik-cache/" + getArch64());
            if (file.getAbsolutePath().startsWith(a32.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(a32.getAbsolutePath())) {
                return new Location(LocationType.DALVIK_DEX, a32.getAbsolutePath() + "/", true);
            }
            if (file.getAbsolutePath().startsWith(a64.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(a64.getAbsolutePath())) {
                return new Location(LocationType.DALVIK_DEX, a64.getAbsolutePath() + "/", true);
            }
        } else {
            // Without ART the cache may sit under the download cache directory or the data
            // directory; the download cache is tried first.
            File a = new File(Environment.getDownloadCacheDirectory(), "dalvik-cache");
            File b = new File(Environment.getDataDirectory(), "dalvik-cache");
            if (file.getAbsolutePath().startsWith(a.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(a.getAbsolutePath())) {
                return new Location(LocationType.DALVIK_DEX, a.getAbsolutePath() + "/", true);
            }
            if (file.getAbsolutePath().startsWith(b.getAbsolutePath() + "/") && !file.getAbsolutePath().equals(b.getAbsolutePath())) {
                return new Location(LocationType.DALVIK_DEX, b.getAbsolutePath() + "/", true);
            }

        }
        return null;
    }

    @Override
    final void addOwners(OwnerInfo info) {
        String packageName = null;

        /*
            File Search
         */
        ArrayList<File> dexOriginFiles = getDexOriginFiles(environment, info.file.getName());
        // Candidates come from the name alone; an empty list means the suffix was not recognised,
        // so the sourceDir search is skipped.
        if (!dexOriginFiles.isEmpty()) {
            // The label lets the first sourceDir match leave both loops at once, so the earliest
            // package in the list wins.
            search:
            for (PackageInfo pkgInfo : packages) {
                if (pkgInfo.applicationInfo != null) {
                    for (File dexOriginFile : dexOriginFiles) {
                        if (pkgInfo.applicationInfo.sourceDir.equals(dexOriginFile.getAbsolutePath())) {
                            packageName = pkgInfo.packageName;
                            break search;
                        }
                    }
                }
            }
        }
        if (packageName == null) {
            File asecContainer = info.file;
            Logger.info("SDM:CSIDalvikDex", "INS:" + asecContainer.getAbsolutePath() + " " + asecContainer.getName().contains("boot.art"));
            // minimode.dex always matches; .art and .oat names, boot images included, match only
            // when the runtime type is ART.
            boolean asecMatch = asecContainer.getName().equals("minimode.dex");
            asecMatch = asecMatch || (environment.getRuntimeType() == VmType.ART && (asecContainer.getName().contains("boot.art") || asecContainer.getName().endsWith(".art")));
            asecMatch = asecMatch || (environment.getRuntimeType() == VmType.ART && (asecContainer.getName().contains("boot.oat") || asecContainer.getName().endsWith(".oat")));

            if (asecMatch) {
                Logger.debug("SDM:CSIDalvikDex", info.file.getAbsolutePath() + " default unknown owner!");
                // Such files get no owner, only the asecMatch flag.
                info.asecMatch = true;
            } else if (info.file.getName().contains("@")) {
                // Check every path segment of the name for a matching package
                String sequence = null;
                String seqCheck = "/" + info.file.getName().replace("@", "/");
                // Each pass compares the text after the last slash with every package name and
                // adds each equal one as an owner. It then replaces seqCheck with
                // FileUtils.parentPath until that yields null.
                while (seqCheck != null) {
                    int ix = seqCheck.lastIndexOf("/");
                    if (ix != -1 && ix < seqCheck.length()) {
                        String pkgName = seqCheck.substring(ix + 1, seqCheck.length());
                        if (!pkgName.isEmpty()) {
                            for (PackageInfo pkgInfo : packages) {
                                if (pkgInfo.packageName.equals(pkgName)) {
                                    info.owners.add(new Owner(pkgInfo.packageName, environment.getBinaryManager().getAppLabel(pkgInfo.packageName)));
                                }
                            }
                        }
                    }
                    seqCheck = FileUtils.parentPath(seqCheck);
                    if (sequence == null) {
                        sequence = seqCheck; // Remember the first parent path
                    }
                }
                // When no segment named a package, the first parent path is added as a candidate
                // so the existence check below can still flag the file.
                if (info.owners.isEmpty()) {
                    dexOriginFiles.add(new File(sequence)); // Add to help with exist check
                }

            }

        /*
            Unknown owner check
         */
            for (File dexOriginFile : dexOriginFiles) {
                Logger.verbose("SDM:CSIDalvikDex", "dexoriginpath:" + dexOriginFile.getAbsolutePath());
            }
            // Runs whenever the sourceDir search failed, even after the @ scan added owners; the
            // first candidate that exists on disk sets asecMatch and ends the loop.
            for (File dexOriginFile : dexOriginFiles) {
                if (dexOriginFile.exists()) {
                    Logger.debug("SDM:CSIDalvikDex", dexOriginFile.getAbsolutePath() + " exists, unknown owner!");
                    info.asecMatch = true;
                    break;
                }
            }
        } else {
            info.owners.add(new Owner(packageName, environment.getBinaryManager().getAppLabel(packageName)));
        }
    }

    private static ArrayList<File> getDexOriginFiles(SDMContext environment, String fileName) {
        int trimIndex = -1;
        ArrayList<File> dexOriginFiles = new ArrayList<>();
        if (fileName.endsWith("@classes.dex")) trimIndex = fileName.lastIndexOf("@classes.dex");
        else if (fileName.endsWith("@classes.odex"))
            trimIndex = fileName.lastIndexOf("@classes.odex");
        else if (fileName.endsWith("@classes.oat"))
            trimIndex = fileName.lastIndexOf("@classes.oat");
        else if (fileName.endsWith(".dex")) trimIndex = fileName.lastIndexOf(".dex");
        else if (fileName.endsWith(".odex")) trimIndex = fileName.lastIndexOf(".odex");
        else if (fileName.endsWith(".oat")) trimIndex = fileName.lastIndexOf(".oat");

        if (trimIndex != -1) {
            try {
                String fileNameTrimmed = fileName.substring(0, trimIndex);
                if (fileNameTrimmed.endsWith(".apk")) {
                    int subIx = fileNameTrimmed.lastIndexOf(".apk");
                    if (subIx != -1) {
                        dexOriginFiles.add(new File(environment.getDataDirectory().getAbsolutePath() + "/app/" + fileNameTrimmed.substring(0, subIx) + ".jar"));
                        dexOriginFiles.add(new File("/system/app/" + fileNameTrimmed.substring(0, subIx) + ".jar"));
                        dexOriginFiles.add(new File("/system/framework/" + fileNameTrimmed.substring(0, subIx) + ".jar"));
                    }
                } else if (fileNameTrimmed.endsWith(".jar")) {
                    int subIx = fileNameTrimmed.lastIndexOf(".jar");
                    if (subIx != -1) {
                        dexOriginFiles.add(new File(environment.getDataDirectory().getAbsolutePath() + "/app/" + fileNameTrimmed.substring(0, subIx) + ".apk"));
                        dexOriginFiles.add(new File("/system/app/" + fileNameTrimmed.substring(0, subIx) + ".apk"));
                        dexOriginFiles.add(new File("/system/framework/" + fileNameTrimmed.substring(0, subIx) + ".apk"));
                    }
                }
                dexOriginFiles.add(new File(environment.getDataDirectory().getAbsolutePath() + "/app/" + fileNameTrimmed));
                dexOriginFiles.add(new File("/system/app/" + fileNameTrimmed)); // /system/app/SystemUi.apk
                dexOriginFiles.add(new File("/system/framework/" + fileNameTrimmed)); // /system/framework/Translations.apk

                fileNameTrimmed = fileNameTrimmed.replace('@', '/');
                dexOriginFiles.add(new File("/" + fileNameTrimmed)); // A folder tree name.
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return dexOriginFiles;
    }
}
