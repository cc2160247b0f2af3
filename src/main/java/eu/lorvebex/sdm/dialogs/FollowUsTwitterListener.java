package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the developer's Twitter page.
 */
final class FollowUsTwitterListener implements DialogInterface.OnClickListener {
    final FollowUsDialog fragment;

    FollowUsTwitterListener(final FollowUsDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Fragment.startActivity needs the dialog to still be attached to its activity.
        this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.developer.example/")));
    }
}
