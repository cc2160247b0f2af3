// Stand-in for the support-v4 DialogFragment: a support Fragment (not android.app.DialogFragment,
// since the code passes dialogs where a support Fragment is expected) with the dialog plumbing.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment {
    public Dialog mDialog;
    private boolean showsDialog;
    private boolean viewDestroyed;

    public Dialog getDialog() {
        return mDialog;
    }

    public int getTheme() {
        // Always 0; support-v4 returns the theme set by setStyle.
        return 0;
    }

    /** The base creates a plain Dialog. */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        dismissInternal(false);
    }

    private void dismissInternal(boolean allowStateLoss) {
        viewDestroyed = true;
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction().remove(this);
        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Shown as a dialog unless it was added into a container.
        showsDialog = getId() == 0;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (showsDialog) {
            // Made here, so the view is inflated with the activity's inflater, not the dialog's as
            // in support-v4.
            mDialog = onCreateDialog(savedInstanceState);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dialog closed by itself (back, a button) removes its fragment too.
                    if (!viewDestroyed) {
                        dismissInternal(true);
                    }
                }
            });
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mDialog != null && getView() != null) {
            mDialog.setContentView(getView());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) {
            viewDestroyed = false;
            mDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialog != null) {
            viewDestroyed = true;
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
