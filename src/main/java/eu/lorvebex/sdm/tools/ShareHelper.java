/*
 * Joins the items into one text, writing each item's toString followed by a newline, and offers
 * that text through a chooser titled with the subject.
 */
package eu.lorvebex.sdm.tools;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Shares a subject and a list of lines as plain text.
 */
public final class ShareHelper {
    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public final void share(String subject, List items) {
        StringBuilder text = new StringBuilder();
        // Example: items a and b give a, newline, b, newline, and an empty list gives empty text.
        for (Object item : items) text.append(item).append("\n");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
