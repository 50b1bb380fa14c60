/*
 * Holds direct references to the main screen's back and forward buttons, the fragment container
 * and the included toolbar. Each is looked up once by id when the binding is built.
 */
package com.oblevel.freevideodownloader.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.oblevel.freevideodownloader.R;

/** The binding of activity_main.xml. */
public class ActivityMainBinding extends LayoutBinding {
    public final Button btnBack;
    public final Button btnForward;
    public final FrameLayout fragmentContainer;
    public final ToolbarBinding toolbar;

    public ActivityMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.btnBack = root.findViewById(R.id.btnBack);
        this.btnForward = root.findViewById(R.id.btnForward);
        this.fragmentContainer = root.findViewById(R.id.fragmentContainer);
        // The included toolbar gets its own binding over its root view, so callers reach its field
        // as toolbar.urlEdit.
        this.toolbar = new ToolbarBinding(bindingComponent, root.findViewById(R.id.toolbar));
    }
}
