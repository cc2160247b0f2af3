/*
 * Copies a string to the system clipboard as plain text, using the same string both as the clip's
 * label and as its content.
 */
package eu.lorvebex.sdm.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardHelper {

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // This replaces whatever clip was there before.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
