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
        // Unlike support-v4, this leaves mFragmentManager unset until onAttach.
        ft.add(fragment, tag);
        return this;
    }

    public FragmentTransaction disallowAddToBackStack() {
        ft.disallowAddToBackStack();
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ft.add(containerViewId, fragment, tag);
        fragment.mFragmentManager = manager;
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ft.hide(fragment);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ft.show(fragment);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        ft.replace(containerViewId, fragment, tag);
        fragment.mFragmentManager = manager;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        ft.addToBackStack(name);
        return this;
    }

    public int commit() {
        return ft.commit();
    }

    public int commitAllowingStateLoss() {
        return ft.commitAllowingStateLoss();
    }
}
