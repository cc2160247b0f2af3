/*
 * Handles a tap on a one-click line. Without a license, app cleaner and duplicates lines open the
 * upgrade dialog. Locked lines get a shake animation. Otherwise the line's task starts, with
 * confirmation asked only when the line is idle and its worker is not running.
 */
package eu.lorvebex.sdm.actions;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.dialogs.ProUpgradeDialog;
import eu.lorvebex.sdm.tools.SimpleJob;

final class ItemClickListener implements View.OnClickListener {
    final OneClickFragment fragment;
    final OneClickLine item;

    ItemClickListener(OneClickFragment r, OneClickLine l) {
        fragment = r;
        item = l;
    }

    @Override
    public final void onClick(View v) {
        OneClickFragment t = fragment;
        OneClickLine l = item;
        // The upgrade path returns without refreshing the go button, because that refresh sits
        // only in the else branch.
        if (!SDMContext.getInstance(t.mActivity).isLicensed(false) && (l instanceof AppCleanerLine || l instanceof DuplicatesLine)) {
            ProUpgradeDialog dialog = ProUpgradeDialog.newInstance();
            dialog.showDialog(t.mActivity);
        } else {
            if (!l.isLocked()) {
                // An idle line with no running worker goes through the fragment's confirmation
                // step. In any other unlocked state, the line's job is started directly without
                // asking.
                if (l.isIdle() && !l.isWorkerRunning()) {
                    t.confirmAndRun(new SingleActionTask(t, t.binder, l));
                } else {
                    SimpleJob j = l.startTask();
                    if (j != null) t.binder.service.execute(j);
                }
            } else {
                l.startAnimation(AnimationUtils.loadAnimation(t.mActivity, R.anim.shake_denied));
            }
            t.updateGoButton();
        }
    }
}
