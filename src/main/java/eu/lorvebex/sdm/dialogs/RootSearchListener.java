/*
 * Search-button listener for RootNotDetectedDialog. It starts a view intent for a web-search URL
 * made of the word root plus Build.MODEL, then finishes the host activity.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

final class RootSearchListener implements DialogInterface.OnClickListener {
    final RootNotDetectedDialog fragment;

    RootSearchListener(final RootNotDetectedDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.google.de/search?q=root+" + Build.MODEL));
        // The intent is started through the fragment, so the fragment must still be attached.
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }
}
