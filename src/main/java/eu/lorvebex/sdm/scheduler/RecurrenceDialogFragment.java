/*
 * Builds a dialog with a day picker (1 to 30) above a 24-hour time picker, both preset from the
 * arguments given to newInstance. OK reads the three picked values and passes them to the listener
 * set through setScheduleListener, while Cancel just closes the dialog.
 */
package eu.lorvebex.sdm.scheduler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.sdclearmast.sm.R;

/**
 * Dialog that picks a schedule: every N days at a time of day.
 */
public class RecurrenceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * The pickers are created in onCreateDialog and read in onClick, so onClick relies on
     * onCreateDialog having run first. The listener is a plain field and is not part of the
     * arguments.
     */
    private ScheduleListener scheduleListener;
    private NumberPicker dayPicker;
    private TimePicker timePicker;

    public static RecurrenceDialogFragment newInstance(int day, int hour, int minute) {
        RecurrenceDialogFragment fragment = new RecurrenceDialogFragment();
        Bundle args = new Bundle();
        args.putInt("day", day);
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        // Arguments are kept by the framework across recreation, so the preset day and time return
        // with a recreated dialog.
        fragment.setArguments(args);
        return fragment;
    }

    public void setScheduleListener(ScheduleListener scheduleListener) {
        this.scheduleListener = scheduleListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(this.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        dayPicker = new NumberPicker(this.getActivity());
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(30);
        dayPicker.setValue(this.getArguments().getInt("day"));
        layout.addView(dayPicker);
        timePicker = new TimePicker(this.getActivity());
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(this.getArguments().getInt("hour"));
        timePicker.setCurrentMinute(this.getArguments().getInt("minute"));
        layout.addView(timePicker);
        // A null negative listener makes Cancel only dismiss the dialog, while passing this routes
        // OK to onClick.
        return new AlertDialog.Builder(this.getActivity())
                .setTitle(R.string.navigation_label_scheduler)
                .setView(layout)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener is not kept when the dialog is recreated; then the choice is dropped.
        if (this.scheduleListener != null) {
            // Values are read at click time: the day is within 1 to 30 and the hour within 0 to
            // 23.
            this.scheduleListener.onScheduleSelected(dayPicker.getValue(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
    }
}
