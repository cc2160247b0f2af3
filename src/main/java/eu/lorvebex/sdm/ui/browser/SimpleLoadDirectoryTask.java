/*
 * Lists the children of one directory on a background thread for a SimpleBrowserDialog and shows
 * them. onPreExecute gets the SDMContext and swaps the list and bar for the working view.
 * doInBackground lists through HybridSearcher, as root if needed, drops unwanted entries and sorts
 * them. onPostExecute restores the views and, on success, makes the directory current and hands
 * the files to the adapter. The Boolean result carries success from the background thread to the
 * main thread.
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

/**
 * Lists one directory off the main thread for a SimpleBrowserDialog.
 */
@SuppressWarnings("rawtypes")
final class SimpleLoadDirectoryTask extends AsyncTask {
    final SimpleBrowserDialog dialog;
    private final File directory;
    private final boolean showDirsOnly;
    private final boolean allowRoot;
    /**
     * Filled in the background and read only in onPostExecute, after doInBackground has finished.
     */
    private final ArrayList browserFiles = new ArrayList();
    private SDMContext settings;

    SimpleLoadDirectoryTask(SimpleBrowserDialog dialog, File directory, boolean showDirsOnly, boolean allowRoot) {
        this.dialog = dialog;
        this.directory = directory;
        this.showDirsOnly = showDirsOnly;
        this.allowRoot = allowRoot;
    }

    protected final Object doInBackground(Object[] parameters) {
        // Root is used only when allowed, available and needed.
        boolean useRoot = this.allowRoot && this.settings.isRooted() && !this.directory.canRead();
        HybridSearcher fileSearcher = new HybridSearcher(this.settings);
        fileSearcher.addPath(this.directory.getAbsolutePath());
        try {
            this.browserFiles.addAll(fileSearcher.listChildren(useRoot));
        } catch (IOException e) {
            e.printStackTrace();
            // The false result makes onPostExecute skip the update.
            return false;
        }
        for (Iterator<HybridFile> i = this.browserFiles.iterator(); i.hasNext(); ) {
            HybridFile file = i.next();
            // Files are removed when only directories are shown. Entries that are neither file nor
            // directory are removed in both modes.
            if (file.isFile() && this.showDirsOnly || !file.isDirectory() && !file.isFile()) {
                i.remove();
            }
        }
        HybridFileComparators.sortFiles(this.browserFiles);
        return true;
    }

    /**
     * A failed load keeps the previous listing and directory.
     */
    protected final void onPostExecute(Object result) {
        // The views are restored on both outcomes, so the dialog leaves the working view whatever
        // the result.
        this.dialog.progressBar.reset();
        this.dialog.workingLayout.setVisibility(View.GONE);
        this.dialog.browserBar.setVisibility(View.VISIBLE);
        this.dialog.browserList.setVisibility(View.VISIBLE);
        if ((Boolean) result) {
            this.dialog.browserBar.setCurrentDirectory(this.directory);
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
