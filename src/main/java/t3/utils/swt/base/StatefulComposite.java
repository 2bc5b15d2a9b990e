package t3.utils.swt.base;

import org.eclipse.swt.widgets.Composite;

import t3.utils.state.Stateful;

/** A composite whose state is saved for the next start (see {@link Stateful}). */
public abstract class StatefulComposite extends Composite implements Stateful {

    /**
     * Adds no state of its own. Parent and style go straight to Composite.
     */
    protected StatefulComposite(final Composite parent, final int style) {
        super(parent, style);
    }
}
