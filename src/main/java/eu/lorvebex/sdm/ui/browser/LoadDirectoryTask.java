/*
 * Loads one directory's children for FileBrowserDialog off the main thread. On success it pushes
 * them and the current selection into the dialog's adapters. While it runs, the browser bar and
 * list are hidden behind the working layout, and onPostExecute restores them whether or not the
 * load worked. The selection starts as a copy taken in the constructor. On the first successful
 * load it also gains entries for the paths in the "selection" argument, which is then removed so
 * later loads skip it.
 */
package eu.lorvebex.sdm.ui.browser;

import android.os.AsyncTask;
import android.view.View;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileComparators;
import eu.lorvebex.sdm.tools.hybrid.HybridSearcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("rawtypes")
final class LoadDirectoryTask extends AsyncTask {
    final FileBrowserDialog dialog;
    private final File directory;
    private final boolean showDirsOnly;
    private final boolean allowRoot;
    private ArrayList browserFiles = new ArrayList();
    /**
     * Filled in the constructor, so the dialog's selection adapter must already exist when a task
     * is created.
     */
    private final ArrayList selectedFiles = new ArrayList();
    /**
     * Set in onPreExecute before loadFiles runs in the background.
     */
    private SDMContext settings;

    public LoadDirectoryTask(FileBrowserDialog dialog, File directory, boolean showDirsOnly, boolean allowRoot) {
        super();
        this.dialog = dialog;
        this.directory = directory;
        this.showDirsOnly = showDirsOnly;
        this.allowRoot = allowRoot;
        this.selectedFiles.addAll(this.dialog.selectionAdapter.selectedFiles);
    }

    private Boolean loadFiles() {
        boolean success;
        // Root is used only when it is allowed, the device reports root, and the directory cannot
        // be read normally.
        boolean use_root = this.allowRoot && SDMContext.getInstance(this.dialog.mActivity.getApplicationContext()).isRooted();
        if (this.directory.canRead()) {
            use_root = false;
        }
        HybridSearcher fileSearcher = new HybridSearcher(this.settings);
        fileSearcher.addPath(this.directory.getAbsolutePath());
        try {
            this.browserFiles.addAll(fileSearcher.listChildren(use_root));
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        if (success) {
            for (Iterator<HybridFile> i = this.browserFiles.iterator(); i.hasNext(); ) {
                HybridFile file = i.next();
                // Parsed as (file and showDirsOnly) or (neither file nor directory). For example,
                // with showDirsOnly set, "notes.txt" is removed while "Music" stays; entries that
                // are neither type are always removed.
                if (file.isFile() && this.showDirsOnly || !file.isDirectory() && !file.isFile()) {
                    i.remove();
                }
            }
            HybridFileComparators.sortFiles(this.browserFiles);

            // The key is removed only after a successful listing, so if the first load fails the
            // preset paths are resolved on a later one.
            if (this.dialog.mArguments.containsKey("selection")) {
                List<String> selectedPaths = this.dialog.mArguments.getStringArrayList("selection");
                HybridSearcher selectedFileSearcher = new HybridSearcher(this.settings);
                boolean selectionRoot = this.allowRoot && this.settings.isRooted();
                boolean root = false;
                for (String path : selectedPaths) {
                    // One unreadable path turns root on for the whole batch, and then only if root
                    // is allowed and reported. Example: for "/sdcard/a" and an unreadable
                    // "/data/x", listSelf gets selectionRoot.
                    if (!root && !(new File(path)).canRead()) {
                        root = true;
                    }
                    selectedFileSearcher.addPath(path);
                }
                try {
                    this.selectedFiles.addAll(selectedFileSearcher.listSelf(root ? selectionRoot : false));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.dialog.mArguments.remove("selection");
            }
        }
        return success;
    }

    protected final Object doInBackground(Object[] parameters) {
        return loadFiles();
    }

    protected final void onPostExecute(Object result) {
        Boolean success = ((Boolean) result);
        // Runs on failure too, so the working layout never stays up after a failed load.
        this.dialog.progressBar.reset();
        this.dialog.workingLayout.setVisibility(View.GONE);
        this.dialog.browserBar.setVisibility(View.VISIBLE);
        this.dialog.browserList.setVisibility(View.VISIBLE);
        if (success) {
            // The selection shown is the constructor's snapshot plus any resolved preset paths.
            this.dialog.selectionAdapter.setFiles(this.selectedFiles);
            this.dialog.selectionAdapter.notifyDataSetChanged();

            this.dialog.updateSelectionLabel();

            this.dialog.browserBar.setCurrentDirectory(this.directory);
            // Recording the shown directory as "startPath" makes a newly built view open where the
            // user last was.
            this.dialog.mArguments.putString("startPath", this.dialog.browserBar.getCurrentDirectory().getAbsolutePath());
            this.dialog.browserAdapter.setFiles(this.browserFiles);
            this.dialog.browserAdapter.notifyDataSetChanged();

        }
    }

    protected final void onPreExecute() {
        this.settings = SDMContext.getInstance(this.dialog.mActivity.getApplicationContext());
        this.dialog.progressBar.setVisibility(View.VISIBLE);
        this.dialog.browserBar.setVisibility(View.GONE);
        this.dialog.workingLayout.setVisibility(View.VISIBLE);
        this.dialog.browserList.setVisibility(View.GONE);
    }
}
