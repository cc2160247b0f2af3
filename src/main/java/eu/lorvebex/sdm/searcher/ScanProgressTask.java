package eu.lorvebex.sdm.searcher;

import android.os.AsyncTask;
import android.view.View;

import eu.lorvebex.sdm.dialogs.WorkingProgressDialog;

/**
 * Shows a progress dialog while querying the worker handle's idle state off the UI thread.
 */
final class ScanProgressTask extends AsyncTask {
    final SearcherFragment searcherFragment;

    private WorkingProgressDialog progressDialog;

    ScanProgressTask(final SearcherFragment fragment) {
        this.searcherFragment = fragment;
    }

    protected final Object doInBackground(final Object[] arrayOfParams) {
        // Result is discarded; the call runs only off the UI thread.
        this.searcherFragment.workerHandle.isIdle();
        return null;
    }

    protected final void onPostExecute(final Object obj) {
        // Skip all UI work if the activity is gone or finishing, or the dialog is no longer
        // showing.
        if (this.searcherFragment.activity != null && !this.searcherFragment.activity.isFinishing() && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            if (!this.searcherFragment.workerHandle.isIdle()) {
                // Hides the root search box while the worker is still busy.
                this.searcherFragment.rootSearchBox.setVisibility(View.GONE);
            }
        }
    }

    protected final void onPreExecute() {
        this.progressDialog = new WorkingProgressDialog(this.searcherFragment.activity);
        this.progressDialog.show();
    }

}
