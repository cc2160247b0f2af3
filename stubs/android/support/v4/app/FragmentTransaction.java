// Stand-in for the support-v4 FragmentTransaction: a wrapper around android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    final android.app.FragmentTransaction ft;
    /** The manager that began it: add and replace hand it to the fragment at once, as support-v4 does. */
    FragmentManager manager;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        this.ft = ft;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        ft.add(fragment, tag);
        return this;
    }

    /** disallowAddToBackStack */
    public FragmentTransaction a() {
        ft.disallowAddToBackStack();
        return this;
    }

    /** add */
    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        ft.add(containerViewId, fragment, tag);
        fragment.mFragmentManager = manager;
        return this;
    }

    /** hide */
    public FragmentTransaction c(Fragment fragment) {
        ft.hide(fragment);
        return this;
    }

    /** show */
    public FragmentTransaction d(Fragment fragment) {
        ft.show(fragment);
        return this;
    }

    /** replace */
    public FragmentTransaction b(int containerViewId, Fragment fragment, String tag) {
        ft.replace(containerViewId, fragment, tag);
        fragment.mFragmentManager = manager;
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
