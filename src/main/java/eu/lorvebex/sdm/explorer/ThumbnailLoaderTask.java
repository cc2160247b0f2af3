/*
 * Builds an icon for one explorer row in the background from the apps that own the item, then puts
 * it in the row's image view. doInBackground turns each installed owner's and shared owner's
 * preview bitmap into a 1.5-second looping frame and adds help or ic_nav_corpsefinder frames from
 * the item's flags. onPostExecute applies the result only if the view holder still shows the same
 * position. onBitmapLoaded starts a fresh task, so the icon is rebuilt.
 */
package eu.lorvebex.sdm.explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.preview.PreviewListener;
import eu.lorvebex.sdm.preview.PreviewManager;
import eu.lorvebex.sdm.tools.ownerresearch.Owner;

import java.util.ArrayList;
import java.util.List;

public final class ThumbnailLoaderTask extends AsyncTask implements PreviewListener {

    /**
     * Row position captured when the task is created; it is compared with the holder's current
     * position before the result is used.
     */
    private final int position;
    private final ViewHolder fragment;
    private final ExplorerObject explorerObject;
    private final ImageView imageView;

    public ThumbnailLoaderTask(ExplorerObject explorerObject, int position, ViewHolder fragment, ImageView imageView) {
        this.position = position;
        this.fragment = fragment;
        this.explorerObject = explorerObject;
        this.imageView = imageView;
    }

    private Context getContext() {
        return this.fragment.itemView.getContext();
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        // A new instance is created because an AsyncTask can be executed only once.
        new ThumbnailLoaderTask(this.explorerObject, this.position, this.fragment, this.imageView).execute();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        PreviewManager previewManager = PreviewManager.getInstance(getContext());
        List<Drawable> owners = new ArrayList();

        for (Owner own : this.explorerObject.ownerInfo.owners) {
            if (own.isInstalled(getContext())) {
                // This task is passed as the listener with each preview request, and
                // onBitmapLoaded is its callback.
                final Bitmap b = previewManager.getPreview(previewManager.requestForPackage(own.packageName, this));
                final BitmapDrawable draw = new BitmapDrawable(getContext().getResources(), b);
                owners.add(draw);
            }
        }

        List<Drawable> otherowners = new ArrayList();

        for (Owner own : this.explorerObject.ownerInfo.sharedOwners) {
            if (own.isInstalled(getContext())) {
                final Bitmap b = previewManager.getPreview(previewManager.requestForPackage(own.packageName, this));
                final BitmapDrawable draw = new BitmapDrawable(getContext().getResources(), b);
                otherowners.add(draw);
            }
        }

        // The help icon joins the owners list, so its frame comes after the owner frames but
        // before the shared-owner frames.
        if (this.explorerObject.showHelp) {
            owners.add(getContext().getResources().getDrawable(R.drawable.ic_help));
        }

        final AnimationDrawable anim = new AnimationDrawable();
        anim.setOneShot(false);
        for (Drawable d : owners) {
            anim.addFrame(d, 1500);
        }
        for (Drawable d : otherowners) {
            anim.addFrame(d, 1500);
        }
        // The last frame is ic_nav_corpsefinder when no owner is installed and the item has owners
        // or skip is set. Otherwise it is ic_help when the item has no owners and skip is unset.
        if (!this.explorerObject.ownerInfo.hasInstalledOwner(SDMContext.getInstance(getContext())) && (!this.explorerObject.ownerInfo.owners.isEmpty() || this.explorerObject.skip)) {
            anim.addFrame(getContext().getResources().getDrawable(R.drawable.ic_nav_corpsefinder), 1500);
        } else if (this.explorerObject.ownerInfo.owners.isEmpty() && !this.explorerObject.skip) {
            anim.addFrame(getContext().getResources().getDrawable(R.drawable.ic_help), 1500);
        }

        return anim;
    }

    @Override
    protected final void onPostExecute(Object result) {
        AnimationDrawable animationDrawable = (AnimationDrawable) result;

        // Only apply the result if the holder still shows the same item
        if (this.fragment.position == this.position) {
            imageView.setVisibility(View.VISIBLE);
            // A single frame is set as a still drawable. With zero frames, the else branch sets
            // and starts an empty animation.
            if (animationDrawable.getNumberOfFrames() == 1) {
                imageView.setImageDrawable(animationDrawable.getFrame(0));
            } else {
                imageView.setImageDrawable(animationDrawable);
                animationDrawable.start();
            }
        }
    }
}
