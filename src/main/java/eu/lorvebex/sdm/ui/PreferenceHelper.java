/*
 * Wraps calls to non-public PreferenceManager members, which are looked up by name with exact
 * parameter types. Any reflective failure, including an exception thrown by the called method,
 * comes back as an unchecked RuntimeException that wraps the cause. The callers get typed results
 * through casts of the Object that invoke returns.
 */
package eu.lorvebex.sdm.ui;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.sdclearmast.sm.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reaches the PreferenceManager API that the SDK hides, by reflection.
 */
public final class PreferenceHelper {

    static PreferenceManager newPreferenceManager(Activity activity, int firstRequestCode) {
        try {
            // The constructor is looked up by its parameter types (Activity, int), so only an
            // exact signature match is found.
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, firstRequestCode);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inflates the settings XML into screen, or into a new screen when screen is null.
     */
    public static PreferenceScreen inflatePreferences(PreferenceManager manager, Activity activity, PreferenceScreen screen) {
        // The screen argument goes through unchanged, so null is passed on to the hidden method.
        return (PreferenceScreen) invoke(manager, "inflateFromResource", new Class[]{android.content.Context.class, int.class, PreferenceScreen.class},
                activity, R.xml.preferences, screen);
    }

    public static PreferenceScreen getPreferenceScreen(PreferenceManager manager) {
        return (PreferenceScreen) invoke(manager, "getPreferenceScreen", new Class[0]);
    }

    /**
     * Returns true when the manager's screen changed.
     */
    public static boolean setPreferences(PreferenceManager manager, PreferenceScreen screen) {
        // Method.invoke returns the primitive result boxed, and the cast unboxes it.
        return (Boolean) invoke(manager, "setPreferences", new Class[]{PreferenceScreen.class}, screen);
    }

    static void setOnPreferenceTreeClickListener(PreferenceManager manager, PreferenceManager.OnPreferenceTreeClickListener listener) {
        invoke(manager, "setOnPreferenceTreeClickListener", new Class[]{PreferenceManager.OnPreferenceTreeClickListener.class}, listener);
    }

    private static Object invoke(PreferenceManager manager, String name, Class[] types, Object... args) {
        try {
            // getDeclaredMethod sees only methods declared on PreferenceManager itself, not
            // inherited ones, and setAccessible allows calling non-public ones.
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(manager, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
