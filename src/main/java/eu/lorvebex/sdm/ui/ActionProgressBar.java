/*
 * Progress strip view inflated from a layout, showing a message, an optional sub-message, a
 * progress bar in one of three modes, a count text and a cancel button. State lives both in plain
 * fields and in the child views: setStatus copies a Progress snapshot into the fields only, and
 * applyState then pushes every field through the public setters onto the views. The child views
 * are looked up in onFinishInflate, so the setters, reset and applyState must not run before
 * inflation completes.
 */
package eu.lorvebex.sdm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.Progress;

public class ActionProgressBar extends RelativeLayout {

	private String message = "", subMessage = "";

	private boolean cancelable = true;

	/**
	 * progressState 0 hides the bar, 1 shows it indeterminate, 2 shows max and progress together
	 * with the count text.
	 */
	private int progressState = 0, max = 0, progress = 0;
	
	/**
	 * Set from setStatus; while true, applyState keeps the cancel button hidden whatever
	 * cancelable holds.
	 */
	private boolean nonCancelable = false;

	private ProgressBar progressBar;
	private TextView progressText;
	private TextView messageView;
	private TextView subMessageView;
	ImageButton cancelButton;

	public ActionProgressBar(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		((LayoutInflater) paramContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_actionprogressbar_layout, this);
	}

	/**
	 * Update the progress text on the progress bar
	 */
	private void updateProgressText() {
		// The count is read back from the bar itself, e.g. progress 3 and max 10 give "3/10"; in
		// modes 0 and 1 the text is cleared and takes no space.
		if (getProgressState() != 2) {
			progressText.setText("");
			progressText.setVisibility(View.GONE);
		} else {
			progressText.setVisibility(View.VISIBLE);
			progressText.setText(progressBar.getProgress() + "/" + progressBar.getMax());
		}
	}

	/**
	 * Max is applied before progress so the bar clamps progress against the new max, and the mode
	 * is applied last so mode 2 re-sets the stored max and progress on the bar.
	 */
	final void applyState() {
		setMax(max);
		setProgress(progress);
		setMessage(message);
		setSubMessage(this.subMessage);
		setProgressState(progressState);
		if (nonCancelable) {
			setCancelable(false);
		} else {
			setCancelable(cancelable);
		}
	}

	/**
	 * Keeps progressState and the cancel flags; if progressState is still above 0, applyState
	 * makes the bar visible again inside the now invisible view.
	 */
	public final void reset() {
		setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		progressText.setVisibility(View.INVISIBLE);
		message = "";
		subMessage = "";
		progress = 0;
		max = 0;
		applyState();
	}

	/**
	 * Returns the current progress state
	 * 
	 * @return the progress state
	 */
	public int getProgressState() {
		return this.progressState;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		progressBar = (ProgressBar) findViewById(R.id.pb_bar);
		progressBar.setVisibility(View.INVISIBLE);
		
		progressText = (TextView) findViewById(R.id.tv_progress);
		progressText.setVisibility(View.INVISIBLE);
		
		messageView = (TextView) findViewById(R.id.tv_message);
		subMessageView = (TextView) findViewById(R.id.tv_submessage);
		
		cancelButton = (ImageButton) findViewById(R.id.ib_cancel);
	}

	public void setCancelButtonListener(ClickAction paramClickAction) {
		// The listener receives this bar together with the action to run.
		cancelButton.setOnClickListener(new ProgressBarClickListener(this, paramClickAction));
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		
		if (this.cancelable) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.INVISIBLE);
		}
	}

	public void setMax(int max) {
		this.max = max;
		
		this.progressBar.setMax(this.max);
		updateProgressText();
	}

	/**
	 * Resolves the string resource through the view's context before storing it.
	 */
	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void setMessage(String message) {
		this.message = message;
		this.messageView.setText(this.message);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		
		this.progressBar.setProgress(this.progress);
		updateProgressText();
	}

	/**
	 * Sets the progress state to a new mode:
	 * 
	 * 0: no progress -> ProgressBar is hidden 1: indertiminate -> ProgressBar
	 * shows animated indet. progress 2: determiante -> ProgressBar shows
	 * percentage progress, together with the progress text
	 * 
	 * @param progressState
	 *            The new progressState
	 */
	public void setProgressState(int progressState) {
		// save the new progressState
		this.progressState = progressState;

		
		updateProgressText();
		
		// Mode 1 zeroes progress and max on the bar only, leaving the fields untouched, so a later
		// switch to mode 2 restores the stored values.
		if (this.progressState > 0) {
			if (progressBar.getVisibility() == View.INVISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if (getProgressState() == 1) {
				progressBar.setProgress(0);
				progressBar.setMax(0);
				if (!progressBar.isIndeterminate()) {
					progressBar.setIndeterminate(true);
				}
			} else {
				if (getProgressState() == 2) {
					if (progressBar.isIndeterminate()) {
						progressBar.setIndeterminate(false);
					}
					progressBar.setMax(max);
					progressBar.setProgress(progress);
				}
			}
		} else {
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Copies only, nothing is displayed until applyState runs. A canceled status both clears
	 * cancelable and sets nonCancelable.
	 */
	void setStatus(Progress status) {
		max = status.max;
		progress = status.current;
		message = status.title;
		subMessage = status.detail;
		cancelable = !status.canceled;
		progressState = status.mode;
		nonCancelable = status.canceled;
	}

	/**
	 * Resolves the string resource through the view's context; an empty string hides the
	 * sub-message view.
	 */
	public void setSubMessage(int resId) {
		setSubMessage(getContext().getString(resId));
	}

	/**
	 * Set the submessage of the progress bar
	 * 
	 * @param subMessage
	 *            The new submessage, no message is displayed if this is null or
	 *            empty
	 */
	public void setSubMessage(String subMessage) {
		// save the submessage
		this.subMessage = subMessage;

		// are we valid?
		if ((this.subMessage != null) && (this.subMessage.length() != 0)) {

			// Are we already set correctly?
			if (subMessageView.getVisibility() != View.VISIBLE) {
				subMessageView.setVisibility(View.VISIBLE);
			}
			subMessageView.setText(this.subMessage);
		}
		// apparently not
		else {

			// An empty submessage takes no space.
			if (subMessageView.getVisibility() != View.GONE) {
				subMessageView.setVisibility(View.GONE);
			}
		}
	}
}
