// Stand-in for the support-v4 FragmentTransaction: a wrapper around android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    final android.app.FragmentTransaction ft;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        this.ft = ft;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        ft.add(fragment, tag);
        return this;
    }

    /** replace */
    public FragmentTransaction b(int containerViewId, Fragment fragment, String tag) {
        ft.replace(containerViewId, fragment, tag);
        return this;
    }

    /** addToBackStack(null) */
    public FragmentTransaction b() {
        ft.addToBackStack(null);
        return this;
    }

    /** commit */
    public int c() {
        return ft.commit();
    }

    /** commitAllowingStateLoss */
    public int d() {
        return ft.commitAllowingStateLoss();
    }
}
