// Stand-in for the support-v4 Fragment: an android.app.Fragment that keeps the support fields in
// step and forwards the framework callbacks to the lifecycle hooks, which keep their ProGuard names.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {
    public Fragment mTarget;
    public boolean mResumed;
    public boolean mRetainInstance;
    public Bundle mArguments;
    public FragmentActivity mActivity;
    public FragmentManager mFragmentManager;
    public View mView;
    public boolean mHidden;

    public static Fragment instantiate(Context context, String fname) {
        return instantiate(context, fname, null);
    }

    public static Fragment instantiate(Context context, String fname, Bundle args) {
        return (Fragment) android.app.Fragment.instantiate(context, fname, args);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        mArguments = args;
    }

    @Override
    public void setTargetFragment(android.app.Fragment fragment, int requestCode) {
        super.setTargetFragment(fragment, requestCode);
        mTarget = (Fragment) fragment;
    }

    @Override
    public void setRetainInstance(boolean retain) {
        super.setRetainInstance(retain);
        mRetainInstance = retain;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mHidden = hidden;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
        // A new wrapper on every attach, never the activity's own support manager instance as in
        // support-v4.
        mFragmentManager = new FragmentManager(getFragmentManager());
        // The framework restores the target without calling setTargetFragment.
        mTarget = (Fragment) getTargetFragment();
        a(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mFragmentManager stays set after detach; support-v4 clears it.
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        k();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        l();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        e();
        mView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        a(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        a(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    /** onAttach */
    public void a(Activity activity) {
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    /** onResume */
    public void k() {
    }

    /** onPause */
    public void l() {
    }

    /** onSaveInstanceState */
    public void e(Bundle outState) {
    }

    /** onDestroyView */
    public void e() {
    }

    /** onDestroy */
    public void m() {
    }

    /** onCreateOptionsMenu */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** onPrepareOptionsMenu */
    public void a(Menu menu) {
    }

    /** onOptionsItemSelected */
    public boolean a(MenuItem item) {
        return false;
    }
}
