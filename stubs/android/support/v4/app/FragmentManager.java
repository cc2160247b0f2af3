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

    /** beginTransaction */
    public FragmentTransaction a() {
        return beginTransaction();
    }

    /** findFragmentById */
    public Fragment a(int id) {
        return (Fragment) fm.findFragmentById(id);
    }

    /** findFragmentByTag */
    public Fragment a(String tag) {
        return (Fragment) fm.findFragmentByTag(tag);
    }

    /** popBackStack */
    public void c() {
        fm.popBackStack();
    }

    /** getBackStackEntryCount */
    public int d() {
        return fm.getBackStackEntryCount();
    }
}
