/*
 * An AsyncTask that shows a progress dialog, prepares the default filters and the root state off
 * the main thread, and then opens the filter manager screen. onPreExecute creates and shows the
 * dialog and doInBackground does the work. onPostExecute then dismisses the dialog and starts
 * FilterManagerActivity.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.content.Intent;
import android.os.AsyncTask;

import eu.lorvebex.sdm.dialogs.WorkingProgressDialog;

final class FilterTask extends AsyncTask {
    final SystemCleanerFragment fragment;
    private WorkingProgressDialog progressDialog;

    private FilterTask(SystemCleanerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte argument is not read.
     */
    FilterTask(SystemCleanerFragment fragment, byte unused) {
        this(fragment);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Prepare the filter data before the filter manager is opened
        new SystemCleanerFilters(fragment.sdmContext).getDefaultFilters(false);
        // The root state, which the filter manager reads for every row, is checked here too.
        fragment.sdmContext.isRooted();

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Nothing is started when the activity is gone or finishing, or when the dialog is no
        // longer showing.
        if (fragment.mActivity != null && !fragment.mActivity.isFinishing()) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                Intent intent = new Intent(fragment.mActivity, FilterManagerActivity.class);
                fragment.mActivity.startActivityIfNeeded(intent, 0);
            }
        }

    }

    @Override
    protected void onPreExecute() {
        progressDialog = new WorkingProgressDialog(fragment.mActivity);
        progressDialog.show();

    }
}
