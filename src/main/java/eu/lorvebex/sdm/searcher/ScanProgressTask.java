package eu.lorvebex.sdm.searcher;

import android.os.AsyncTask;
import android.view.View;

import eu.lorvebex.sdm.dialogs.WorkingProgressDialog;

/**
 * Shows a progress dialog while the root check runs off the UI thread.
 */
final class ScanProgressTask extends AsyncTask {
    final SearcherFragment searcherFragment;

    private WorkingProgressDialog progressDialog;

    ScanProgressTask(final SearcherFragment fragment) {
        this.searcherFragment = fragment;
    }

    protected final Object doInBackground(final Object[] arrayOfParams) {
        // Result is discarded; the call runs only off the UI thread.
        this.searcherFragment.sdmContext.isRooted();
        return null;
    }

    protected final void onPostExecute(final Object obj) {
        // Skip all UI work if the activity is gone or finishing, or the dialog is no longer
        // showing.
        if (this.searcherFragment.activity != null && !this.searcherFragment.activity.isFinishing() && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            if (!this.searcherFragment.sdmContext.isRooted()) {
                // Hides the root search box on devices that are not rooted.
                this.searcherFragment.rootSearchBox.setVisibility(View.GONE);
            }
        }
    }

    protected final void onPreExecute() {
        this.progressDialog = new WorkingProgressDialog(this.searcherFragment.activity);
        this.progressDialog.show();
    }

}
