/*
 * Plain SWT Composite that only keeps the CollectionSelector it belongs to, readable within the
 * package.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

public class BoundComposite extends Composite {
    
    final CollectionSelector          owner;
    
    public BoundComposite(CollectionSelector owner, Composite parent, int style) {
        super(parent, style);
        this.owner = owner;
    }

}
