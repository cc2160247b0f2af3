/*
 * Tests the core of the app: the base set-up of the busybox and sqlite binaries on the first job,
 * and the worker life cycle with its progress listeners. They also cover how worker state reaches
 * the tool screen and notifications, and how SDMService runs jobs. Most tests use a ListWorker
 * from the service, a minimal AbstractListWorker whose build adds two strings. Recorder turns each
 * listener call into a short string, so the exact order of events can be compared. The asset and
 * run helpers read bundled assets and run shell commands against the installed binaries.
 */
package eu.lorvebex.sdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.corpsefinder.CorpseFinderFragment;
import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.SimpleJob;
import eu.lorvebex.sdm.tools.TaskDispatcher;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShell;
import eu.lorvebex.sdm.tools.shell.staticshell.StaticShellBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The service's start (base init on its first job), workers with their listeners, and jobs on the
 * service.
 */
public class CoreTest extends AppTest {

    @Test
    public void firstJobSetsUpBusyboxAndSqliteFromTheAssets() throws Exception {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        File busybox = new File(filesDir, "busybox");
        // A copy left by an older version: its checksum differs, so the asset replaces it.
        filesDir.mkdirs();
        Files.write(busybox.toPath(), "#!/bin/sh\necho stale\n".getBytes());
        // A 7-byte file whose size busybox stat must report.
        File data = file("data/seven.bin", 7);
        start();
        openTool(R.string.navigation_label_corpsefinder);
        // Tapping the init button queues the first job, which runs the base init.
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();

        // Both binaries must match their assets byte for byte.
        assertArrayEquals(asset("busybox_armeabi"), Files.readAllBytes(busybox.toPath()));
        assertArrayEquals(asset("sqlite3_armeabi_pie"), Files.readAllBytes(new File(filesDir, "sqlite3").toPath()));
        SDMContext sdmContext = SDMContext.getInstance(activity);
        // The simulated device is not rooted.
        assertFalse(sdmContext.isRooted());
        assertEquals(busybox.getAbsolutePath(), sdmContext.getBusyboxPath());
        // Running the installed busybox proves it executes: stat -c %s prints the size, 7.
        assertEquals(Arrays.asList("7"), run("$BUSYBOX stat -c %s '" + data.getAbsolutePath() + "'", sdmContext));
        // sqlite computes 6*7 in a fresh database in the storage tree, giving 42.
        assertEquals(Arrays.asList("42"), run("$SQLITE '" + new File(STORAGE, "t.db") + "' 'create table t(a); insert into t values(6); select a*7 from t;'", sdmContext));
        // The scan after base init and coms ran to its end, and no error screen was opened.
        assertTrue(((AbstractListWorker) service.getWorker(eu.lorvebex.sdm.corpsefinder.CorpseFinderWorker.class)).buildTime > 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failingBusyboxSetUpOpensBusyBoxErrorActivity() throws Exception {
        // The internal slot can't take the asset, and this device has no busybox of its own on PATH.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "busybox").mkdirs();
        start();
        openTool(R.string.navigation_label_corpsefinder);
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();

        // No busybox path is recorded when set-up fails.
        assertNull(SDMContext.getInstance(activity).getBusyboxPath());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BusyBoxErrorActivity.class.getName(), intent.getComponent().getClassName());
        // Starts the error activity with the intent the app sent, as a device would.
        BusyBoxErrorActivity error = Robolectric.buildActivity(BusyBoxErrorActivity.class, intent).setup().get();
        assertTrue(texts(error.getWindow().getDecorView()).contains(error.getString(R.string.busybox_error_title)));
        error.findViewById(R.id.busybox_error_action).performClick();
        // The action button closes the error screen.
        assertTrue(error.isFinishing());
    }

    @Test
    public void workerProgressReachesTheToolScreen() throws Exception {
        start();
        openTool(R.string.navigation_label_corpsefinder);
        CorpseFinderFragment fragment = (CorpseFinderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        View bar = fragment.rootView.findViewById(R.id.actionprogressbar);
        Worker worker = fragment.worker;
        // The fragment and the service share one worker instance per class.
        assertSame(service.getWorker(eu.lorvebex.sdm.corpsefinder.CorpseFinderWorker.class), worker);

        // stage puts the worker in the queue; a count of 2 of 5 must show up as text in the bar.
        worker.stage();
        worker.setProgressCount(2, 5);
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(texts(bar).containsAll(Arrays.asList(activity.getString(R.string.in_queue), "2/5")));
        worker.cancel();
        idle();
        // After cancel the worker is inactive and the bar becomes invisible, not gone.
        assertFalse(worker.isActive());
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void workerStatesAndTheirListeners() {
        ListWorker worker = (ListWorker) service.getWorker(ListWorker.class);
        // getWorker returns the same instance on repeated calls.
        assertSame(worker, service.getWorker(ListWorker.class));
        Recorder idle = new Recorder();
        worker.addListener(idle);
        // A listener added to an idle worker first gets onStop.
        assertEquals(Arrays.asList("stop"), idle.events);

        assertTrue(worker.stage());
        // stage succeeds once; a second call while staged returns false.
        assertFalse(worker.stage());
        worker.setProgressCount(1, 1);
        Recorder late = new Recorder();
        worker.addListener(late);
        // The first listener saw each change as it happened: the queued text, mode 0 and start,
        // then mode 1 from setProgressCount.
        assertEquals(Arrays.asList("stop", "text In queue", "mode 0", "start", "mode 1"), idle.events);
        // A listener added while the worker is active gets the whole state at once.
        assertEquals(Arrays.asList("start", "text In queue", "message null", "mode 1", "progress 0/0"), late.events);

        assertTrue(worker.deploy());
        // deploy, like stage, succeeds only once.
        assertFalse(worker.deploy());
        late.events.clear();
        worker.cancel();
        // cancel only reaches onCancel; the worker stays active until cancelIfRequested ends it.
        assertTrue(worker.cancelRequested);
        assertTrue(worker.isActive());
        assertTrue(worker.cancelIfRequested());
        assertFalse(worker.isActive());
        // The Canceling text shows, then the message and the text are cleared before the stop.
        assertEquals(Arrays.asList("text Canceling", "message ", "mode 1", "text ", "stop"), late.events);
        worker.removeListener(late);
        worker.stage();
        // After removeListener the stage call adds nothing, so the last event is still the earlier
        // stop.
        assertEquals("stop", late.events.get(late.events.size() - 1));
    }

    @Test
    public void serviceShowsActiveWorkersInNotifications() {
        ListWorker worker = (ListWorker) service.getWorker(ListWorker.class);
        // Uses notification id 7, with the tool's label as title.
        worker.setNotificationId(7, R.string.navigation_label_corpsefinder);
        worker.stage();
        worker.setProgressState(1);
        // Turned back on, the service attaches a notification to each active worker.
        service.setNotificationsActive(false);
        service.setNotificationsActive(true);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification shown = notifications.getNotification(7);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.navigation_label_corpsefinder), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.in_queue), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Mode 1 shows as an indeterminate, ongoing notification.
        assertTrue(shown.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        worker.setProgressCount(2, 5);
        shown = notifications.getNotification(7);
        // A count of 2 of 5 turns it into a determinate bar with progress 2 and max 5.
        assertFalse(shown.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertEquals(2, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(5, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        worker.cancel();
        // Persistent notifications (the default) stay, no longer ongoing.
        shown = notifications.getNotification(7);
        assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);
        service.setNotificationsActive(false);
        // Turning notifications off removes the notification.
        assertNull(notifications.getNotification(7));
    }

    @Test
    public void jobsRunOnTheServiceAndPostOnFinish() {
        // The worker count is stored as a string preference; the value 3 must size the pool after
        // start-up.
        service.getSdmContext().getPreferences().edit().putString("advanced.workers.count", "3").commit();
        final ListWorker worker = (ListWorker) service.getWorker(ListWorker.class);
        final List<String> ran = new ArrayList<>();
        BaseJob scan = new BaseJob() {
            @Override
            public void execute() {
                ran.add("scan on main:" + (Looper.myLooper() == Looper.getMainLooper()));
                worker.runBuild();
            }

            @Override
            public void onFinish() {
                ran.add("finish on main:" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        // Each BaseJob gets its own TaskDispatcher as its queue.
        scan.queue = new TaskDispatcher();
        BaseJob cancelled = new BaseJob() {
            @Override
            public void execute() {
                ran.add("cancelled job ran");
            }

            @Override
            public void onFinish() {
                ran.add("cancelled job finished");
            }
        };
        cancelled.queue = new TaskDispatcher();
        // Both cancelled jobs are finished before being queued, so the service must skip them:
        // neither execute nor onFinish runs.
        cancelled.finish();
        SimpleJob cancelledSimple = new SimpleJob() {
            @Override
            public void execute() {
                ran.add("cancelled simple job ran");
            }
        };
        cancelledSimple.finish();
        worker.stage();
        service.execute(cancelled);
        service.execute(scan);
        service.execute(cancelledSimple);
        idle();

        // Only the scan ran, on a pool thread, and its onFinish was posted to the main thread.
        assertEquals(Arrays.asList("scan on main:false", "finish on main:true"), ran);
        // After the start-up jobs the pool has the configured worker count.
        assertEquals(3, service.getExecutor().getCorePoolSize());
        assertEquals(3, service.getExecutor().getMaximumPoolSize());
        assertEquals(Arrays.asList("a", "b"), worker.getResults());
        // getResults hands out a different list object than the internal results.
        assertNotSame(worker.results, worker.getResults());
        assertFalse(worker.isActive());
        // buildTime above zero shows that runBuild called build.
        assertTrue(worker.buildTime > 0);
    }

    /** A list worker as SDMService creates it: by its public (SDMContext) constructor. */
    public static class ListWorker extends AbstractListWorker<String> {
        /**
         * Set by onCancel, so tests can see that cancel reached the worker.
         */
        boolean cancelRequested;

        public ListWorker(SDMContext sdmContext) {
            super(sdmContext);
        }

        @Override
        protected void build() {
            results.add("a");
            results.add("b");
        }

        @Override
        public void onCancel() {
            cancelRequested = true;
        }
    }

    /**
     * Each callback becomes one string, such as progress 2/5, appended to events in call order.
     */
    static class Recorder implements ProgressListener {
        final List<String> events = new ArrayList<>();

        public void onStarted() {
            events.add("start");
        }

        public void onStop() {
            events.add("stop");
        }

        public void setContentText(String text) {
            events.add("text " + text);
        }

        public void onMessage(String message) {
            events.add("message " + message);
        }

        public void setProgress(int mode) {
            events.add("mode " + mode);
        }

        public void updateProgress(int current, int max) {
            events.add("progress " + current + "/" + max);
        }
    }

    private static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private static List<String> run(String command, SDMContext sdmContext) throws Exception {
        List<String> out = new ArrayList<>();
        // The paths go in as the environment variables BUSYBOX and SQLITE, so commands refer to
        // them as $BUSYBOX and $SQLITE.
        StaticShell shell = new StaticShellBuilder().addEnvironment("BUSYBOX", sdmContext.getBusyboxPath())
                .addEnvironment("SQLITE", sdmContext.getSqlitePath()).addCommand(command).setOutputLines(out).build();
        shell.execute();
        // A non-zero exit code fails the test; output lines are collected in out.
        assertEquals(0, shell.executor.exitCode);
        return out;
    }
}
