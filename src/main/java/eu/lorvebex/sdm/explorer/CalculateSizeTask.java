/*
 * Totals the size of the selected explorer items on the worker, then reports it in a dialog or
 * shows an error toast. execute stores its outcome in size, and onFinish branches on it. Any path
 * that skips finish(), whether from a failed deploy or a cancellation, stores -1 as a failure
 * marker.
 */
package eu.lorvebex.sdm.explorer;

import android.app.AlertDialog;
import android.text.format.Formatter;
import android.widget.Toast;

import com.sdclearmast.sm.R;

import java.util.List;

import eu.lorvebex.sdm.tools.BaseJob;

final class CalculateSizeTask extends BaseJob {

	final ExplorerFragment fragment;
	private List selection;
	/**
	 * Outcome of execute: -1 marks failure or cancellation, and any other value is the byte count
	 * returned by computeSize.
	 */
	private Long size;

	public CalculateSizeTask(ExplorerFragment fragment, List selection) {
		this.fragment = fragment;
		this.selection = selection;
	}

	@Override
	public void execute() {
		ExplorerWorker worker = (ExplorerWorker) fragment.worker;
    	List selection = this.selection;
    	long result = -1L;

    	// Each of the three exits that skip finish() sets -1, so onFinish shows the error toast
    	// instead of a size.
    	if (worker.deploy()) {
    		if (!worker.cancelIfRequested()) {
    			worker.setProgressTitle(worker.sdmContext.context.getText(R.string.calculating_size) + ": " + selection.size() + " " + worker.sdmContext.context.getString(R.string.files));
    	    	result = worker.computeSize(selection);
    			// Cancellation is checked again after the possibly long computation, so a computed
    			// result is dropped if the user cancelled meanwhile.
    			if (!worker.cancelIfRequested()) {
    				worker.setProgressTitle(Formatter.formatFileSize(worker.sdmContext.context, result));
    				worker.finish();
    			} else {
    				result = -1L;
    			}
    		} else {
    			result = -1L;
    		}
    	} else {
    		result = -1L;
    	}
    	size = result;
	}

	@Override
	public void onFinish() {
		if (size == -1L) {
			Toast.makeText(fragment.activity, fragment.getString(R.string.error), Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
			// formatFileSize renders the byte count in human-readable units for the current
			// locale.
			builder.setMessage(fragment.getString(R.string.size) + " " + Formatter.formatFileSize(fragment.activity, size))
			           .setCancelable(false)
			           .setPositiveButton(fragment.getString(R.string.button_close), new SizeDialogListener(this));
			builder.show();
			// Only after success are the selected items checked again.
			fragment.selectItems(selection);
		}
	}
}
