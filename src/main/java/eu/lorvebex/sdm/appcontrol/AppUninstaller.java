/*
 * Uninstalls an app, or clears its data, by running Android's "pm" tool through shell commands,
 * then removes leftover files with Deleter instances. clearData kills the app, runs "pm clear" and
 * judges success by reading the output. It then deletes extra private and public data paths.
 * uninstallPackage runs "pm uninstall", adding "-k" to keep data when its flag is true. It then
 * deletes the code file of system apps, OBB paths and, unless data is kept, data paths. On non-ART
 * runtimes it ends by editing packages.xml through removePackageFromXml, which uses
 * FilePermissions to make the file readable and then restore its mode. uninstallViaIntent only
 * opens the system uninstall dialog. Every Deleter created is stopped in a finally block.
 */
package eu.lorvebex.sdm.appcontrol;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.ArtChecker;
import eu.lorvebex.sdm.tools.BackgroundAppKiller;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.hybrid.Deleter;
import eu.lorvebex.sdm.tools.root.RootInfo;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class AppUninstaller {
    private final String ldLibraryPath = "LD_LIBRARY_PATH=/vendor/lib:/system/lib";
    /**
     * Shared SDMContext that supplies root state, the busybox path, data and cache directories,
     * preferences and the Android context used to start activities.
     */
    SDMContext context;

    public AppUninstaller(SDMContext sDMContext) {
        this.context = sDMContext;
    }

    // Drops the package's entry from the system packages.xml and moves the edited copy back in place
    private boolean removePackageFromXml(String str) throws Exception {
        int i = 0;
        // The /dbdata location wins whenever it exists; otherwise the path is built from the data
        // directory plus "/system/packages.xml".
        File file = new File("/dbdata/system/packages.xml").exists() ? new File("/dbdata/system/packages.xml") : new File(this.context.getDataDirectory() + "/system/packages.xml");
        FilePermissions filePermissions = new FilePermissions(this.context, file);
        if (!file.exists()) {
            return false;
        }
        // Permissions are only loosened when the file cannot be read; if they never were,
        // restorePermissions finds no saved mode and runs nothing.
        if (!file.canRead()) {
            filePermissions.loadPermissions();
        }
        Document parse = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element documentElement = parse.getDocumentElement();
        NodeList childNodes = documentElement.getChildNodes();
        Element element = null;
        // Only direct children of the root element are scanned, and the first "package" element
        // whose name attribute equals the package name is taken; a null child ends the method with
        // false.
        while (i < childNodes.getLength()) {
            if (childNodes.item(i) == null) {
                return false;
            } else if (childNodes.item(i).getNodeName().equals("package")) {
                Element packageElement = (Element) childNodes.item(i);
                if (packageElement.getAttribute("name").equals(str)) {
                    Logger.verbose("SDM:AppControl:Uninstaller", "Found pkg: " + str);
                    element = packageElement;
                    break;
                }
            }
            i++;
        }
        // The saved mode is put back before the edit is written, including when no matching
        // package is found.
        filePermissions.restorePermissions();
        if (element == null) {
            Logger.warn("SDM:AppControl:Uninstaller", "package to remove from xml was not found");
            return false;
        }
        documentElement.removeChild(element);
        // The edited document is serialized into the app's cache directory as packages.xml.temp,
        // then moved over the original by a shell command.
        String absolutePath = this.context.getCacheDir().getAbsolutePath();
        absolutePath = absolutePath + "/packages.xml.temp";
        Transformer newTransformer = TransformerFactory.newInstance().newTransformer();
        StreamResult streamResult = new StreamResult(new File(absolutePath));
        newTransformer.transform(new DOMSource(parse), streamResult);
        StaticShellBuilder staticShellBuilder = new StaticShellBuilder();
        staticShellBuilder.setRoot(this.context.isRooted());
        staticShellBuilder.setKillAsRoot(SDMContext.isDebugMode());
        staticShellBuilder.addEnvironment("BUSYBOX", this.context.getBusyboxPath());
        // The commands run in order, so chmod 664 and chown 1000.1000 apply to the file that mv
        // has just put in place.
        staticShellBuilder.addCommand("$BUSYBOX mv " + ShellUtils.escape(absolutePath) + " " + ShellUtils.escape(file.getAbsolutePath()));
        staticShellBuilder.addCommand("$BUSYBOX chmod 664 " + ShellUtils.escape(file.getAbsolutePath()));
        staticShellBuilder.addCommand("$BUSYBOX chown 1000.1000 " + ShellUtils.escape(file.getAbsolutePath()));
        StaticShell build = staticShellBuilder.build();
        build.execute();
        // Success depends only on the shell's exit code; the contents of the moved file are not
        // checked.
        if (build.executor.exitCode == 0) {
            Logger.debug("SDM:AppControl:Uninstaller", "Exchange succesfull");
            return true;
        }
        Logger.warn("SDM:AppControl:Uninstaller", "Error during packages.xml exchange");
        return false;
    }

    /**
     * Returns true only if some line of pm's output or error output contains "Success" or
     * "success"; later file deletions and their exceptions never change that result.
     */
    public final boolean clearData(AppControlObject appControlObject) {
        boolean z = false;
        // The app is stopped before its data is cleared.
        BackgroundAppKiller.killBackgroundApp(appControlObject.packageName, this.context.context);
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<String> arrayList2 = new ArrayList<>();
        StaticShellBuilder staticShellBuilder = new StaticShellBuilder();
        staticShellBuilder.setRoot(this.context.isRooted());
        staticShellBuilder.setOutputLines(arrayList);
        staticShellBuilder.setErrorLines(arrayList2);
        staticShellBuilder.setTimeout(30000L);
        staticShellBuilder.addCommand("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm clear " + ShellUtils.escape(appControlObject.packageName));
        StaticShell build = staticShellBuilder.build();
        // An IOException is only printed; the output lists may then stay empty, so the result
        // stays false.
        try {
            build.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both streams are merged, so a success message printed on either one counts.
        ArrayList<String> arrayList3 = new ArrayList<>();
        arrayList3.addAll(arrayList);
        arrayList3.addAll(arrayList2);
        Iterator it = arrayList3.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (str.contains("Success") || str.contains("success")) {
                z = true;
            }
        }
        if (z) {
            Deleter deleter = null;
            Deleter rootDeleter = null;
            try {
                // A non-root deleter is always created, and a root deleter only when the device is
                // rooted.
                deleter = new Deleter(this.context, false);
                if (this.context.isRooted()) {
                    rootDeleter = new Deleter(this.context, true);
                }
                PackageInfo packageInfo = null;
                try {
                    // If the package is not found, packageInfo stays null and the private data
                    // paths are skipped entirely.
                    packageInfo = this.context.getBinaryManager().getPackageInfo(appControlObject.packageName, 0);
                } catch (PackageManager.NameNotFoundException e2) {
                    e2.printStackTrace();
                }
                // The app's own data directory is left to "pm clear"
                if (!(rootDeleter == null || packageInfo == null)) {
                    Iterator it2 = appControlObject.dataPaths.iterator();
                    while (it2.hasNext()) {
                        DataPath dataPath = (DataPath) it2.next();
                        if (dataPath.hybridFile != null) {
                            // Paths are compared as absolute path strings against
                            // applicationInfo.dataDir, so only an exact textual match is spared.
                            if (!dataPath.hybridFile.file.getAbsolutePath().equals(packageInfo.applicationInfo.dataDir)) {
                                rootDeleter.delete(dataPath.hybridFile, true);
                            }
                        }
                    }
                }
                Iterator it3 = appControlObject.publicDataPaths.iterator();
                while (it3.hasNext()) {
                    DataPath dataPath2 = (DataPath) it3.next();
                    if (dataPath2.hybridFile != null) {
                        // Public paths are tried without root first; a freedBytes of -1 is treated
                        // as failure and retried with the root deleter, if there is one.
                        if (deleter.delete(dataPath2.hybridFile, true).freedBytes == -1L && rootDeleter != null) {
                            rootDeleter.delete(dataPath2.hybridFile, true);
                        }
                    }
                }
            } catch (InterruptedException e3) {
                e3.printStackTrace();
            } catch (IOException e4) {
                e4.printStackTrace();
            } finally {
                // Deleters are stopped whether or not deletion threw.
                if (deleter != null) {
                    deleter.stop();
                }
                if (rootDeleter != null) {
                    rootDeleter.stop();
                }
            }
        }
        if (z) {
            Logger.debug("SDM:AppControl:Uninstaller", "Successfully cleared " + appControlObject.label);
        } else {
            Logger.debug("SDM:AppControl:Uninstaller", "Failed to clear " + appControlObject.label);
        }
        return z;
    }

    @SuppressLint({"InlinedApi"})
    final boolean uninstallViaIntent(AppControlObject appControlObject, boolean z) {
        Uri parse = Uri.parse("package:" + appControlObject.packageName);
        // From API 14 the intent uses ACTION_UNINSTALL_PACKAGE, and below that ACTION_DELETE; both
        // carry a "package:" URI built from the package name.
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new Intent(Intent.ACTION_UNINSTALL_PACKAGE, parse) : new Intent(Intent.ACTION_DELETE, parse);
        // A new task is needed to start an activity from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The uninstall dialog only starts. Its result is not known here, so nothing is deleted;
        // leftovers of a real uninstall are the leftover finder's.
        this.context.context.startActivity(intent);
        return true;
    }

    /**
     * With z true, "pm uninstall -k" keeps the app's data and the data-path deletion below is
     * skipped; OBB paths and system code files are removed in both cases.
     */
    final boolean uninstallPackage(AppControlObject appControlObject, boolean z) {
        StaticShellBuilder staticShellBuilder = new StaticShellBuilder();
        RootInfo rootStatus = this.context.getRootInfo();
        staticShellBuilder.setRoot(rootStatus.isRooted());
        staticShellBuilder.addEnvironment("BUSYBOX", this.context.getBusyboxPath());
        staticShellBuilder.setTimeout(30000L);
        staticShellBuilder.setKillAsRoot(SDMContext.isVerboseMode());
        if (z) {
            // On ART, commandWrapper wraps the command to run in the SELinux context
            // "u:r:system_app:s0"; otherwise it is prefixed with LD_LIBRARY_PATH.
            if (ArtChecker.isArt()) {
                staticShellBuilder.addCommand(rootStatus.commandWrapper.wrap("u:r:system_app:s0", "pm uninstall -k " + ShellUtils.escape(appControlObject.packageName)));
            } else {
                staticShellBuilder.addCommand("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm uninstall -k " + ShellUtils.escape(appControlObject.packageName));
            }
        } else if (ArtChecker.isArt()) {
            staticShellBuilder.addCommand(rootStatus.commandWrapper.wrap("u:r:system_app:s0", "pm uninstall " + ShellUtils.escape(appControlObject.packageName)));
        } else {
            staticShellBuilder.addCommand("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm uninstall " + ShellUtils.escape(appControlObject.packageName));
        }
        StaticShell build = staticShellBuilder.build();
        try {
            // An IOException is only printed; the exit code check below then decides whether to go
            // on.
            build.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed uninstall returns false before any file is touched.
        if (build.executor.exitCode != 0) {
            return false;
        }
        Deleter deleter = null;
        Deleter rootDeleter = null;
        try {
            deleter = new Deleter(this.context, false);
            deleter.setVerbose(SDMContext.isVerboseMode());
            // The root deleter is created here whatever the root status, and remountReadOnly is
            // set on it.
            rootDeleter = new Deleter(this.context, true);
            rootDeleter.remountReadOnly = true;
            rootDeleter.setVerbose(SDMContext.isVerboseMode());
            // The "removekeepers" preference defaults to false; while it is false, data paths
            // marked recursive are left in place.
            boolean z2 = this.context.getPreferences().getBoolean("appcontrol.uninstaller.removekeepers", false);
            // System apps leave their package file behind
            if (appControlObject.system) {
                // On ART the base code file is removed; otherwise the APK file is.
                if (ArtChecker.isArt()) {
                    if (appControlObject.baseCodeFile != null) {
                        rootDeleter.delete(appControlObject.baseCodeFile, true);
                    }
                } else if (appControlObject.apkFile != null) {
                    rootDeleter.delete(appControlObject.apkFile, true);
                }
            }
            // OBB paths are deleted with the non-root deleter, whether or not data is kept.
            Iterator it = appControlObject.obbPaths.iterator();
            while (it.hasNext()) {
                DataPath obbPath = (DataPath) it.next();
                deleter.delete(obbPath.hybridFile, true);
            }
            if (!z) {
                Iterator it2 = appControlObject.dataPaths.iterator();
                while (it2.hasNext()) {
                    DataPath dataPath = (DataPath) it2.next();
                    // For example, with removekeepers off, a recursive path is skipped and a
                    // non-recursive one is deleted; with it on, both are deleted.
                    if (!dataPath.recursive || z2) {
                        if (dataPath.hybridFile != null) {
                            rootDeleter.delete(dataPath.hybridFile, true);
                        }
                    }
                }
                it2 = appControlObject.publicDataPaths.iterator();
                while (it2.hasNext()) {
                    DataPath dataPath = (DataPath) it2.next();
                    if ((!dataPath.recursive || z2) && dataPath.hybridFile != null) {
                        // The same fallback as in clearData: a freedBytes of -1 from the non-root
                        // attempt triggers a root retry.
                        if (deleter.delete(dataPath.hybridFile, true).freedBytes == -1L) {
                            rootDeleter.delete(dataPath.hybridFile, true);
                        }
                    }
                }
            }
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        } finally {
            if (deleter != null) {
                deleter.stop();
            }
            if (rootDeleter != null) {
                rootDeleter.stop();
            }
        }
        // The boolean result of removePackageFromXml is ignored; only an exception makes this
        // method return false.
        if (!ArtChecker.isArt()) {
            try {
                removePackageFromXml(appControlObject.packageName);
            } catch (Exception e4) {
                e4.printStackTrace();
                Logger.warn("SDM:AppControl:Uninstaller", "Failed to remove " + appControlObject.packageName + " from packages.xml");
                return false;
            }
        }
        return true;
    }
}
