/*
 * A Composite that keeps a reference to the ExportTab that owns it.
 */
package t3.utils.export.ui;

import org.eclipse.swt.widgets.Composite;

public class OwnedComposite extends Composite {
	final ExportTab owner;
	
	public OwnedComposite(ExportTab owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
	}
}
