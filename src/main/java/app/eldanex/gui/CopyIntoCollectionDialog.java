package app.eldanex.gui;

import org.eclipse.swt.widgets.Shell;

import t3.utils.export.CopyCollectionDialog;
import t3.utils.export.CopyDefaultMode;

/**
 * Asks how collections pasted onto a collection are copied into it.
 */
public class CopyIntoCollectionDialog extends CopyCollectionDialog {

    public CopyIntoCollectionDialog(AppContext context, Shell parent, String generatedName, boolean showApplyToAll,
            boolean allowCreate, CopyDefaultMode mode) {
        // The title is set after the base constructor, so it replaces any title the base dialog
        // sets.
        super(parent, generatedName, showApplyToAll, allowCreate, mode);
        setTitle("Paste into Collection");
    }
}
