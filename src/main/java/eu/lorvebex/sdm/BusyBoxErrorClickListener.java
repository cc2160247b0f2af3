/*
 * Click handler that forwards every click to the owning BusyBoxErrorActivity's onActionClicked,
 * whichever view was clicked.
 */
package eu.lorvebex.sdm;

import android.view.View;

final class BusyBoxErrorClickListener implements View.OnClickListener {
    final BusyBoxErrorActivity activity;

    BusyBoxErrorClickListener(BusyBoxErrorActivity busyBoxErrorActivity) {
        activity = busyBoxErrorActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.onActionClicked();
    }
}
