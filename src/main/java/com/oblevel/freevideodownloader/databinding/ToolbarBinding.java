/*
 * Exposes the toolbar's address field, found by id inside the toolbar root view that
 * ActivityMainBinding passes in.
 */
package com.oblevel.freevideodownloader.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.EditText;

import com.oblevel.freevideodownloader.R;

/** The binding of toolbar.xml (included in activity_main). */
public class ToolbarBinding extends LayoutBinding {
    public final EditText urlEdit;

    public ToolbarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.urlEdit = root.findViewById(R.id.urlEdit);
    }
}
