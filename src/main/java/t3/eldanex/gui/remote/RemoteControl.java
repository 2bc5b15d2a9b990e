package t3.eldanex.gui.remote;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ScriptControl;
import t3.utils.ui.tabs.TabItemBase;

/**
 * A script tab of the remote control kind. The main window only looks for it among the open tabs by its type; nothing opens one yet.
 */
public abstract class RemoteControl extends TabItemBase implements ScriptControl {

    /**
     * ScriptControl's methods are left to subclasses, since this class is abstract.
     */
    protected RemoteControl(final Composite parent, final int style) {
        super(parent, style);
    }
}
