/*
 * Reacts to package broadcasts by queueing a corpse check for a package that has gone. Updates,
 * flagged by the REPLACING extra, are ignored, as are packages listed in AppControlWorker's
 * objects. Otherwise it builds a CorpseFinderTask with a single check.packagename action and
 * starts SDMService as a wakeful service carrying that task list.
 */
package eu.lorvebex.sdm.corpsefinder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.WakefulBroadcastReceiver;

import eu.lorvebex.sdm.SDMService;
import eu.lorvebex.sdm.appcontrol.AppControlWorker;
import eu.lorvebex.sdm.scheduler.ActionTask;
import eu.lorvebex.sdm.tools.Logger;

import java.util.ArrayList;

public class UninstallWatcher extends WakefulBroadcastReceiver {
    /**
     * Passed to the service under the cancelID extra.
     */
    private final int cancelId = 5001;
    /**
     * Keeps a public no-argument constructor, which Android needs to instantiate a receiver
     * declared in the manifest.
     */
    public UninstallWatcher(){
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
        if (!replacing){
            Uri data = intent.getData();
            String packageName = null;
            if (data != null) {
                // For a URI such as package:com.example.app, the scheme-specific part is
                // com.example.app.
                packageName = data.getSchemeSpecificPart();
            }
            Logger.info("SDM:CFWatcher", packageName+" was uninstalled");
            if (packageName != null){
                if (!AppControlWorker.getObjects().contains(packageName)){
                    Logger.info("SDM:CFWatcher", "startCheck("+packageName+")");
                    Intent serviceIntent = new Intent(context, SDMService.class);
                    serviceIntent.putExtra("cancelID", cancelId);
                    ArrayList tasklist = new ArrayList();
                    CorpseFinderTask startChecks = new CorpseFinderTask();
                    ActionTask.Action check = new ActionTask.Action("corpsefinder.check.packagename");
                    check.extras.putString("packagename", packageName);
                    startChecks.actions.add(check);
                    // The result of build is what the service receives in the service.tasklist
                    // parcelable list.
                    tasklist.add(startChecks.build());
                    serviceIntent.putParcelableArrayListExtra("service.tasklist", tasklist);
                    // startWakefulService holds a wake lock until the service releases it with
                    // completeWakefulIntent.
                    startWakefulService(context, serviceIntent);
                } else {
                    Logger.info("SDM:CFWatcher", "Skipping check, SDMaid was open");
                }
            }
        } else {
            Logger.debug("SDM:CFWatcher", "Was just an update, not an uninstall.");
        }
    }
}
