/*
 * Copies the APK files of selected apps into an export directory by running busybox cp in a shell.
 * export sorts the apps into those whose APK can be read directly and those that need root, and
 * exportBatch runs each group. exportBatch builds one shell per group, with one copy command per
 * app, and reads back which copies succeeded. The export directory comes from a preference. When
 * that directory cannot be created, it falls back to the Download folder on external storage and
 * resets the preference. The caller sets listener before export, and whether it is set decides if
 * shell output is forwarded.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.SharedPreferences;
import android.os.Environment;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.filesystem.Redirector;
import eu.lorvebex.sdm.tools.shell.ShellUtils;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ApkExporter {
  /**
   * Fallback export directory: Download under the external storage root, resolved once when the
   * class loads.
   */
  public final static String defaultDir = new File(Environment.getExternalStorageDirectory(), "/Download").getAbsolutePath();
  final SDMContext sdmContext;

  /**
   * Only checked for null here; when it is set, exportBatch installs a ResultMessageListener built
   * on this exporter as the shell's output listener.
   */
  PackageCallback listener;

  public ApkExporter(SDMContext sdmContext) {
    this.sdmContext = sdmContext;
  }

  /**
   * Returns a directory that exists, or at least has been attempted twice: first the saved
   * preference, then defaultDir. For example, a saved path on a removed card fails mkdirs,
   * exists() is false, so the preference is rewritten to defaultDir and that path is returned
   * instead.
   */
  public static File getExportDir(SharedPreferences preferences) {
    File exportDir = null;
    try {
      exportDir = new File(preferences.getString("appcontrol.export.destination", defaultDir));
      exportDir.mkdirs();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (exportDir == null || !exportDir.exists()) {
      preferences.edit().putString("appcontrol.export.destination", defaultDir).apply();
      exportDir = new File(defaultDir);
      exportDir.mkdirs();
    }
    return exportDir;
  }

  /**
   * Returns the destination path strings of copies that exited with 0, not the app objects, so
   * callers can only count them. An IOException from the shell is printed, and whatever output was
   * collected is still parsed.
   */
  private List exportBatch(List objects, boolean rooted) {
    List successfullObjects = new ArrayList();
    File exportDir = getExportDir(sdmContext.getPreferences());
    exportDir.mkdir();

    StaticShellBuilder builder = new StaticShellBuilder();
    builder.setRoot(rooted);
    builder.addEnvironment("BUSYBOX", sdmContext.getBusyboxPath());
    List output = new ArrayList();

    Redirector redirector = sdmContext.getFilesystemManager().rdr;

    builder.setOutputLines(output);

    for (AppControlObject object : (List<AppControlObject>) objects) {
      // Only the directory part is escaped; for package com.example.app with versionCode 12 the
      // target is <dir>/com.example.app-v12.apk.
      String dst = ShellUtils.escape(exportDir.getAbsolutePath()) + "/" + object.packageName + "-v" + object.versionCode + ".apk";
      // Path redirection is applied only to root batches; the plain batch writes to the path as
      // built.
      if (redirector != null && rooted) {
        dst = redirector.redirectPath(dst);
      }

      // Each command prints "<exit code>:<destination>" so successful copies can be picked from the output
      builder.addCommand("$BUSYBOX cp " + ShellUtils.escape(object.apkFile.file.getAbsolutePath()) + " " + dst + "; echo $?:" + dst);
    }

    if (listener != null) {
      builder.setOutputListener(new ResultMessageListener(this));
    }

    StaticShell shell = builder.build();
    try {
      shell.execute();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Each line reads "<exit code>:<destination>", so "0:/x/a-v1.apk" adds /x/a-v1.apk and
    // "1:/x/b-v2.apk" is dropped.
    for (String res : (List<String>) output) {
      String[] parts = res.split(":");
      if (parts[0].equals("0")) {
        successfullObjects.add(parts[1]);
      }
    }

    return successfullObjects;
  }

  /**
   * Apps with no apkFile are skipped silently; readable APKs go to the plain batch, unreadable
   * ones go to the root batch only on a rooted device, and the rest are logged and dropped.
   */
  public List export(List objects) {
    List exportedObjects = new ArrayList();
    List normalExport = new ArrayList();
    List rootExport = new ArrayList();
    for (AppControlObject object : (List<AppControlObject>) objects) {
      if (object.apkFile == null) {
        continue;
      }
      Logger.debug("SDM:ApkExporter", "Exporting:" + object.packageName);
      if (object.hasApkFile() && object.apkFile.isReadable()) {
        normalExport.add(object);
        Logger.debug("SDM:ApkExporter", "Normal export:" + object.apkFile.file.getAbsolutePath());
      } else if (object.hasApkFile() && sdmContext.isRooted()) {
        rootExport.add(object);
        Logger.debug("SDM:ApkExporter", "Root export:" + object.apkFile.file.getAbsolutePath());

      } else {
        Logger.debug("SDM:ApkExporter", "Can't export:" + object.apkFile.file.getAbsolutePath());

      }
    }

    // The plain batch always runs; the root batch runs only when rooted, and its results are
    // appended after the plain ones.
    exportedObjects.addAll(exportBatch(normalExport, false));
    if (sdmContext.isRooted()) {
      exportedObjects.addAll(exportBatch(rootExport, true));
    }

    return exportedObjects;
  }
}
