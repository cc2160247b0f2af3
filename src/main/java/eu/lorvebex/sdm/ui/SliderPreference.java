/*
 * Dialog preference holding an integer chosen on a seek bar, with the value and a suffix shown
 * above the bar. The dialog message and suffix come from the dialogMessage and text attributes,
 * either as string resources or as literal text, while min, max and default come from a styleable
 * array. The value is persisted on every slider move rather than on confirmation, and the summary
 * is used as a format string filled with the persisted value.
 */
package eu.lorvebex.sdm.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.lorvebex.sdm.StyleableAttrs;

public class SliderPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	// The dialog message
	private String dialogMessage;

	// The main text view in the dialog
	private TextView messageView;

	// The value text view
	private TextView valueView;

	// The seek bar
	private SeekBar seekBar;

	// The value suffix
	private String suffix;

	/**
	 * Only currentValue gets an initialiser here; it holds the value the seek bar opens at.
	 */
	private int minValue, maxValue, defaultValue, currentValue = 0;

	private Context context;

	public SliderPreference(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);

		this.context = paramContext;

		// A resource id of 0 means the attribute is literal text or absent, so the raw string is
		// used, which may be null.
		int messageInt = paramAttributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
		if (messageInt == 0) {
			dialogMessage = paramAttributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		} else {
			dialogMessage = this.context.getString(messageInt);
		}

		int textInt = paramAttributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
		if (textInt == 0) {
			suffix = paramAttributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		} else {
			suffix = this.context.getString(textInt);
		}

		TypedArray classArray = getContext().obtainStyledAttributes(paramAttributeSet, StyleableAttrs.SliderPreference);
		// Indices 0, 1 and 2 of the styleable array are read as min, max and default, each 0 when
		// absent.
		minValue = classArray.getInteger(0, 0);
		maxValue = classArray.getInteger(1, 0);
		defaultValue = classArray.getInteger(2, 0);
		classArray.recycle();
	}

	@Override
	public CharSequence getSummary() {
		// E.g. summary "%d items" with persisted value 5 becomes "5 items".
		String summary = super.getSummary().toString();
		int currentValue = getPersistedInt(defaultValue);
		return String.format(summary, currentValue);
	}

	@Override
	protected void onBindDialogView(View paramView) {
		super.onBindDialogView(paramView);
		// Reapplies max and value each time the dialog view is bound.
		seekBar.setMax(maxValue);
		seekBar.setProgress(currentValue);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		messageView = new TextView(context);
		if (dialogMessage != null) {
			messageView.setText(dialogMessage);
		}
		layout.addView(messageView);

		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setTextSize(32);
		layout.addView(valueView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Reloads currentValue from storage whenever the dialog is built, so reopening shows the
		// last persisted value.
		if (shouldPersist()) {
			currentValue = getPersistedInt(defaultValue);
		}

		seekBar.setMax(maxValue);
		seekBar.setProgress(currentValue);
		return layout;
	}

	/**
	 * @see android.preference.Preference#onPrepareDialogBuilder(android.app.AlertDialog.Builder)
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder paramBuilder) {
		super.onPrepareDialogBuilder(paramBuilder);
		// Values are persisted while sliding, so no negative button is shown
		paramBuilder.setNegativeButton(null, null);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		// The seek bar itself starts at 0, so values below minValue are pushed back up; e.g. min 5
		// and a drag to 2 display and persist 5, and setProgress fires this callback once more
		// with 5.
		if (progress < minValue) {
			progress = minValue;
			seekBar.setProgress(minValue);
		}

		valueView.setText(progress + suffix);

		if (shouldPersist()) {
			persistInt(progress);
			// notifyChanged lets the summary redraw with the new value.
			notifyChanged(); // Redraw
		}
		// Its return value is ignored, so a listener cannot veto a value that is already
		// persisted.
		callChangeListener(progress);
	}

	/**
	 * @see android.preference.Preference#onSetInitialValue(boolean, java.lang.Object)
	 */
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		// On restore the persisted value is used, or 0 when not persisting; otherwise the supplied
		// default is cast to Integer.
		if (restore) {
			currentValue = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
		} else {
			currentValue = (Integer) defaultValue;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
