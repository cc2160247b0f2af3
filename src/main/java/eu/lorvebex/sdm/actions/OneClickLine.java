/*
 * Row view for one cleaning tool. It shows the worker's title, progress text, a progress bar and
 * an action icon, and turns a tap into the job that fits the worker's state. The line is also a
 * ProgressListener on its worker, and each callback only posts a Runnable, so view changes run on
 * the line's thread whichever thread the worker calls from. bind must run before the line is
 * attached to a window, because attaching registers the line and the fragment's listener on the
 * worker and detaching removes both.
 */
package eu.lorvebex.sdm.actions;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.ProgressListener;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.SimpleJob;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public abstract class OneClickLine extends RelativeLayout implements ProgressListener {
    /**
     * Set by bind and null until then, so every method that reads it, attachment included, needs
     * bind first.
     */
    private AbstractListWorker worker;
    private ProgressListener listener;
    /**
     * When true, isIdle is always true and startTask always returns CleanThenScanTask.
     */
    private boolean singlePass;
    /**
     * Icon shown while the line is idle; a subclass may replace it in its constructor.
     */
    protected int iconResource = R.drawable.ic_action_garbage;
    private TextView infoView;
    private TextView titleView;
    private ImageView iconView;
    private ImageView actionView;
    SmoothProgressBar progressBar;


    public OneClickLine(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_oneclick_line, this);
        infoView = (TextView) findViewById(R.id.tv_info);
        titleView = (TextView) findViewById(R.id.tv_title);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        actionView = (ImageView) findViewById(R.id.iv_action);
        progressBar = (SmoothProgressBar) findViewById(R.id.pb_bar);
        // The bar stays hidden until the worker's progress mode calls for it.
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * The first matching state wins. Locked hides the icon. An unlicensed AppCleanerLine or
     * DuplicatesLine shows the store icon. An active worker shows halt, an idle line shows
     * iconResource, and anything else shows refresh.
     */
    final void updateActionIcon() {
        if (isLocked()) {
            actionView.setVisibility(INVISIBLE);
        } else if (!getSDMContext().isLicensed(false) && (this instanceof AppCleanerLine || this instanceof DuplicatesLine)) {
            actionView.setImageResource(R.drawable.ic_action_google_play);
        } else {
            actionView.setVisibility(VISIBLE);
            if (getWorker().isActive()) {
                actionView.setImageResource(R.drawable.ic_action_halt);
            } else if (isIdle()) {
                actionView.setImageResource(iconResource);
            } else {
                actionView.setImageResource(R.drawable.ic_action_refresh);
            }
        }
    }

    final void updateProgressBar() {
        // Modes 0, 1 and 2 give hidden, indeterminate and determinate bars; any other value leaves
        // the bar untouched. Each branch changes the bar only where its state differs.
        if (getWorker().progress.mode == 0) { // none
            if (progressBar.getVisibility() != INVISIBLE) {
                progressBar.setVisibility(INVISIBLE);
            }
        } else if (getWorker().progress.mode == 1) { // indeterminate
            if (!progressBar.isIndeterminate() || progressBar.getVisibility() != VISIBLE) {
                progressBar.setProgress(0);
                progressBar.setMax(0);
                progressBar.setIndeterminate(true);
            }
            if (progressBar.getVisibility() != VISIBLE) {
                progressBar.setVisibility(VISIBLE);
            }
        } else if (getWorker().progress.mode == 2) { // determinate
            if (progressBar.isIndeterminate() || progressBar.getVisibility() != VISIBLE) {
                progressBar.setIndeterminate(false);
                // Max and current are copied only on the switch into determinate mode. Later
                // changes arrive through updateProgress and ProgressValuesRunnable.
                progressBar.setMax(getWorker().progress.max);
                progressBar.setProgress(getWorker().progress.current);
            }
            if (progressBar.getVisibility() != VISIBLE) {
                progressBar.setVisibility(VISIBLE);
            }
        }
    }

    final void updateInfoText() {
        infoView.setText(getWorker().progress.title);
    }

    /**
     * Returns null when nothing should be queued: an unlicensed AppCleanerLine or DuplicatesLine,
     * a locked line, or an active worker, which is canceled instead. Otherwise the worker is
     * staged and single pass gives CleanThenScanTask, idle gives ScanTask, and anything else gives
     * CleanTask. Example: with single pass off and the line not idle, the result is a CleanTask
     * whose execute calls clean.
     */
    public final SimpleJob startTask() {
        if ((!getSDMContext().isLicensed(false) && (this instanceof AppCleanerLine || this instanceof DuplicatesLine))
                || isLocked()) {
            return null;
        } else {
            if (getWorker().isActive()) {
                getWorker().cancel();
                // Refreshes the icon at once instead of waiting for a worker callback.
                updateActionIcon();
                return null;
            } else {
                if (singlePass) {
                    getWorker().stage();
                    return new CleanThenScanTask(this);
                } else if (isIdle()) {
                    getWorker().stage();
                    return new ScanTask(this);
                } else {
                    getWorker().stage();
                    return new CleanTask(this);
                }
            }
        }
    }

    @Override
    public final void updateProgress(int progress, int total) {
        // The arguments are ignored; the posted Runnable reads max and current from the worker's
        // progress when it runs.
        post(new ProgressValuesRunnable(this));
    }

    /**
     * It must precede attachment, because onAttachedToWindow registers the worker and listener
     * stored here. The bar is set up only if the worker is already active, so a line bound mid-run
     * shows its progress at once.
     */
    public final void bind(AbstractListWorker worker, ProgressListener listener) {
        this.listener = listener;
        this.worker = worker;
        this.titleView.setText(worker.title);
        updateInfoText();
        if (getWorker().isActive()) {
            updateProgressBar();
        }
        updateActionIcon();
    }

    @Override
    public final void setContentText(String contentText) {
        // The text argument is ignored; the Runnable reads the worker's progress title instead.
        post(new UpdateInfoAndActionRunnable(this));
    }

    @Override
    public final void setProgress(int progressMode) {
        // The mode argument is ignored; the Runnable rereads the mode from the worker.
        post(new UpdateProgressRunnable(this));
    }

    @Override
    public final void onMessage(String message) {
    }

    @Override
    public final void onStop() {
        // Refreshes the icon and progress bar once the worker stops.
        post(new RefreshLineStateRunnable(this));
    }

    @Override
    public final void onStarted() {
        // Refreshes the icon and progress bar once the worker starts.
        post(new RefreshLineRunnable(this));
    }

    abstract void scan();

    abstract void clean();

    public final boolean isLocked() {
        // True between a cancel and the end of the worker's run. In that state the go button is
        // disabled and the icon is hidden.
        return worker.canceled && worker.isActive();
    }

    public final boolean isWorkerRunning() {
        return getWorker().isActive();
    }

    public Context getApplicationContext() {
        return worker.sdmContext.context;
    }

    protected abstract Class getFullUIClass();

    public SDMContext getSDMContext() {
        return worker.sdmContext;
    }

    protected AbstractListWorker getWorker() {
        return worker;
    }

    public boolean isIdleState() {
        // True when the worker's own isIdle is false and the worker is not active; DatabasesLine
        // overrides this.
        return !getWorker().isIdle() && !getWorker().isActive();
    }

    public final Boolean isIdle() {
        // Single pass makes every line count as idle, whatever the worker's state.
        if(singlePass) return true;
        return isIdleState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both listeners are registered on attach and removed on detach, so a detached line gets
        // no worker callbacks.
        getWorker().addListener(this);
        getWorker().addListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getWorker().removeListener(this);
        getWorker().removeListener(listener);
        super.onDetachedFromWindow();
    }

    public void setIcon(int resourceId) {
        this.iconView.setImageResource(resourceId);
    }

    public void setSinglePass(boolean singlePass) {
        this.singlePass = singlePass;
    }
}
