/*
 * Keeps a flag's selected state in a field of its own, apart from the check box. That lets the
 * state be set before the controls exist, and the field is what isSelected reports. createControls
 * builds the box from that state, and its listener copies each click back into the field. toArg
 * turns the option into a bare flag argument.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.CommandArgument;

/**
 * A command-line flag shown as a check box; selected, it becomes an argument of the command.
 */
public class GuiOption {

    protected final String optionName;
    protected final String title;
    protected final String description;
    /**
     * May be null before createControls and disposed later; the guards below cover both cases.
     */
    private boolean selected;
    private Button button;
    private SelectionListener listener;

    public GuiOption(String optionName, String title, String description, boolean defaultValue) {
        this.optionName = optionName;
        this.title = title;
        this.description = description;
        this.selected = defaultValue;
    }

    /**
     * @param indent the check box is indented under the previous one
     */
    public void createControls(Composite parent, boolean indent) {
        button = new Button(parent, SWT.CHECK);
        button.setText(title);
        button.setToolTipText(description);
        button.setSelection(selected);
        // Keeps the field in step with the user's clicks.
        button.addListener(SWT.Selection, e -> selected = button.getSelection());
        // A listener registered before the button existed is attached here. Only the last one
        // given to addSelectionListener is stored for this.
        if (listener != null) {
            button.addSelectionListener(listener);
        }
    }

    public Button getButton() {
        return button;
    }

    public String getArgName() {
        return optionName;
    }

    /**
     * Whether the option can be chosen now; subclasses add their conditions.
     */
    public boolean isAvailable() {
        return true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // Setting the state works without controls; the field is updated either way.
        if (button != null && !button.isDisposed()) {
            button.setSelection(selected);
        }
    }

    public void setEnabled(boolean enabled) {
        if (button != null && !button.isDisposed()) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Re-enables the option from {@link #isAvailable()}.
     */
    public void refresh() {
        // Subclasses change availability only by overriding isAvailable; refresh applies it to the
        // button.
        setEnabled(isAvailable());
    }

    public void addSelectionListener(SelectionListener selectionListener) {
        listener = selectionListener;
        if (button != null) {
            button.addSelectionListener(selectionListener);
        }
    }

    public CommandArgument toArg() {
        return new CommandArgument(optionName);
    }

    public CommandArgument toArgument() {
        // Delegates, so a subclass that overrides toArg changes both methods.
        return toArg();
    }
}
