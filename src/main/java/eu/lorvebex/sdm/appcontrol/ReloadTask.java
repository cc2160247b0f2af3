/*
 * Job that rebuilds the app list through the worker while keeping the scroll position. onStart
 * records the first visible position before the build, and execute calls runBuild. onFinish
 * restores that position and, when the system-packages preference is off, shows a toast saying
 * system apps are hidden.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.View;
import android.widget.Toast;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.BaseJob;

final class ReloadTask extends BaseJob {
    final AppControlFragment fragment;
    private int firstVisiblePosition;
    private int offset;

    ReloadTask(AppControlFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte argument is not read; this constructor only delegates.
     */
    ReloadTask(AppControlFragment fragment, byte ignored) {
        this(fragment);
    }

    @Override
    public final void execute() {
        ((AppControlWorker) this.fragment.worker).runBuild();
    }

    @Override
    public final void onStart() {
        this.firstVisiblePosition = this.fragment.listView.getFirstVisiblePosition();
        View v = this.fragment.listView.getChildAt(0);
        // The top of the first child, or 0 when the list has no children yet.
        this.offset = v != null ? v.getTop() : 0;
    }

    @Override
    public final void onFinish() {
        this.fragment.restoreScrollPosition(this.firstVisiblePosition, 0);
        if (!((AppControlWorker) this.fragment.worker).preferences.getBoolean("appcontrol.getSystemPackages", false)) {
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.systemapps_hidden), Toast.LENGTH_SHORT).show();
        }
    }
}
