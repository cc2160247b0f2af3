/*
 * Counts down once per second to the next scheduled run, writing the remaining time into the
 * fragment's nextTimeView. When it finishes, it asks the fragment to start a fresh countdown.
 */
package eu.lorvebex.sdm.scheduler;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

final class NextRunTimer extends CountDownTimer {
    final SchedulerFragment fragment;

    NextRunTimer(SchedulerFragment fragment, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.fragment = fragment;
    }

    @Override
    public final void onFinish() {
        // The value from getCountdownMillis is an absolute time; startCountdown subtracts the
        // current time from it.
        fragment.startCountdown(fragment.scheduleManager.getCountdownMillis(true));
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Splits the remaining milliseconds into hh:mm:ss. For example, 3,723,000 ms gives 1 hour,
        // 62 - 60 = 2 minutes and 3723 - 3720 = 3 seconds, shown as "01:02:03". Hours are not
        // wrapped at 24, so 30 hours shows as "30:00:00".
        fragment.nextTimeView.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
    }
}
