/*
 * Declares a Composite subclass that only passes the parent and style to the SWT constructor and
 * adds no behaviour.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.widgets.Composite;

/**
 * A plain composite subclass.
 */
public class SearchHostComposite extends Composite {

	public SearchHostComposite(Composite parent, int style) {
		super(parent, style);
	}
}
