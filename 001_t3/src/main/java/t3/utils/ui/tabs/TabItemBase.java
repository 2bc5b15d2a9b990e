package t3.utils.ui.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

import t3.utils.swt.UiUtils;

/** The content a tab of the main window shows. */
public abstract class TabItemBase extends Composite {

    /** The data key under which widgets carry the name UI tests find them by. */
    public static final String COMPONENT_ID_KEY = "@@_3T_COMPONENT_ID_@@";

    protected TabItemBase(final Composite parent, final int style) {
        super(parent, style);
    }

    /** Names a widget for UI tests. */
    protected void registerControl(final Widget widget, final String id) {
        widget.setData(COMPONENT_ID_KEY, id);
    }

    protected void registerWidget(final Widget widget, final String id) {
        registerControl(widget, id);
    }

    protected void setWidgetId(final Widget widget, final String id) {
        registerControl(widget, id);
    }

    /** Queues the action on the UI thread; it is dropped if the tab is closed by then. */
    protected void runOnUi(final Runnable action) {
        UiUtils.asyncExec(this, action);
    }
}
