/*
 * No-button listener for FollowUsDialog. It shows a short toast of the resource text followed by a
 * smiley, using the fragment's activity as context, so the fragment must still be attached.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;
import android.widget.Toast;

import com.sdclearmast.sm.R;

final class FollowUsNoThanksListener implements DialogInterface.OnClickListener {
    final FollowUsDialog fragment;

    FollowUsNoThanksListener(final FollowUsDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.no_thats_okay_too) + " :-)", Toast.LENGTH_SHORT).show();
    }

}
