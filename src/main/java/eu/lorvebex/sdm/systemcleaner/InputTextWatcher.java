/*
 * Relays every text change in the label input back to InputDialogShowListener, which re-checks
 * whether saving is allowed.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.text.Editable;
import android.text.TextWatcher;

final class InputTextWatcher implements TextWatcher {
    final InputDialogShowListener owner;

    InputTextWatcher(InputDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on each edit, so deleting the last character disables the button at once.
        this.owner.updateButtonState();
    }
}
