// Stand-in for lifecycle 1.0's LifecycleActivity: support 28's FragmentActivity is already a LifecycleOwner.
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

public class LifecycleActivity extends FragmentActivity {
}
