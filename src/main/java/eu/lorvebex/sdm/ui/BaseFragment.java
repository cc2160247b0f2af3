package eu.lorvebex.sdm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.BinderCallback;
import eu.lorvebex.sdm.ProgressListener;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.Worker;
import eu.lorvebex.sdm.composite.NavigationFragmentCallbacks;
import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.TaskDispatcher;

/**
 * Screen of one worker: gets the worker from the bound service, shows its progress in an
 * ActionProgressBar over the content while the screen is resumed, and submits jobs for it.
 */
public abstract class BaseFragment extends Fragment implements BinderCallback, ProgressListener,
        NavigationFragmentCallbacks {
    /** The host activity, under both names the subclasses use. */
    public ActionBarActivity activity;
    public ActionBarActivity context;
    public SDMContext sdmContext;
    public Worker worker;
    public FragmentManager fragmentManager;
    public View rootView;
    public View contentView;
    public ActionProgressBar progressBar;
    /** True while resumed; progress posted at other times is dropped. */
    public boolean active;
    /** True once the view is gone, so no list state can be saved from it. */
    public boolean stateSaved;
    private ServiceBinder binder;
    private Bundle pendingArguments;
    private boolean listStateRestored;
    /** Runs worker events and job completions on the main thread. */
    private final TaskDispatcher queue = new TaskDispatcher();

    @Override
    public void a(Activity activity) {
        super.a(activity);
        // The host must be an ActionBarActivity, or this cast throws ClassCastException.
        this.activity = (ActionBarActivity) activity;
        this.context = this.activity;
        this.sdmContext = SDMContext.getInstance(activity.getApplicationContext());
        // Read again in onServiceBound.
        this.fragmentManager = mFragmentManager;
        setHasOptionsMenu(true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(R.layout.fragment_base_layout, container, false);
        this.progressBar = (ActionProgressBar) this.rootView.findViewById(R.id.actionprogressbar);
        this.progressBar.setCancelButtonListener(new CancelWorkerAction(this));
        this.contentView = createContentView(inflater);
        ((ViewGroup) this.rootView.findViewById(R.id.fl_content)).addView(this.contentView);
        // A new view resets both flags, so list state is restored once more for it.
        this.stateSaved = false;
        this.listStateRestored = false;
        return this.rootView;
    }

    @Override
    public void k() {
        super.k();
        // Set before arguments are delivered, because deliverArguments requires it.
        this.active = true;
        if (this.worker != null) {
            // The listener is only registered while active. A worker that arrives later is
            // registered in onServiceBound.
            this.worker.addListener(this);
            deliverArguments();
        }
    }

    @Override
    public void l() {
        this.active = false;
        if (this.worker != null) {
            this.worker.removeListener(this);
        }
        super.l();
    }

    @Override
    public void e() {
        this.stateSaved = true;
        super.e();
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(getMenuResource(), menu);
        super.a(menu, inflater);
    }

    @Override
    public void a(Menu menu) {
        onPrepareMenu(menu);
        super.a(menu);
    }

    @Override
    public void onServiceBound(ServiceBinder binder) {
        // A rebind replaces the worker, so the old one must stop calling this fragment.
        if (this.worker != null) {
            this.worker.removeListener(this);
        }
        this.binder = binder;
        this.fragmentManager = mFragmentManager;
        this.worker = buildWorker(binder);
        // onWorkerReady runs even when not active. The listener and the arguments wait until the
        // screen is active.
        onWorkerReady(this.worker);
        if (this.active) {
            this.worker.addListener(this);
            deliverArguments();
        }
    }

    /**
     * Arguments wait until the screen is resumed and has its worker.
     */
    @Override
    public void onArgumentsSet(Bundle arguments) {
        // Only the latest bundle is kept, and an undelivered earlier one is replaced.
        this.pendingArguments = arguments;
        deliverArguments();
    }

    private void deliverArguments() {
        if (this.active && this.worker != null && this.pendingArguments != null) {
            Bundle arguments = this.pendingArguments;
            // Cleared before handling, so each bundle is handled at most once, even if
            // handleArguments sets new ones.
            this.pendingArguments = null;
            handleArguments(arguments);
        }
    }

    @Override
    public void onContentHidden() {
    }

    public void handleArguments(Bundle arguments) {
    }

    public void onWorkerReady(Worker worker) {
    }

    public Worker getCurrentWorker() {
        return this.worker;
    }

    public boolean isWorking() {
        return this.worker != null && this.worker.isActive();
    }

    /**
     * Runs the job on the service for this screen's worker, unless its onStart cancels it; the
     * worker is staged first, so it shows as queued.
     */
    public void submitJob(BaseJob job) {
        // Needs the worker and binder from onServiceBound. Before that, stage() is called on null.
        job.listener = this.worker;
        // Completions are posted through the main-thread dispatcher.
        job.queue = this.queue;
        job.onStart();
        if (!job.cancelled) {
            this.worker.stage();
            this.binder.service.execute(job);
        }
    }

    /**
     * The list state is restored once, after the first result shown in a new view.
     */
    public void setLoadingState(boolean loading) {
        if (loading) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.reset();
        }
        // Subclasses see the new state before the one-time list restore.
        onWorkingStateChanged(loading);
        if (!loading && !this.listStateRestored) {
            this.listStateRestored = true;
            onRestoreListState();
        }
    }

    public void onPrepareMenu(Menu menu) {
    }

    @Override
    public void onStarted() {
        // Worker callbacks may arrive on any thread, so every UI change is posted to the main
        // thread.
        this.queue.post(new ShowLoadingTask(this));
    }

    /**
     * Also the framework's onStop, so it calls through to it.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.queue.post(new HideLoadingTask(this));
    }

    @Override
    public void setContentText(String text) {
        this.queue.post(new MessageUpdater(this, text));
    }

    @Override
    public void onMessage(String message) {
        this.queue.post(new SubMessageUpdater(this, message));
    }

    @Override
    public void setProgress(int mode) {
        this.queue.post(new ProgressStateUpdater(this, mode));
    }

    @Override
    public void updateProgress(int current, int max) {
        this.queue.post(new ProgressUpdater(this, current, max));
    }

    public abstract int getMenuResource();

    public abstract Worker buildWorker(ServiceBinder binder);

    protected abstract View createContentView(LayoutInflater inflater);

    protected abstract void onWorkingStateChanged(boolean working);

    protected abstract void onRestoreListState();
}
