/*
 * Base dialog fragment that adds its own show transaction, with an optional state-loss-tolerant
 * commit, and a dismiss that swallows IllegalStateException. A failed dismiss is recorded in
 * showPending, and onStart dismisses again while that flag is set. The show override always uses
 * the strict commit.
 */
package eu.lorvebex.sdm.dialogs;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public abstract class SafeDialogFragment extends DialogFragment {
    /**
     * Set only by a dismiss that threw. It is never cleared, so every later onStart dismisses
     * again.
     */
    private boolean showPending = false;

    public final int commitShow(FragmentTransaction ft, String tag, boolean allowStateLoss) {
        ft.add(this, tag);

        if (allowStateLoss)
            return ft.commitAllowingStateLoss();
        else
            return ft.commit();
    }

    // a dismiss that fails here is retried in onStart
    @Override
    public void dismiss() {
        if (getDialog() != null && getDialog().isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalStateException ex) {
                showPending = true;
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        commitShow(ft, tag, false);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && mRetainInstance) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (showPending) {
            super.dismiss();
        }
    }
}
