/*
 * React fragment that renders the component named by its inherited field.
 */
package optional.rn;

import com.facebook.react.BaseReactFragment;

public class RNPageFragment extends BaseReactFragment {
    @Override

    public String getMainComponentName() {
        return mComponentName;
    }

}
