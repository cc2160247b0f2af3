/*
 * Android service that runs queued ActionTasks on a fixed-size thread pool, staging one cached
 * Worker per worker class and mirroring worker progress into ongoing notifications. onStartCommand
 * turns intent bundles into ActionTasks and passes them to runTasks. runTasks stages the matching
 * workers, attaches notification listeners when enabled and submits one ActionTaskRunnable through
 * execute. The first execute call also queues the base-init and coms runnables on a pool that is
 * briefly single-threaded. Binding raises the priority of pool threads and unbinding lowers it;
 * all paths share the workers list, the notification map and the lazily created executor.
 */
package eu.lorvebex.sdm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.scheduler.ActionTask;
import eu.lorvebex.sdm.scheduler.ActionTaskListener;
import eu.lorvebex.sdm.scheduler.SchedulerWard;
import eu.lorvebex.sdm.tools.Job;
import eu.lorvebex.sdm.tools.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SDMService extends Service {
    boolean notificationsActive = true;
    /**
     * One instance per worker class, created on demand by getWorker and reused for every later
     * task.
     */
    final List<Worker> workers = new ArrayList<>();
    int workerCount = 2;
    private ServiceBinder serviceBinder;
    /**
     * Unbounded, so the pool never grows past its core size and no submission is rejected for lack
     * of room.
     */
    private final LinkedBlockingDeque<Runnable> taskQueue = new LinkedBlockingDeque<>();
    private ThreadPoolExecutor executor;
    private PriorityThreadFactory threadFactory = new PriorityThreadFactory();
    private AtomicBoolean baseConditionsSet = new AtomicBoolean(false);
    private boolean bound = false;
    /**
     * Keeps one notification listener per worker, so reactivation reuses it instead of stacking
     * new ones.
     */
    private HashMap<Worker, ProgressListener> notificationMap =new HashMap<>();

    private synchronized void runTasks(final List<ActionTask> actionTaskList, final Runnable dMessenger) {
        ActionTaskRunnable runnable = new ActionTaskRunnable(this, actionTaskList, dMessenger);
        for (ActionTask task : actionTaskList) {
            try {
                // An unknown class name only prints a trace; that task's worker is not staged, but
                // the task stays in the list handed to the runnable.
                Class clazz = Class.forName(task.workerClass);
                Worker worker = getWorker(clazz);
                if (worker != null) {
                    // Only workers that also implement ActionTaskListener are staged here.
                    if (worker instanceof ActionTaskListener)
                        worker.stage();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (notificationsActive) {
            startNotifications();
        }
        execute(runnable);
    }

    private void startNotifications() {
        for (Worker worker : workers) {
            if (worker.isActive()) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_notification_sdmaid);
                builder.mContentTitle = worker.title;
                NotificationCompat.Builder notification = builder.setOngoing(true);
                boolean persistentNotifications = SDMService.this.getSdmContext().getPreferences().getBoolean("notifications.persistent", true);
                Intent resultIntent = new Intent();
                resultIntent.setClass(this, SDMMainActivity.class);
                resultIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                resultIntent.putExtra("switch", worker.getClass().getName());
                // The worker's notificationId is the request code, which keeps each worker's
                // PendingIntent distinct; equal request codes with the same intent would share one
                // PendingIntent.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, worker.notificationId, resultIntent, 0);
                notification.mContentIntent = resultPendingIntent;

                NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                ProgressListener notificationListener = notificationMap.get(worker);
                if(notificationListener == null) {
                    notificationListener = new ServiceNotificationListener(this, worker, notification, mNotifyMgr, persistentNotifications);
                    notificationMap.put(worker, notificationListener);
                }
                // addListener immediately replays the worker's current progress to the listener.
                worker.addListener(notificationListener);
            }
        }
    }

    final synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            try {
                // The count is stored as a string; non-numeric text falls back to 2, and the value
                // must be at least 1 because ThreadPoolExecutor rejects smaller sizes.
                workerCount = Integer.valueOf(SDMService.this.getSdmContext().getPreferences().getString("advanced.workers.count", "2"));
            } catch (NumberFormatException e) {
                workerCount = 2;
            }
            Logger.debug("SDM:Service", "ALLOWED_WORKERS:" + workerCount);
            // Core and maximum are equal, so the pool holds exactly workerCount threads once they
            // have started.
            executor = new ThreadPoolExecutor(workerCount, workerCount, Long.MAX_VALUE, TimeUnit.NANOSECONDS, taskQueue, threadFactory);
        }
        return executor;
    }

    /**
     * Returns the cached worker that is an instance of the class, subclasses included, or else
     * builds one through its public constructor taking an SDMContext and caches it. Any reflection
     * failure prints a trace and returns null with nothing cached, so the next call tries again.
     */
    public final Worker getWorker(final Class extendedWorkClass) {
        Iterator<Worker> iterator = workers.iterator();
        Worker returnWorker;
        while (iterator.hasNext()) {
            returnWorker = iterator.next();
            if (extendedWorkClass.isInstance(returnWorker)) return returnWorker;
        }
        try {
            Constructor c = extendedWorkClass.getConstructor(SDMContext.class);
            returnWorker = (Worker) c.newInstance(getSdmContext());
            workers.add(returnWorker);
            return returnWorker;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final synchronized SDMContext getSdmContext() {
        return SDMContext.getInstance(getApplicationContext());
    }

    /**
     * On the very first call the pool is shrunk to one thread and the init and coms runnables are
     * queued ahead of the job, so they run first and in that order; then the pool grows back.
     */
    public final synchronized void execute(Job runnable) {
        if (baseConditionsSet.compareAndSet(false, true)) {
            Logger.info("SDM:Service", "Establishing base conditions");
            // Core is lowered before maximum because setMaximumPoolSize throws
            // IllegalArgumentException when the new maximum is below the current core size; the
            // runnable below raises maximum first for the same reason.
            getExecutor().setCorePoolSize(1);
            getExecutor().setMaximumPoolSize(1);
            getExecutor().execute(new BaseInitRunnable(this));
            getExecutor().execute(new ComsRunnable(this));
            // Once both have run, the pool takes the configured worker count again.
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    getExecutor().setMaximumPoolSize(workerCount);
                    getExecutor().setCorePoolSize(workerCount);
                }
            });
        }
        getExecutor().execute(runnable);
    }

    public final void setNotificationsActive(boolean active) {
        // Only a real change acts. Deactivation detaches every worker's listener and cancels its
        // notification; activation reattaches listeners only to workers active at that moment.
        if (notificationsActive != active) {
            notificationsActive = active;
            if (notificationsActive) {
                Logger.debug("SDM:Service", "Activating worker notifications.");
                startNotifications();
            } else {
                Logger.debug("SDM:Service", "Deactivating worker notifications.");
                for (Worker worker : workers) {
                    worker.removeListener(notificationMap.get(worker));
                    notificationMap.remove(worker);
                }
                NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                for (Worker worker : workers) {
                    mNotifyMgr.cancel(worker.notificationId);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("SDM:Service", "onBind");
        bound = true;
        // Boosting raises every pool thread that has started, and each thread started later, to
        // the boosted priority.
        threadFactory.setBoosted(true);
        if (serviceBinder == null) serviceBinder = new ServiceBinder(this);
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getSdmContext();/* init sdmContext */
        getSdmContext().initDebugMode();
        Logger.debug("SDM:Service", "onCreate");
        int previousVersionCode = getSdmContext().getPreferences().getInt("previousVersion", 0);
        // A fresh install reads 0, which differs from any positive version code, so the current
        // code is recorded on first run as well.
        if (previousVersionCode != getSdmContext().getVersionCode()) {
            Logger.info("SDM:Service", "Previous version was " + previousVersionCode);
            getSdmContext().getPreferences().edit().putInt("previousVersion", getSdmContext().getVersionCode()).commit();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug("SDM:Service", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Logger.warn("SDM:Service", "System is running low on memory, lets see if we can tighten our dress!");
        if (!bound) {/* We have no clients left*/
            for (Worker worker : workers) {
                worker.isActive();
            }
        }
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.debug("SDM:Service", "onRebind");
        bound = true;
        threadFactory.setBoosted(true);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Logger.debug("SDM:Service", "onStartCommand");
        if (intent != null && intent.getExtras() != null) {
            ArrayList<Bundle> actionTaskBundleList = intent.getExtras().getParcelableArrayList("service.tasklist");
            int cancelID = intent.getExtras().getInt("cancelID");
            // getInt returns 0 when the key is absent, so 0 means there is no notification to
            // cancel.
            if (cancelID != 0) {
                NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.cancel(cancelID);
            }
            ArrayList<ActionTask> actionTaskList = new ArrayList<>();
            if (actionTaskBundleList != null) {
                for (Bundle bundle : actionTaskBundleList)
                    actionTaskList.add(new ActionTask(bundle));
            }
            // Even an empty task list is passed on, so an intent without tasks still goes through
            // runTasks and execute.
            runTasks(actionTaskList, new WakefulIntentRunnable(this, intent));
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it unless start
        // intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.debug("SDM:Service", "onTaskRemoved");
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        SchedulerWard.a(getApplicationContext());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("SDM:Service", "onUnbind");
        bound = false;
        // Losing all clients turns notifications back on and drops pool threads to the normal
        // priority.
        setNotificationsActive(true);
        threadFactory.setBoosted(false);
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;
    }
}
