// Stand-in for the support-v4 FragmentActivity under its ProGuard name.
package android.support.v4.app;

public class s extends FragmentActivity {
}
