/*
 * Click handler that shows a long toast explaining the external SD card restriction, using the
 * stored activity as the toast's context.
 */
package eu.lorvebex.sdm.overview;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import com.sdclearmast.sm.R;

final class ToastClickListener implements View.OnClickListener {
    final DialogLinkFormatter formatter;
    final ActionBarActivity activity;

    ToastClickListener(DialogLinkFormatter formatter, ActionBarActivity activity) {
        this.formatter = formatter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(this.activity, R.string.external_sdcard_restriction_explanation, Toast.LENGTH_LONG).show();
    }
}
