/*
 * Shows the scheduler screen: five task checkboxes, each with a scan-only companion, whose states
 * the listener classes write to shared preferences, plus a text view counting down to the next
 * run. refreshScheduleState is the central step. It checks the license and schedule, starts or
 * clears the NextRunTimer countdown, locks the checkboxes while a schedule exists, and invalidates
 * the options menu so a(Menu) recomputes which items are visible. The set-schedule item opens
 * RecurrenceDialogFragment with this fragment as its listener. onScheduleSelected then stores the
 * day, hour, minute and a day counter before asking ScheduleManager to schedule.
 */
package eu.lorvebex.sdm.scheduler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.SDMMainActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SchedulerFragment extends Fragment implements ScheduleListener {
    /**
     * One static typeface shared by every instance, applied to the countdown text.
     */
    private static final Typeface thinTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
    /**
     * These fields, the scan-only boxes and nextTimeView are not private; the listener classes and
     * NextRunTimer read them directly.
     */
    ScheduleManager scheduleManager;
    SharedPreferences preferences;
    private SDMMainActivity mainActivity;
    private CountDownTimer countdownTimer;
    /**
     * Menu size before this fragment's items were inflated, so later code can address only this
     * fragment's items.
     */
    private int firstMenuIndex = 0;
    private CheckBox corpseFinderBox;
    CheckBox corpseFinderScanOnlyBox;

    private CheckBox systemCleanerBox;
    CheckBox systemCleanerScanOnlyBox;

    private CheckBox appCleanerBox;
    CheckBox appCleanerScanOnlyBox;

    private CheckBox duplicatesBox;
    CheckBox duplicatesScanOnlyBox;

    private CheckBox databasesBox;
    CheckBox databasesScanOnlyBox;

    TextView nextTimeView;

    /**
     * The cast throws ClassCastException if the host activity is not an SDMMainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        mainActivity = (SDMMainActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Loads the private "global_preferences" store used by the checkbox listeners and builds the
     * ScheduleManager. Most other methods dereference both fields, so they must be set before
     * those methods run.
     */
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        this.preferences = this.mActivity.getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
        this.scheduleManager = new ScheduleManager(this.mActivity);
    }

    @Override
    public void a(Menu menu) {
        // While the drawer is open and present, hides every item from firstMenuIndex onward,
        // leaving items added before this fragment's untouched.
        if (mainActivity != null && mainActivity.isDrawerOpen() && !mainActivity.drawerMissing) {
            for (int i = this.firstMenuIndex; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        } else {
            SDMContext sdmContext = SDMContext.getInstance(this.mActivity.getApplicationContext());
            // Unlicensed users see none of the three scheduler items.
            if (!sdmContext.isLicensed(false)) {
                menu.findItem(R.id.menu_runnow).setVisible(false);
                menu.findItem(R.id.menu_setschedule).setVisible(false);
                menu.findItem(R.id.menu_cancelschedule).setVisible(false);
            } else {
                boolean scheduled = this.scheduleManager.isScheduled();
                // At least one main task box must be checked before running or scheduling is
                // offered.
                boolean somethingSelected = corpseFinderBox.isChecked() || systemCleanerBox.isChecked()
                        || appCleanerBox.isChecked() || duplicatesBox.isChecked() || databasesBox.isChecked();
                // Run-now also requires the experimental flag. Set-schedule appears only when
                // nothing is scheduled, and cancel appears whenever something is.
                menu.findItem(R.id.menu_runnow).setVisible(sdmContext.isExperimental() && somethingSelected);
                menu.findItem(R.id.menu_setschedule).setVisible(!scheduled && somethingSelected);
                menu.findItem(R.id.menu_cancelschedule).setVisible(scheduled);
            }
        }
        super.a(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Recorded before inflating, so it equals the index of this fragment's first item.
        this.firstMenuIndex = menu.size();
        inflater.inflate(R.menu.scheduler_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {
        if (item.getItemId() == R.id.menu_runnow) {
            // Runs the selected tasks immediately by broadcasting the task list to
            // SchedulerReceiver, with "forced" set to true.
            Intent intent = new Intent(this.scheduleManager.context, SchedulerReceiver.class);
            intent.putParcelableArrayListExtra("service.tasklist", this.scheduleManager.getTasks());
            intent.putExtra("forced", true);
            this.scheduleManager.context.sendBroadcast(intent);
        } else if (item.getItemId() == R.id.menu_setschedule) {
            // Opens the dialog preset to the stored day, hour and minute, defaulting to 3, 23 and
            // 0.
            RecurrenceDialogFragment dialogFragment = RecurrenceDialogFragment.newInstance(this.scheduleManager.preferences.getInt("scheduler.day", 3), this.scheduleManager.preferences.getInt("scheduler.hour", 23), this.scheduleManager.preferences.getInt("scheduler.minute", 0));
            dialogFragment.setScheduleListener(this);
            dialogFragment.show(this.mActivity.mFragments, "tag");
        } else if (item.getItemId() == R.id.menu_cancelschedule) {
            this.scheduleManager.cancelSchedule();
            // Refreshing afterwards clears the countdown, unlocks the checkboxes and swaps the
            // menu items.
            refreshScheduleState();
        }
        return super.a(item);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Without this, the fragment's options menu callbacks are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void e() {
        // Stops the ticking timer so it no longer writes to nextTimeView.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        super.e();
    }

    /**
     * Inflates the layout and restores each box from preferences: main boxes default to unchecked
     * and scan-only boxes to checked. Each box's state is set before its listener is attached, so
     * restoring it does not write preferences back or invalidate the menu. The scan-only boxes'
     * enabled state is left to setCheckboxesEnabled.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_scheduler_layout, container, false);

        corpseFinderBox = (CheckBox) rootView.findViewById(R.id.cb_corpsefinder);
        corpseFinderBox.setChecked(this.preferences.getBoolean("scheduler.corpsefinder", false));
        corpseFinderBox.setOnCheckedChangeListener(new CorpseFinderCheckedListener(this));

        corpseFinderScanOnlyBox = (CheckBox) rootView.findViewById(R.id.cb_corpsefinder_scanonly);
        corpseFinderScanOnlyBox.setChecked(this.preferences.getBoolean("scheduler.corpsefinder.scanonly", true));
        corpseFinderScanOnlyBox.setOnCheckedChangeListener(new CorpseFinderScanOnlyListener(this));

        systemCleanerBox = (CheckBox) rootView.findViewById(R.id.cb_systemcleaner);
        systemCleanerBox.setChecked(this.preferences.getBoolean("scheduler.systemcleaner", false));
        systemCleanerBox.setOnCheckedChangeListener(new SystemCleanerListener(this));

        systemCleanerScanOnlyBox = (CheckBox) rootView.findViewById(R.id.cb_systemcleaner_scanonly);
        systemCleanerScanOnlyBox.setChecked(this.preferences.getBoolean("scheduler.systemcleaner.scanonly", true));
        systemCleanerScanOnlyBox.setOnCheckedChangeListener(new SystemCleanerScanOnlyListener(this));

        appCleanerBox = (CheckBox) rootView.findViewById(R.id.cb_appcleaner);
        appCleanerBox.setChecked(this.preferences.getBoolean("scheduler.appcleaner", false));
        appCleanerBox.setOnCheckedChangeListener(new AppCleanerListener(this));

        appCleanerScanOnlyBox = (CheckBox) rootView.findViewById(R.id.cb_appcleaner_scanonly);
        appCleanerScanOnlyBox.setChecked(this.preferences.getBoolean("scheduler.appcleaner.scanonly", true));
        appCleanerScanOnlyBox.setOnCheckedChangeListener(new AppCleanerScanOnlyListener(this));

        duplicatesBox = (CheckBox) rootView.findViewById(R.id.cb_duplicates);
        duplicatesBox.setChecked(this.preferences.getBoolean("scheduler.duplicates", false));
        duplicatesBox.setOnCheckedChangeListener(new DuplicatesListener(this));

        duplicatesScanOnlyBox = (CheckBox) rootView.findViewById(R.id.cb_duplicates_scanonly);
        duplicatesScanOnlyBox.setChecked(this.preferences.getBoolean("scheduler.duplicates.scanonly", true));
        duplicatesScanOnlyBox.setOnCheckedChangeListener(new DuplicatesScanOnlyListener(this));

        databasesBox = (CheckBox) rootView.findViewById(R.id.cb_databases);
        databasesBox.setChecked(this.preferences.getBoolean("scheduler.databases", false));
        databasesBox.setOnCheckedChangeListener(new DatabasesListener(this));

        databasesScanOnlyBox = (CheckBox) rootView.findViewById(R.id.cb_databases_scanonly);
        databasesScanOnlyBox.setChecked(this.preferences.getBoolean("scheduler.databases.scanonly", true));
        databasesScanOnlyBox.setOnCheckedChangeListener(new DatabasesScanOnlyListener(this));

        nextTimeView = (TextView) rootView.findViewById(R.id.tv_nexttime);
        nextTimeView.setTypeface(thinTypeface);
        return rootView;
    }

    @Override
    public void k() {
        super.k();
        // Re-reads license and schedule state each time this runs, so the countdown and menu
        // reflect changes made elsewhere.
        refreshScheduleState();
    }

    private void refreshScheduleState() {
        SDMContext sdmContext = SDMContext.getInstance(this.mActivity);
        if (sdmContext.isLicensed(false)) {
            boolean scheduled = this.scheduleManager.isScheduled();
            if (scheduled) {
                // Passing false here, where NextRunTimer.onFinish passes true, is the only
                // difference between the two countdown starts.
                startCountdown(this.scheduleManager.getCountdownMillis(false));
            } else {
                if (this.countdownTimer != null) {
                    this.countdownTimer.cancel();
                }
                // Placeholder text shown while no schedule exists.
                this.nextTimeView.setText("--:--:--");
            }
            // Task selection is locked while a schedule is active and unlocked once it is
            // cancelled.
            setCheckboxesEnabled(!scheduled);
        } else {
            // Replaces the countdown with the pro-required message and a smaller text size, and
            // disables all boxes.
            this.nextTimeView.setText(R.string.requires_pro);
            this.nextTimeView.setTextSize(20);
            setCheckboxesEnabled(false);
        }
        // Always invalidates, so a(Menu) re-evaluates item visibility for the new state.
        this.mActivity.supportInvalidateOptionsMenu();
    }

    void startCountdown(long countDownTime) {
        // Cancelling first ensures only one timer writes into nextTimeView.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        GregorianCalendar localCalendar = new GregorianCalendar();
        // Converts the absolute target time into a duration. For example, a target 90,000 ms after
        // now yields a 90-second timer.
        long millisFromNow = countDownTime - localCalendar.getTimeInMillis();
        this.countdownTimer = new NextRunTimer(this, millisFromNow);
        this.countdownTimer.start();
    }

    /**
     * A scan-only box is enabled only when its main box is both checked and enabled, the same rule
     * the listeners apply on each toggle.
     */
    private void setCheckboxesEnabled(boolean enabled) {
        corpseFinderBox.setEnabled(enabled);
        corpseFinderScanOnlyBox.setEnabled(corpseFinderBox.isChecked() && enabled);

        systemCleanerBox.setEnabled(enabled);
        systemCleanerScanOnlyBox.setEnabled(systemCleanerBox.isChecked() && enabled);

        appCleanerBox.setEnabled(enabled);
        appCleanerScanOnlyBox.setEnabled(appCleanerBox.isChecked() && enabled);

        duplicatesBox.setEnabled(enabled);
        duplicatesScanOnlyBox.setEnabled(duplicatesBox.isChecked() && enabled);

        databasesBox.setEnabled(enabled);
        databasesScanOnlyBox.setEnabled(databasesBox.isChecked() && enabled);
    }

    /**
     * Persists the chosen recurrence and a starting day counter in one editor. It applies them
     * before calling schedule, so ScheduleManager reads the new values, then refreshes the view.
     */
    @Override
    public void onScheduleSelected(int day, int hour, int minute) {
        SharedPreferences.Editor editor = this.scheduleManager.preferences.edit();
        editor.putInt("scheduler.day", day);
        editor.putInt("scheduler.hour", hour);
        editor.putInt("scheduler.minute", minute);

        // initialize dayCounter
        GregorianCalendar localCalendar = new GregorianCalendar();
        // Today's date at the chosen hour and minute, used to decide whether that time has already
        // passed today.
        GregorianCalendar scheduleFirstExecutionCalendar = new GregorianCalendar(localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH), hour, minute);
        scheduleFirstExecutionCalendar.clear(Calendar.SECOND);

        // For example, with day = 3 and 23:00 chosen, saving at 23:30 stores a counter of 3, while
        // saving at 22:00 stores 2.
        if (localCalendar.after(scheduleFirstExecutionCalendar)) { // Scheduled time has already passed today
            editor.putInt("scheduler.day.counter", day);
        } else { // Scheduled time is still ahead today
            editor.putInt("scheduler.day.counter", day - 1);
        }
        editor.apply();
        this.scheduleManager.schedule();
        refreshScheduleState();
    }
}
