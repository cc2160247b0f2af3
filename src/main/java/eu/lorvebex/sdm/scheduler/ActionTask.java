/*
 * Holds a worker class name and an ordered list of named actions, each carrying an extras Bundle,
 * and converts the whole task to and from a Bundle. build() writes the keys "workerClass",
 * "actions", "name" and "extras", and the Bundle constructor reads back exactly those keys, so the
 * two must change together.
 */
package eu.lorvebex.sdm.scheduler;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A worker class and the actions it is to run in order; travels to the service as a Bundle.
 */
public class ActionTask {
    public final String workerClass;
    public final List<Action> actions = new ArrayList<>();

    public ActionTask(Class workerClass) {
        // Only the class name is kept, since a String can be put in a Bundle.
        this.workerClass = workerClass.getName();
    }

    public ActionTask(Bundle bundle) {
        this.workerClass = bundle.getString("workerClass");
        // This expects a list written by build(); action order is kept as stored.
        ArrayList<Bundle> actionBundles = bundle.getParcelableArrayList("actions");
        for (Bundle actionBundle : actionBundles) {
            Action action = new Action(actionBundle.getString("name"));
            // The extras field is final, so the stored extras are copied into the Bundle the new
            // Action already owns.
            action.extras.putAll(actionBundle.getBundle("extras"));
            actions.add(action);
        }
    }

    public Bundle build() {
        ArrayList<Bundle> actionBundles = new ArrayList<>();
        for (Action action : actions) {
            Bundle actionBundle = new Bundle();
            actionBundle.putString("name", action.name);
            actionBundle.putBundle("extras", action.extras);
            actionBundles.add(actionBundle);
        }
        Bundle bundle = new Bundle();
        bundle.putString("workerClass", workerClass);
        bundle.putParcelableArrayList("actions", actionBundles);
        return bundle;
    }

    /**
     * One named step, e.g. "corpsefinder.scan", with optional extras.
     */
    public static class Action {
        public final String name;
        public final Bundle extras = new Bundle();

        public Action(String name) {
            this.name = name;
        }
    }
}
