/*
 * Plays the wiggle animation on the home view of the fragment's activity, if that view exists.
 */
package eu.lorvebex.sdm.actions;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sdclearmast.sm.R;

final class WiggleAnimationRunnable implements Runnable {
    final OneClickFragment fragment;

    WiggleAnimationRunnable(OneClickFragment r) {
        fragment = r;
    }

    @Override
    public final void run() {
        // Skips the animation when the fragment has no activity or is not resumed, so no view
        // lookup happens on a detached or hidden screen.
        if (fragment.mActivity == null || !fragment.mResumed) return;
        Animation a = AnimationUtils.loadAnimation(fragment.mActivity, R.anim.circle_wiggle);
        View m = fragment.mActivity.findViewById(android.R.id.home);
        if (m != null) {
            m.startAnimation(a);
        }
    }
}
