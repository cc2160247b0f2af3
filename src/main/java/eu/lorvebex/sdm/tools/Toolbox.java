package eu.lorvebex.sdm.tools;

import android.app.Activity;
import android.view.WindowManager;

public final class Toolbox {

    /**
     * Window setup shared by all activities, done before setContentView: the content shrinks to
     * make room for the keyboard, so the search and filter fields above the lists stay usable.
     */
    public static void prepareActivity(Activity activity) {
        // This replaces the whole soft input mode, including any state flags set in the manifest.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
