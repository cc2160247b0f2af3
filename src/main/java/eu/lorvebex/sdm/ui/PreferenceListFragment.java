/*
 * Hosts a preference screen inside a support Fragment: it makes its own PreferenceManager through
 * PreferenceHelper and binds that manager's screen to a plain ListView. Binding needs both the
 * list and the preferences. onActivityCreated sets initDone and posts message 1 only if
 * havePreferences is already true. handleMessage then binds the screen to the list on the main
 * looper. The fragment registers itself as tree-click listener and handles no clicks itself.
 */
package eu.lorvebex.sdm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Support-fragment version of the framework PreferenceFragment: shows the screen of its
 * preferenceManager in a list. The subclass loads the preferences; message 1 on handler binds
 * them to the list once both are ready.
 */
public abstract class PreferenceListFragment extends Fragment implements Handler.Callback,
        PreferenceManager.OnPreferenceTreeClickListener {
    /**
     * Created in onCreate; findPreference and the bind both go through it, so neither works before
     * onCreate.
     */
    public PreferenceManager preferenceManager;
    /**
     * Bound to the main looper with this fragment as callback, so message 1 runs handleMessage on
     * the UI thread whichever thread posts it.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Not set here; onActivityCreated posts the bind only when this is already true.
     */
    public boolean havePreferences;
    /**
     * Set in onActivityCreated, which runs after onCreateView has made the list.
     */
    public boolean initDone;
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.preferenceManager = PreferenceHelper.newPreferenceManager(this.mActivity, 100);
        PreferenceHelper.setOnPreferenceTreeClickListener(this.preferenceManager, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.list = new ListView(this.mActivity);
        // Gives the list the standard list id, so lookups by android.R.id.list find it.
        this.list.setId(android.R.id.list);
        return this.list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initDone = true;
        // The hasMessages check keeps a second bind from being queued while one is still pending.
        if (this.havePreferences && !this.handler.hasMessages(1)) {
            this.handler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // Needs onCreateView to have run, or list is still null.
            PreferenceHelper.getPreferenceScreen(this.preferenceManager).bind(this.list);
            return true;
        }
        return false;
    }

    public Preference findPreference(CharSequence key) {
        return this.preferenceManager.findPreference(key);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Reports every click as unhandled; a subclass overrides this to handle one.
        return false;
    }
}
