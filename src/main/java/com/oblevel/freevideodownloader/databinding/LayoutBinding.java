/*
 * Supplies the no-op binding machinery shared by the three layout bindings, so each subclass only
 * adds its view fields.
 */
package com.oblevel.freevideodownloader.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/** What the compiler writes in each binding of a layout with no variables: nothing to bind. */
abstract class LayoutBinding extends ViewDataBinding {

    LayoutBinding(DataBindingComponent bindingComponent, View root) {
        // Passes zero observable fields, since nothing is bound.
        super(bindingComponent, root, 0);
        // Tags the root with this binding, so the data binding library can find the binding again
        // from the view.
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    /**
     * Returns false for every id, which reports that no variable by that id exists.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
