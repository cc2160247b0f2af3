// Stand-in for the support-v4 FragmentManager: a wrapper around android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction beginTransaction() {
        FragmentTransaction transaction = new FragmentTransaction(fm.beginTransaction());
        transaction.manager = this;
        return transaction;
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) fm.findFragmentById(id);
    }

    public Fragment findFragmentByTag(String tag) {
        return (Fragment) fm.findFragmentByTag(tag);
    }

    public void popBackStack() {
        fm.popBackStack();
    }

    public int getBackStackEntryCount() {
        return fm.getBackStackEntryCount();
    }
}
