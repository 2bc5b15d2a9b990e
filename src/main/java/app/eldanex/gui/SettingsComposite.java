/*
 * Stateful composite with no widgets of its own; its state is the holder passed in. It registers
 * that state at construction, and getState always returns that same object.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.state.StateHolder;
import t3.utils.swt.base.StatefulComposite;

public final class SettingsComposite extends StatefulComposite {
    
    private final StateHolder   descriptor;

    public SettingsComposite(Composite parent, StateHolder descriptor) {
        super(parent, 0);
        this.descriptor = descriptor;
        registerState();
    }

    @Override
    public final StateHolder getState() {
        return descriptor;
    }
}
