/*
 * Base fragment whose refresh() hook does nothing unless a subclass overrides it.
 */
package app.profile;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public void refresh() {

    }
}
