package t3.eldanex.gui.views.editor;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.menu.tabs.TabFactory;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The view editor: an aggregation editor on the collection a view reads, whose pipeline is saved as the view's.
 * Editing a view saves through collMod; a new view (no name yet) is created under the name given.
 */
public class ViewEditorTab extends TabFactory {

    private final String viewOn;
    private final String editedViewName;
    final Text viewName;

    public ViewEditorTab(final Composite parent, final Connection connection, final String databaseName,
            final String viewOn, final String editedViewName, final List<String> stageTexts) {
        super(parent, connection, databaseName, viewOn, stageTexts);
        this.viewOn = viewOn;
        this.editedViewName = editedViewName;
        final Composite bar = new Composite(this, SWT.NONE);
        bar.setLayout(new GridLayout(3, false));
        // The superclass has already built the aggregation editor, so this moves the bar above it.
        bar.moveAbove(aggregation);
        new Label(bar, SWT.NONE).setText("View name:");
        viewName = new Text(bar, SWT.BORDER);
        viewName.setLayoutData(new GridData(200, SWT.DEFAULT));
        viewName.setText(editedViewName == null ? "" : editedViewName);
        // An existing view's name can't be edited: saving it uses editedViewName, not this field.
        viewName.setEditable(editedViewName == null);
        final Button save = new Button(bar, SWT.PUSH);
        save.setText(editedViewName == null ? "Create View" : "Save View");
        save.addListener(SWT.Selection, e -> save());
    }

    /** Whether an existing view is edited (not a new one made). */
    public boolean isEditingView() {
        return editedViewName != null;
    }

    public String getEditedViewName() {
        return editedViewName;
    }

    /** Saves the pipeline as the view's; false, with the reason shown, when the server refused it. */
    boolean save() {
        try {
            final List<Document> pipeline = aggregation.getPipeline();
            if (isEditingView()) {
                // collMod replaces the view's source and pipeline; viewOn is always the one given
                // to the constructor.
                getConnection().getDatabase(getDatabaseName()).runCommand(new Document("collMod", editedViewName)
                        .append("viewOn", viewOn).append("pipeline", pipeline));
            } else {
                // Surrounding spaces are stripped. An empty name is refused and ends in the catch
                // below.
                getConnection().getDatabase(getDatabaseName()).createView(viewName.getText().strip(), viewOn, pipeline);
            }
            return true;
        } catch (RuntimeException e) {
            MessageDialogs.showError(getShell(), "View not saved", e.getMessage());
            return false;
        }
    }
}
