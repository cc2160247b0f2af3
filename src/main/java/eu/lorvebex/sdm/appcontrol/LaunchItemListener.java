/*
 * Starts the tapped entry's launch activity via PackageManager.getLaunchIntentForPackage; when a
 * package has no launch intent, the result is null and the tap does nothing.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.Intent;

final class LaunchItemListener implements ActionListener {
    final AppControlFragment fragment;

    LaunchItemListener(AppControlFragment appControlFragment) {
        this.fragment = appControlFragment;
    }

    @Override
    public final void onAction(AppControlObject appControlObject) {
        Intent launchIntent = this.fragment.activity.getPackageManager().getLaunchIntentForPackage(appControlObject.packageName);
        if (launchIntent != null) {
            this.fragment.startActivity(launchIntent);
        }
    }
}
