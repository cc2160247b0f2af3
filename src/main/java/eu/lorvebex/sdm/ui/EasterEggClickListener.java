/*
 * Counts taps on the list fragment's working layout and reacts at fixed counts: the sixth tap
 * plays an animation on that layout, the twenty-sixth shows a toast, and the fifty-first opens a
 * web address in a viewing activity.
 */
package eu.lorvebex.sdm.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.sdclearmast.sm.R;

final class EasterEggClickListener implements View.OnClickListener {
    final BaseListFragment owner;

    EasterEggClickListener(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.easterEggCount == 5) {
            Animation earth = AnimationUtils.loadAnimation(owner.context, R.anim.easter_egg);
            owner.workingLayout.startAnimation(earth);
        }

        if (owner.easterEggCount == 25) {
            Toast.makeText(owner.context, "Don't touch the maid!", Toast.LENGTH_SHORT).show();
        }

        if (owner.easterEggCount == 50) {
            Intent easterEgg = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/coffee.gif"));
            owner.startActivity(easterEgg);
        }

        // The increment comes after the checks, so a count of n matches on tap n+1;
        // onWorkingStateChanged resets the counter when loading ends.
        owner.easterEggCount++;
    }
}
