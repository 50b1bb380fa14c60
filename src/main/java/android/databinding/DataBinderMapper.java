/*
 * Maps a layout resource id to a new binding over its inflated view, so data binding can build the
 * typed binding for activity_main or fragment_browser.
 */
package android.databinding;

import android.view.View;

import com.oblevel.freevideodownloader.R;
import com.oblevel.freevideodownloader.databinding.ActivityMainBinding;
import com.oblevel.freevideodownloader.databinding.FragmentBrowserBinding;

/** DataBindingUtil asks it for the binding class of each bound layout. */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_main:
                return new ActivityMainBinding(bindingComponent, view);
            case R.layout.fragment_browser:
                return new FragmentBrowserBinding(bindingComponent, view);
        }
        // Any other layout id gets null, so no binding class exists for it.
        return null;
    }
}
