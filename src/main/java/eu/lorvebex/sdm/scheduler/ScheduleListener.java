package eu.lorvebex.sdm.scheduler;

/**
 * Told which schedule was picked in the recurrence dialog.
 */
public interface ScheduleListener {

    /**
     * day is the interval in days (1 to 30), hour is 0 to 23, and minute is 0 to 59.
     */
    void onScheduleSelected(int day, int hour, int minute);
}
