/*
 * Runs engine setup off the UI thread behind a progress dialog, then wires up the settings screen.
 * onPreExecute shows the dialog and takes the application context on the UI thread. doInBackground
 * uses that context to fetch root info and to load the filesystem manager if none is loaded yet.
 * onPostExecute calls GlobalPreferencesFragment.setupPreferences only while the activity is alive
 * and not finishing and the dialog is still showing.
 */
package eu.lorvebex.sdm.preferences;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.dialogs.WorkingProgressDialog;

final class BackgroundInitTask extends AsyncTask<Void, Void, Void>
{
    final GlobalPreferencesFragment owner;
    private WorkingProgressDialog progressDialog;
    private Context context;

    BackgroundInitTask(GlobalPreferencesFragment owner)
    {
        this.owner = owner;
    }

    @Override
    protected final Void doInBackground(Void... params)
    {
        SDMContext engine = SDMContext.getInstance(this.context);
        engine.getRootInfo();
        if (!engine.hasFilesystemManager())
        {
            engine.loadFilesystemManager(false);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result)
    {
        Activity activity = this.owner.mActivity;
        if (activity != null && !activity.isFinishing() && this.progressDialog != null && this.progressDialog.isShowing())
        {
            GlobalPreferencesFragment.setupPreferences(this.owner);
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected final void onPreExecute()
    {
        this.progressDialog = new WorkingProgressDialog(this.owner.mActivity);
        this.progressDialog.show();
        this.context = this.owner.mActivity.getApplicationContext();
    }
}
