/*
 * AsyncTask that builds a DetailsDialogFragment for one app in doInBackground and shows it
 * afterwards. doInBackground stores the dialog in a field and returns true. onPostExecute shows
 * the dialog through the activity's fragment manager when the result is true, and otherwise shows
 * an unsuccessful toast.
 */
package eu.lorvebex.sdm.appcontrol;

import android.os.AsyncTask;
import android.widget.Toast;

import com.sdclearmast.sm.R;

final class SingleExportTask extends AsyncTask {
    final AppControlFragment fragment;
    private DetailsDialogFragment dialog;
    private AppControlObject object;

    public SingleExportTask(AppControlFragment fragment, AppControlObject object) {
        this.fragment = fragment;
        this.object = object;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        this.dialog = DetailsDialogFragment.newInstance(this.object);
        return Boolean.valueOf(true);
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!((Boolean) result).booleanValue()) {
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.unsuccessfull), Toast.LENGTH_LONG).show();
        } else {
            this.dialog.show(this.fragment.mActivity.getSupportFragmentManager(), DetailsDialogFragment.class.getCanonicalName());
        }
    }
}
