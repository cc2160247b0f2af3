/*
 * Dialog listing an app's components, each with a toggle, built on ComponentAdapter and
 * ComponentClickListener. newInstance stores the app object under the key "app" and makes the
 * caller the target fragment; onCreateDialog reads the object back and subscribes to the target's
 * worker. onStarted switches the rows to their busy look. onStop posts a RefreshObjectRunnable
 * that clears busy and reloads the object from the worker, and m() unsubscribes from the worker.
 */
package eu.lorvebex.sdm.appcontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import eu.lorvebex.sdm.ProgressListener;

public class ComponentDialogFragment extends android.support.v4.app.DialogFragment implements ProgressListener {
	AppControlObject appObject;
	ListView listView;
	ComponentAdapter adapter;
	/**
	 * Boxed flag read by ComponentAdapter; it is set to true in onStarted and cleared by the
	 * refresh posted from onStop.
	 */
	Boolean busy = false;
	AppControlWorker worker;

	public static ComponentDialogFragment newInstance(AppControlObject appObject, Fragment fragment) {
		ComponentDialogFragment fragmentHolder = new ComponentDialogFragment();
		fragmentHolder.setTargetFragment(fragment, 0);
		Bundle bundle = new Bundle();
		bundle.putParcelable("app", appObject);
		fragmentHolder.setArguments(bundle);
		return fragmentHolder;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		listView = new ListView(mActivity);
		appObject = mArguments.getParcelable("app");
		if (appObject != null) {
			adapter = new ComponentAdapter(this, appObject);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ComponentClickListener(this));
			// The target fragment must be an AppControlFragment. setWorker registers this dialog
			// as a listener of that fragment's worker.
			setWorker((AppControlWorker) ((AppControlFragment) mTarget).worker);
		}
		return new AlertDialog.Builder(mActivity).setTitle(appObject.label).setView(listView).create();
	}

	@Override
	public final void onStop() {
		super.onStop();
		mActivity.runOnUiThread(new RefreshObjectRunnable(this));
	}

	@Override
	public final void onStarted() {
		// Disabling the list blocks further taps while a job runs, and notifyDataSetChanged
		// redraws every row with its spinner.
		listView.setEnabled(false);
		busy = true;
		adapter.notifyDataSetChanged();
	}

	public final void setWorker(AppControlWorker worker) {
		this.worker = worker;
		if (worker != null) {
			worker.addListener(this);
		}
	}

	@Override
	public void m() {
		if (worker != null) {
			worker.removeListener(this);
			worker = null;
		}
		super.m();
	}


	/**
	 * The remaining progress callbacks are deliberately empty.
	 */
	@Override
	public void onMessage(String message) {}

	@Override
	public void setContentText(String text) { }

	@Override
	public void setProgress(int progress) { }

	@Override
	public void updateProgress(int progress, int max) { }
}
