/*
 * Click handler that opens the first entry of an accent formatter's details as a URL in whichever
 * activity handles a view intent.
 */
package eu.lorvebex.sdm.overview;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

final class UrlClickListener implements View.OnClickListener {
    final AccentFormatter formatter;
    final ActionBarActivity activity;

    UrlClickListener(AccentFormatter formatter, ActionBarActivity activity) {
        this.formatter = formatter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty details list makes the click do nothing; only index 0 is used, and it is cast
        // to String before parsing.
        if (!this.formatter.details.isEmpty()) {
            String url = (String) this.formatter.details.get(0);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            this.activity.startActivity(intent);
        }
    }
}
