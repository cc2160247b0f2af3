/*
 * Background task that reports device and app details to a remote endpoint and, when nothing has
 * changed, polls at most hourly for update and contingency information. It builds a Briefing from
 * the installation ID, Build fields and SDMContext state. It sends the briefing only if
 * BriefingSender reports a change, then applies the reply's options to the crash-report
 * preferences. Otherwise it sends an UpdateCheck and copies its reply into shared preferences: the
 * crash-report switches, the server.opdetails update keys, and the contingency message and URL.
 * All results leave through preferences; run returns nothing.
 */
package eu.lorvebex.sdm;

import android.content.SharedPreferences;
import android.os.Build;

import eu.lorvebex.sdm.briefing.Briefing;
import eu.lorvebex.sdm.briefing.BriefingSender;
import eu.lorvebex.sdm.briefing.Report;
import eu.lorvebex.sdm.briefing.UpdateCheck;
import eu.lorvebex.sdm.tools.InstallationId;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.VmVersionDetector;

import java.util.Locale;

import org.json.JSONException;

final class ComsRunnable implements Runnable {
    final SDMService service;

    ComsRunnable(SDMService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Logger.info("SDM:Service", "Running coms");
        BriefingSender sender = new BriefingSender(service.getSdmContext());
        String installationId = InstallationId.getId(sender.context.context);
        Briefing briefing;
        // Without an installation ID no briefing is built, and the null check below then skips
        // both the briefing and the hourly hello.
        if (installationId == null) {
            briefing = null;
        } else {
            briefing = new Briefing("http://baseradio.example:3000/api/v1/baseradio/enlist");
            briefing.uuid = installationId;
            briefing.briefingVersion = 1;
            briefing.checksum = sender.getChecksum();
            String installerPackageName = sender.context.context.getPackageManager().getInstallerPackageName(sender.context.context.getPackageName());
            // getInstallerPackageName returns null when no installer is recorded for the package,
            // so origin falls back to unknown.
            briefing.origin = installerPackageName == null ? "unknown" : installerPackageName;
            briefing.sdmCode = sender.context.getVersionCode();
            briefing.unlockerCode = sender.context.getProVersionCode();
            briefing.sdkCode = Build.VERSION.SDK_INT;
            briefing.sdkName = Build.VERSION.RELEASE;
            briefing.device = Build.DEVICE;
            briefing.model = Build.MODEL;
            briefing.cpuType = Build.CPU_ABI;
            briefing.fingerprint = Build.FINGERPRINT;
            briefing.runtime = VmVersionDetector.getVmVersion();
            briefing.rooted = sender.context.isRooted();
            briefing.pro = sender.context.isLicensed(false);
            briefing.locale = Locale.getDefault().toString();
        }
        if (briefing != null) {
            if (sender.hasChanged(briefing)) {
                // The update-available flag is cleared before sending; only a later hello that
                // reports an update sets it again.
                service.getSdmContext().getPreferences().edit().putBoolean("server.opdetails.update", false).apply();
                Logger.info("SDM:Service", "Sending briefing");
                BriefingSender.send((Report) briefing);
                // A null options leaves last_briefing and the crash-report settings as they were.
                if (briefing.options != null) {
                    try {
                        // commit writes synchronously on this background thread; a JSON
                        // serialisation failure only prints the trace, and the crash-report update
                        // below still runs.
                        sender.context.getPreferences().edit().putString("last_briefing", briefing.toJson().toString()).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor ed = service.getSdmContext().getPreferences().edit();
                    // acra.userchoice defaults to true, so with no stored choice a server that
                    // allows reports turns them on.
                    boolean userEnabled = service.getSdmContext().getPreferences().getBoolean("acra.userchoice", true);
                    if (briefing.options.wantDebugReports) {
                        ed.putBoolean("acra.enable", userEnabled);
                        ed.putBoolean("acra.restricted", false);
                    } else {/* Disabled remotely, the stored user choice stays untouched*/
                        ed.putBoolean("acra.enable", false);
                        ed.putBoolean("acra.restricted", true);
                    }
                    ed.apply();
                }
            } else {/* No changes, lets check for updates */
                // A default of 0 makes the first check always due, since the current time minus 0
                // exceeds one hour.
                long lastHello = sender.context.getPreferences().getLong("baseradio.lasthello", 0);
                // 1000 * 60 * 60 = 3,600,000 ms; a last hello 3,700,000 ms ago triggers a new one,
                // while one 3,500,000 ms ago does not.
                if (System.currentTimeMillis() - lastHello > 1000 * 60 * 60) {/* Hourly contact*/
                    String helloId = InstallationId.getId(sender.context.context);
                    UpdateCheck hello;
                    if (helloId == null) {
                        hello = null;
                    } else {
                        hello = new UpdateCheck("http://baseradio.example:3000/api/v1/baseradio/hello");
                        hello.uuid = helloId;
                    }
                    if (hello != null) {
                        Logger.info("SDM:Service", "hello");
                        BriefingSender.send(hello);
                        // The timestamp is stored only when the reply carries info, so a hello
                        // without info is retried on the next run instead of waiting an hour.
                        if (hello.info != null) {
                            sender.context.getPreferences().edit().putLong("baseradio.lasthello", System.currentTimeMillis()).commit();
                            SharedPreferences.Editor ed = service.getSdmContext().getPreferences().edit();
                            boolean userEnabled = service.getSdmContext().getPreferences().getBoolean("acra.userchoice", true);
                            if (hello.info.wantDebugReports) { /* Crash reports allowed, respect user choice */
                                ed.putBoolean("acra.enable", userEnabled);
                                ed.putBoolean("acra.restricted", false);
                            } else {/* Disabled remotely, the stored user choice stays untouched*/
                                ed.putBoolean("acra.enable", false);
                                ed.putBoolean("acra.restricted", true);
                            }
                            ed.apply();
                            // The update location and version name are stored alongside the flag,
                            // so code reading server.opdetails.update finds matching details.
                            if (hello.info.updateAvailable) {
                                Logger.info("SDM:Service", "An update is available");
                                SharedPreferences.Editor preferencesEditor = service.getSdmContext().getPreferences().edit();
                                preferencesEditor.putBoolean("server.opdetails.update", true);
                                preferencesEditor.putString("server.opdetails.updatelocation", hello.info.updateLocation);
                                preferencesEditor.putString("server.opdetails.updatename", hello.info.latestVersion);
                                preferencesEditor.apply();
                            } else {
                                // No update: the flag is cleared and both detail keys are removed.
                                SharedPreferences.Editor preferencesEditor = service.getSdmContext().getPreferences().edit();
                                preferencesEditor.putBoolean("server.opdetails.update", false);
                                preferencesEditor.remove("server.opdetails.updatelocation").apply();
                                preferencesEditor.remove("server.opdetails.updatename");
                                preferencesEditor.apply();
                            }
                            // The URL is stored only together with a message; an existing
                            // contingency entry is never cleared here when the reply has none.
                            if (hello.info.contingencyMessage != null) {
                                service.getSdmContext().getPreferences().edit().putString("contingency.message", hello.info.contingencyMessage).apply();
                                if (hello.info.contingencyUrl != null) {
                                    service.getSdmContext().getPreferences().edit().putString("contingency.url", hello.info.contingencyUrl).apply();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
