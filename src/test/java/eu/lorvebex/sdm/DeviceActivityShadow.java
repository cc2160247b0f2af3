/*
 * Makes startActivityIfNeeded on an Activity forward the same intent and request code to the real
 * activity's startActivityForResult, so the started intent is recorded as a start.
 */
package eu.lorvebex.sdm;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** Robolectric drops startActivityIfNeeded; here it starts the activity as a device does. */
@Implements(Activity.class)
public class DeviceActivityShadow extends ShadowActivity {
    @RealObject
    Activity real;

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
        real.startActivityForResult(intent, requestCode);
        // Always reports that the activity was started.
        return true;
    }
}
