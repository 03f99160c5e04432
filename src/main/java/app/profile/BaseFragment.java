/*
 * Fragment base adding an onPageSelected hook that does nothing unless overridden.
 */
package app.profile;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public void onPageSelected()
    {}
}
