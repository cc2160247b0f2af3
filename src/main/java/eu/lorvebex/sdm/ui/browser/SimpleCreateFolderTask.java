/*
 * Creates one folder on a background thread through FolderCreator, then refreshes the
 * SimpleBrowserDialog by starting a new SimpleLoadDirectoryTask on the directory shown in its
 * browser bar. onPreExecute fetches the SDMContext on the main thread before doInBackground uses
 * it, and onPostExecute replaces the dialog's loadTask.
 */
package eu.lorvebex.sdm.ui.browser;

import android.os.AsyncTask;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.explorer.FolderCreator;

import java.io.File;

/**
 * Creates a folder off the main thread, then reloads the SimpleBrowserDialog's current directory.
 */
@SuppressWarnings("rawtypes")
final class SimpleCreateFolderTask extends AsyncTask {
    final SimpleBrowserDialog dialog;
    private final File folder;
    private SDMContext settings;

    SimpleCreateFolderTask(SimpleBrowserDialog dialog, File folder) {
        this.dialog = dialog;
        this.folder = folder;
    }

    protected final Object doInBackground(Object[] parameters) {
        // The outcome of createFolder is not checked; the reload in onPostExecute runs either way.
        new FolderCreator(this.settings).createFolder(this.folder);
        return null;
    }

    protected final void onPostExecute(Object result) {
        this.dialog.loadTask = new SimpleLoadDirectoryTask(this.dialog, this.dialog.browserBar.getCurrentDirectory(), this.dialog.showDirsOnly, this.dialog.allowRoot);
        this.dialog.loadTask.execute();
    }

    protected final void onPreExecute() {
        this.settings = SDMContext.getInstance(this.dialog.mActivity.getApplicationContext());
    }
}
