/*
 * Long-press handler that copies the file's absolute path to the clipboard through ClipboardHelper
 * and shows the same path in a short toast.
 */
package eu.lorvebex.sdm.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Toast;

import eu.lorvebex.sdm.tools.ClipboardHelper;

import java.io.File;

final class FileLongClickListener implements View.OnLongClickListener {
    final BrowserBar bar;
    final File file;

    FileLongClickListener(BrowserBar bar, File file) {
        this.bar = bar;
        this.file = file;
    }

    @SuppressLint("NewApi")
	@Override 
    public final boolean onLongClick(View v) {
		ClipboardHelper.copyToClipboard(
				bar.getContext(), this.file.getAbsolutePath());
		Toast.makeText(this.bar.getContext(), this.file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        // Returning true marks the long press as handled, so no ordinary click follows it.
        return true;
    }
}
