// Stand-in for the support-v4 DialogFragment under its ProGuard name.
package android.support.v4.app;

public class o extends DialogFragment {
}
