/*
 * Tests the app's exchange with a local BaseRadioServer on port 3000: the briefing of the first
 * run, the hello of later runs, and the update and contingency notices these store in preferences.
 * It also covers the clutter report sent from the leftover finder. A fresh server starts before
 * each test and is stopped after it. startAndScan runs a leftover scan so that the service's first
 * job talks to the server, and restartAndScan resets the device first to act as a new app start.
 * Calls are filtered by this install's id, and stopping the server mid-test shows what the app
 * keeps when nothing answers.
 */
package eu.lorvebex.sdm.briefing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderFragment;
import eu.lorvebex.sdm.stub.BaseRadioServer;
import eu.lorvebex.sdm.tools.InstallationId;
import eu.lorvebex.sdm.tools.storage.ClutterReportDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app talking to its server (the stand-in BaseRadioServer on port 3000): the briefing and the
 * hourly hello of the service's first job, and the leftover finder's clutter report.
 */
public class ServerTest extends AppTest {
    /**
     * Some tests replace it after a stop, so the stop after each test applies to whichever
     * instance is current.
     */
    private BaseRadioServer server;

    @Before
    public void startServer() throws Exception {
        server = new BaseRadioServer(3000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the server got from this app (other test runs on this machine may talk to it too). */
    private static List<Map<String, Object>> mine(List<Map<String, Object>> calls) {
        // Each recorded call's uuid field must equal this install's id.
        String uuid = InstallationId.getId(RuntimeEnvironment.getApplication());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> call : calls) if (uuid.equals(call.get("uuid"))) out.add(call);
        return out;
    }

    private static SharedPreferences prefs() {
        return SDMContext.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
    }

    /** Starts the app and runs the service's first job, a scan of the leftover finder. */
    private void startAndScan() {
        // The scan makes the service run its first job; idle runs before the caller checks the
        // server.
        start();
        openTool(R.string.navigation_label_corpsefinder);
        activity.findViewById(R.id.tv_init_layout_go).performClick();
        idle();
    }

    /** The app started again: a new service, whose first job runs the coms again. */
    private void restartAndScan() throws Exception {
        // Resets the device so that the next start creates a new service; the preferences checked
        // afterwards carry over.
        setUpDevice();
        startAndScan();
    }

    @Test
    public void firstStartBriefsTheServerAndTheNextStartsHelloSetsTheUpdateNotice() throws Exception {
        // The server's answers offer version code 2, named 2.0, with a download location, and
        // decline debug reports.
        server.latestVersionCode = 2;
        server.latestVersionName = "2.0";
        server.updateLocation = "http://baseradio.example:3000/sdm-2.apk";
        server.wantDebugReports = false;
        startAndScan();
        List<Map<String, Object>> briefings = mine(server.briefings);
        assertEquals(1, briefings.size());
        // Numbers arrive as Long, hence 1L and the cast of SDK_INT.
        assertEquals(1L, briefings.get(0).get("sdmCode"));
        assertEquals((long) Build.VERSION.SDK_INT, briefings.get(0).get("sdkCode"));
        assertEquals("unknown", briefings.get(0).get("origin"));
        assertEquals(false, briefings.get(0).get("isPro"));
        // The first run sends only a briefing, no hello; the answer about debug reports turns
        // acra.enable off and acra.restricted on.
        assertTrue(mine(server.hellos).isEmpty());
        assertFalse(prefs().getBoolean("acra.enable", true));
        assertTrue(prefs().getBoolean("acra.restricted", false));

        // On the second start the briefing is not repeated, and the hello's answer stores the
        // update notice and turns debug reports fully on.
        server.wantDebugReports = true;
        restartAndScan();
        assertEquals(1, mine(server.briefings).size());
        assertEquals(1, mine(server.hellos).size());
        assertTrue(prefs().getBoolean("server.opdetails.update", false));
        assertEquals("2.0", prefs().getString("server.opdetails.updatename", null));
        assertEquals(server.updateLocation, prefs().getString("server.opdetails.updatelocation", null));
        assertTrue(prefs().getBoolean("acra.enable", false));
        assertFalse(prefs().getBoolean("acra.restricted", true));

        // The next start tells of the update, and OK opens its location.
        setUpDevice();
        start();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The notice text is the update_available string filled with the stored version name.
        assertTrue(texts(notice.getWindow().getDecorView()).contains(activity.getString(R.string.update_available, "2.0")));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.updateLocation, open.getDataString());
    }

    @Test
    public void aBriefingIsSentAgainUntilTheServerAnswersAndClearsAnOldUpdateNotice() throws Exception {
        server.stop();
        startAndScan();
        // With nothing answering, nothing is written: no briefing record, no debug-report setting
        // and no hello time.
        assertFalse(prefs().contains("last_briefing") || prefs().contains("acra.enable") || prefs().contains("baseradio.lasthello"));

        server = new BaseRadioServer(3000);
        // A stale update notice and acra.userchoice set to false are stored before the app starts
        // again against a running server.
        prefs().edit().putBoolean("server.opdetails.update", true).putBoolean("acra.userchoice", false).commit();
        restartAndScan();
        // No briefing had succeeded, so one is sent now and the hello waits; afterwards the old
        // notice is cleared and both debug-report flags are false.
        assertEquals(1, mine(server.briefings).size());
        assertTrue(mine(server.hellos).isEmpty());
        assertFalse(prefs().getBoolean("server.opdetails.update", true));
        // The stored briefing record holds this install's id.
        assertTrue(prefs().getString("last_briefing", "").contains(InstallationId.getId(RuntimeEnvironment.getApplication())));
        assertFalse(prefs().getBoolean("acra.enable", true) || prefs().getBoolean("acra.restricted", true));
    }

    @Test
    public void helloComesAtMostHourlyAndOnlyItsAnswerChangesTheNotice() throws Exception {
        startAndScan();
        // Seeds an update notice after a successful first run; the next start, with the server
        // down, must leave it unchanged.
        prefs().edit().putBoolean("server.opdetails.update", true).putString("server.opdetails.updatename", "2.0")
                .putString("server.opdetails.updatelocation", "http://baseradio.example:3000/sdm-2.apk").commit();
        // The first server's briefings are copied into the new one, so mine() still counts one
        // briefing across both instances.
        BaseRadioServer before = server;
        server.stop();
        restartAndScan();
        // Without an answer no hello time is stored, so the hello is tried again at the next
        // start.
        assertFalse(prefs().contains("baseradio.lasthello"));
        assertTrue(prefs().getBoolean("server.opdetails.update", false));

        server = new BaseRadioServer(3000);
        server.briefings.addAll(before.briefings);
        // Version code 1 offers nothing newer, so the answer clears the notice with its name and
        // location and stores the contingency message and URL.
        server.latestVersionCode = 1;
        server.contingencyMessage = "Service moved";
        server.contingencyUrl = "http://baseradio.example:3000/moved";
        restartAndScan();
        assertEquals(1, mine(server.hellos).size());
        assertFalse(prefs().getBoolean("server.opdetails.update", true));
        assertFalse(prefs().contains("server.opdetails.updatename") || prefs().contains("server.opdetails.updatelocation"));
        assertEquals("Service moved", prefs().getString("contingency.message", null));
        assertEquals(server.contingencyUrl, prefs().getString("contingency.url", null));

        // A third start right after sends neither a new hello nor a new briefing.
        restartAndScan();
        assertEquals(1, mine(server.hellos).size());
        assertEquals(1, mine(server.briefings).size());
    }

    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Version code 7 comes back in the report as suspectVersionCode.
        info.versionCode = 7;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Scans a tree with the leftovers of a removed package and opens the report dialog on them. */
    private ClutterReportDialog openReport() throws Exception {
        // Only com.example.kept is installed, so the gone package's folder is the single result,
        // at position 0.
        install("com.example.kept", "Kept App");
        file("Android/data/com.example.gone/files/gone.txt", 200);
        startAndScan();
        CorpseFinderFragment fragment = (CorpseFinderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(1, fragment.adapter.getCount());
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, 0, 0);
        // Reads the private mode field of the support ActionMode by reflection and casts it to the
        // platform ActionMode, whose menu holds the report item.
        Field mode = android.support.v7.view.ActionMode.class.getDeclaredField("mode");
        mode.setAccessible(true);
        fragment.onActionItemClicked(fragment.actionMode, ((android.view.ActionMode) mode.get(fragment.actionMode)).getMenu().findItem(R.id.cab_report));
        idle();
        // The dialog fragment is found by its class name used as tag.
        return (ClutterReportDialog) activity.getSupportFragmentManager().findFragmentByTag(ClutterReportDialog.class.getName());
    }

    private static EditText comment(ClutterReportDialog report) {
        return (EditText) report.getDialog().findViewById(R.id.et_comment);
    }

    /** Picks the suspect with that label in the dialog's spinner. */
    private void choose(ClutterReportDialog report, String label) {
        Spinner spinner = (Spinner) report.getDialog().findViewById(R.id.sp_suspect);
        for (int i = 0; i < spinner.getCount(); i++) {
            // If several items match, the last of them stays selected.
            if (label.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        idle();
    }

    private static boolean sendable(ClutterReportDialog report) {
        // Sending is possible exactly when the positive button is enabled.
        return ((AlertDialog) report.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled();
    }

    @Test
    public void aReportFromTheLeftoverFinderReachesTheServer() throws Exception {
        // The stored email comes back as the report's email field.
        prefs().edit().putString("acra.user.email", "me@example.org").commit();
        ClutterReportDialog report = openReport();
        comment(report).setText("Left by the gone app");
        ((CheckBox) report.getDialog().findViewById(R.id.cb_keeper)).setChecked(true);
        choose(report, "Kept App");
        ((AlertDialog) report.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Polls every 100 ms, up to 300 times or 30 seconds, because the server may record the
        // report after idle has returned.
        for (int i = 0; i < 300 && mine(server.reports).isEmpty(); i++) Thread.sleep(100);
        Map<String, Object> got = mine(server.reports).get(0);
        assertEquals(new File(STORAGE, "Android/data/com.example.gone").getAbsolutePath(), got.get("clutterPath"));
        assertEquals("PUBLIC_DATA_REBELL", got.get("markerType"));
        assertEquals("com.example.kept", got.get("suspectPkg"));
        assertEquals("Kept App", got.get("suspectName"));
        assertEquals(7L, got.get("suspectVersionCode"));
        assertEquals("Left by the gone app", got.get("comment"));
        assertEquals("me@example.org", got.get("email"));
        assertEquals(true, got.get("isKeeper"));
        // Both flags arrive true after the keeper box was ticked.
        assertEquals(true, got.get("isFalsePositive"));
        assertEquals(1L, got.get("sdmCode"));
    }

    @Test
    public void sendNeedsASuspectOrAnEmailWithALongComment() throws Exception {
        ClutterReportDialog report = openReport();
        // Without an email, a comment alone does not allow sending; a named suspect does, and
        // choosing the unknown entry blocks it again.
        assertFalse(sendable(report));
        comment(report).setText("Left by the gone app");
        assertFalse(sendable(report));
        choose(report, "Kept App");
        assertTrue(sendable(report));
        choose(report, activity.getString(R.string.unknown));
        assertFalse(sendable(report));
        report.getDialog().dismiss();
        idle();

        prefs().edit().putString("acra.user.email", "me@example.org").commit();
        // A second dialog built directly with newInstance for an arbitrary path.
        report = ClutterReportDialog.newInstance("/some/path", true);
        report.show(activity.getSupportFragmentManager(), "again");
        idle();
        assertFalse(sendable(report));
        // With an email set, this 20-character comment allows sending and the 9-character "too
        // short" does not, so the required length lies between the two.
        comment(report).setText("Left by the gone app");
        assertTrue(sendable(report));
        comment(report).setText("too short");
        assertFalse(sendable(report));
        // No report reached the server, since neither dialog was sent.
        assertTrue(mine(server.reports).isEmpty());
    }
}
