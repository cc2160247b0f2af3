// Stand-in for the support-v4 FragmentManager(Impl) under its ProGuard name.
package android.support.v4.app;

public class y extends FragmentManager {
    y(android.app.FragmentManager fm) {
        super(fm);
    }

    /** beginTransaction */
    public ai a() {
        ai transaction = new ai(fm.beginTransaction());
        transaction.manager = this;
        return transaction;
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
