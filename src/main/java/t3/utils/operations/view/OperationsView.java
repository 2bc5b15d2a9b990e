package t3.utils.operations.view;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;

import app.eldanex.gui.AppContext;
import t3.utils.state.StateHolder;
import t3.utils.tasks.view.TaskView;
import t3.utils.ui.tabs.TabArea;
import t3.utils.ui.tabs.TabItemBase;

/**
 * The main window's operations (its background tasks) popped out into a tab. When the tab closes,
 * the main window's operations pane is laid out again as it was when the view opened.
 */
public class OperationsView extends TabItemBase {

    /**
     * treeWeights and collapsed are the main window's layout when the view opens; dispose puts
     * them back.
     */
    protected OperationsView(final TabArea parent, final AppContext appContext, final List<Integer> treeWeights, final boolean collapsed) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        final TaskView tasks = new TaskView(this, appContext.getTaskExecutor());
        // Registered so the view follows the task executor's tasks as they change.
        appContext.getTaskExecutor().addListener(tasks);
        addDisposeListener(event -> {
            // a closing window takes the tab and the pane with it
            if (appContext.isClosing()) {
                return;
            }
            // The saved tree weights go back first, then the pane's collapsed or normal size.
            appContext.setTreeWeights(treeWeights);
            if (collapsed) {
                appContext.maximizeOperations();
            } else {
                appContext.restoreOperationsSize();
            }
        });
    }

    public static OperationsView create(final TabArea parent, final AppContext appContext, final List<Integer> treeWeights, final boolean collapsed) {
        return new OperationsView(parent, appContext, treeWeights, collapsed);
    }

    /** The view keeps no session state. */
    @Override
    public StateHolder getState() {
        return null;
    }
}
