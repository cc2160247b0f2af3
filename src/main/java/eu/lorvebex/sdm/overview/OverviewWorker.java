/*
 * Builds the overview rows into results while runBuild holds the worker deployed. The rows come in
 * a fixed order: the app row, then the root row, then one row per storage mounted at a public
 * path. A cancel request is honoured once, between the root row and the storage scan. Storages are
 * detected afresh on every build.
 */
package eu.lorvebex.sdm.overview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Formatter;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.filesystem.FileSystem;
import eu.lorvebex.sdm.tools.filesystem.MountLocation;
import eu.lorvebex.sdm.tools.filesystem.StorageManager;
import eu.lorvebex.sdm.tools.root.RootInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Builds the overview rows: the app and its last update, the root state, and one row per public
 * storage with the list of all partitions behind it.
 */
public class OverviewWorker extends AbstractListWorker<OverviewLine> {

    public OverviewWorker(SDMContext sdmContext) {
        super(sdmContext);
        // Id 1 is this worker's notification id, labelled with the overview title.
        setNotificationId(1, R.string.navigation_label_overview);
    }

    @Override
    protected final void build() {
        setProgressText(R.string.working);
        Context context = sdmContext.context;

        AccentFormatter appLine = new AccentFormatter();
        appLine.icon = R.drawable.ic_launcher_stock;
        // getVersionName returns null when the package is not found, and the title then ends in
        // "null".
        appLine.title = context.getString(R.string.app_name) + " " + sdmContext.getVersionName();
        try {
            long lastUpdate = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            // Formatted with the default locale's date and time style.
            appLine.subtitle = context.getString(R.string.lastupdate) + ": " + DateFormat.getDateTimeInstance().format(new Date(lastUpdate));
        } catch (PackageManager.NameNotFoundException e) {
            appLine.subtitle = context.getString(R.string.unknown);
        }
        // The icon opens the app's store page.
        appLine.details.add("market://details?id=" + context.getPackageName());
        results.add(appLine);

        RootInfo rootInfo = sdmContext.getRootInfo();
        LinkRowFormatter rootLine = new LinkRowFormatter();
        rootLine.icon = R.drawable.ic_lock;
        // Not clickable means the subtitle links to the root-not-detected dialog.
        rootLine.clickable = rootInfo.isRooted();
        if (rootInfo.isRooted()) {
            // The su type's enum name becomes the title, with its version as the subtitle, or its
            // path when the version is null.
            rootLine.title = rootInfo.suInfo.type.name();
            rootLine.subtitle = rootInfo.suInfo.version != null ? rootInfo.suInfo.version : rootInfo.suInfo.path;
        } else {
            rootLine.title = context.getString(R.string.root_not_detected);
            rootLine.subtitle = context.getString(R.string.root_required);
        }
        // The details collect every root fact in text form, whatever the root state.
        rootLine.details.add("Root: " + rootInfo.state.name());
        rootLine.details.add("su: " + rootInfo.suInfo.type.name() + " " + rootInfo.suInfo.path + " " + rootInfo.suInfo.version);
        rootLine.details.add("SELinux: " + rootInfo.selinux.name());
        // This may run the busybox installer on first use. A null path shows as "null".
        rootLine.details.add("Busybox: " + sdmContext.getBusyboxPath());
        results.add(rootLine);

        // When cancelled, the app and root rows already added stay in results.
        if (cancelIfRequested()) return;
        // reload is true, so mounts that changed since the last build are picked up, at the cost
        // of a new detection each time.
        StorageManager storageManager = sdmContext.loadFilesystemManager(true);
        // One copy of the list is shared by every storage row and is not changed by later reloads.
        ArrayList<FileSystem> partitions = new ArrayList<>(storageManager.filesystems);
        for (FileSystem fileSystem : partitions) {
            // Only file systems mounted at a public path get a row; the rest show only inside each
            // row's partitions list.
            if (!storageManager.getPublicPaths().contains(fileSystem.mountpoint)) continue;
            DialogLinkFormatter storageLine = new DialogLinkFormatter();
            storageLine.icon = R.drawable.ic_folder_tabs;
            storageLine.title = fileSystem.mountpoint.getAbsolutePath();
            // The subtitle reads used over total, both in human-readable units.
            storageLine.subtitle = Formatter.formatFileSize(context, fileSystem.used) + " / " + Formatter.formatFileSize(context, fileSystem.size);
            storageLine.partitions = partitions;
            // From KitKat on, apps can not write a secondary storage without root; tapping the
            // subtitle explains that.
            storageLine.clickable = fileSystem.location == MountLocation.SECONDARY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !rootInfo.isRooted();
            results.add(storageLine);
        }
    }
}
