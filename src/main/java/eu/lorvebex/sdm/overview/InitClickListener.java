/*
 * Click handler for the start button that submits a fresh scan job to the fragment on every click.
 */
package eu.lorvebex.sdm.overview;

import android.view.View;

final class InitClickListener implements View.OnClickListener{
    final OverviewFragment fragment;

    InitClickListener(OverviewFragment f){
        this.fragment = f;
    }
    @Override
    public void onClick(View view) {
        fragment.submitJob(new ScanTask(fragment));
    }
}
