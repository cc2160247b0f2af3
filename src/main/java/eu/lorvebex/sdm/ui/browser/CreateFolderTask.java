/*
 * Creates one folder off the main thread for the file browser dialog, then reloads the dialog's
 * current directory so the result shows in the list.
 */
package eu.lorvebex.sdm.ui.browser;

import android.os.AsyncTask;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.explorer.FolderCreator;

import java.io.File;

@SuppressWarnings("rawtypes")
final class CreateFolderTask extends AsyncTask {
    final FileBrowserDialog dialog;
    private File folder;
    /**
     * Set in onPreExecute, which AsyncTask runs on the main thread before doInBackground reads it.
     */
    private SDMContext settings;

    public CreateFolderTask(FileBrowserDialog dialog2, File folder) {
        super();
        this.dialog = dialog2;
        this.folder = folder;
    }

    protected final Object doInBackground(Object[] parameters) {
        (new FolderCreator(this.settings)).createFolder(this.folder);
        return null;
    }

    protected final void onPostExecute(Object result) {

        // Reloads whatever directory the bar shows when the task ends, using the dialog's current
        // showDirsOnly and allowRoot flags.
        this.dialog.loadTask = new LoadDirectoryTask(this.dialog, this.dialog.browserBar.getCurrentDirectory(), this.dialog.showDirsOnly, this.dialog.allowRoot);
                this.dialog.loadTask.execute();

    }

    protected final void onPreExecute() {
        this.settings = SDMContext.getInstance(this.dialog.mActivity.getApplicationContext());
    }
}
