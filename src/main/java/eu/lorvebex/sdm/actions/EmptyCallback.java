/*
 * Checkbox confirmation callback whose confirm action does nothing; it only keeps a reference to
 * its fragment.
 */
package eu.lorvebex.sdm.actions;

import eu.lorvebex.sdm.dialogs.CheckboxCallback;

final class EmptyCallback implements CheckboxCallback {
    final OneClickFragment fragment;

    EmptyCallback(OneClickFragment r) {
        fragment = r;
    }

    @Override
    public final void onConfirm() {
    }
}
