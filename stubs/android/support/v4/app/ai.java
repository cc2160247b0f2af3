// Stand-in for the support-v4 FragmentTransaction under its ProGuard name.
package android.support.v4.app;

public class ai extends FragmentTransaction {
    ai(android.app.FragmentTransaction ft) {
        super(ft);
    }

    /** disallowAddToBackStack */
    public ai a() {
        ft.disallowAddToBackStack();
        return this;
    }

    /** add */
    public ai a(int containerViewId, Fragment fragment, String tag) {
        ft.add(containerViewId, fragment, tag);
        fragment.B = fragment.mFragmentManager = manager;
        return this;
    }

    /** replace */
    @Override
    public ai b(int containerViewId, Fragment fragment, String tag) {
        super.b(containerViewId, fragment, tag);
        return this;
    }

    /** hide */
    public ai c(Fragment fragment) {
        ft.hide(fragment);
        return this;
    }

    /** show */
    public ai d(Fragment fragment) {
        ft.show(fragment);
        return this;
    }
}
