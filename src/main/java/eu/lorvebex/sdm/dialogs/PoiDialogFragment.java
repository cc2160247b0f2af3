/*
 * Dialog with edit and remove buttons for one parcelled item. newInstance stores the item in the
 * arguments under poi and records the caller as target fragment. The button listeners later find
 * that target and call its PoiActionListener methods. The item is read back from the arguments
 * when the dialog is built, rather than kept in a field.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.sdclearmast.sm.R;

public class PoiDialogFragment extends android.support.v4.app.DialogFragment {
    public static PoiDialogFragment newInstance(Parcelable parcelable, Fragment callback) {
        PoiDialogFragment fragment = new PoiDialogFragment();
        fragment.setTargetFragment(callback, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("poi", parcelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void show(android.support.v4.app.FragmentActivity activity) {
        // Shows through the activity's fragment manager field, tagged with this class's simple
        // name.
        show(activity.mFragments, PoiDialogFragment.class.getSimpleName());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Parcelable poi = mArguments.getParcelable("poi");
        return new AlertDialog.Builder(mActivity).setPositiveButton(R.string.edit, new PoiEditClickListener(this, poi))
                .setNegativeButton(R.string.remove, new PoiRemoveClickListener(this, poi)).create();
    }

    @Override
    public final void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
    }
}
