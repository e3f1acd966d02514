// Stand-in for lifecycle 1.0's LifecycleFragment: support 28's Fragment is already a LifecycleOwner.
package android.arch.lifecycle;

import android.support.v4.app.Fragment;

public class LifecycleFragment extends Fragment {
}
