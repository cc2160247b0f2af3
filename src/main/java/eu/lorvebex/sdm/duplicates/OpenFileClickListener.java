/*
 * Opens the clone's file in another app through a view intent when the row's preview area is
 * tapped.
 */
package eu.lorvebex.sdm.duplicates;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sdclearmast.sm.R;

import java.io.File;
import java.net.URLConnection;

final class OpenFileClickListener implements View.OnClickListener
{
    final DuplicatesAdapter adapter;
    final Clone clone;
    final ViewGroup parent;

    OpenFileClickListener(DuplicatesAdapter adapter, Clone clone, ViewGroup parent)
    {
        this.adapter = adapter;
        this.clone = clone;
        this.parent = parent;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String path = this.clone.file.getAbsolutePath();
            // The MIME type is guessed from the file name alone and may be null. Any failure, such
            // as no app handling the intent, is printed and reported with a toast instead of
            // propagating.
            String mime = URLConnection.guessContentTypeFromName(path);
            intent.setDataAndType(Uri.fromFile(new File(path)), mime);
            this.parent.getContext().startActivity(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this.parent.getContext(), this.parent.getContext().getString(R.string.sdmexplorer_no_app_found), Toast.LENGTH_SHORT).show();
        }
    }
}
