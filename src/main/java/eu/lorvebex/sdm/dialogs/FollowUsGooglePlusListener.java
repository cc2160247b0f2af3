package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the developer's Google+ page.
 */
final class FollowUsGooglePlusListener implements DialogInterface.OnClickListener {
    final FollowUsDialog fragment;

    FollowUsGooglePlusListener(final FollowUsDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Fragment.startActivity needs the dialog to still be attached to its activity.
        this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://plus.developer.example/")));
    }
}
