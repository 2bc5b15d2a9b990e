/*
 * Adds a text field, placed after the check box in the same parent, for the option's value. As
 * with selection, the value lives in a field of its own, so getText and setText work before the
 * controls exist. Each edit of the field updates the value and reruns the validator, which marks a
 * bad value with a tooltip and red text. toArg yields the flag with the trimmed value.
 */
package t3.utils.gui;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.CommandArgument;

/**
 * A command-line option with a value: a check box and a text field. The validator returns an
 * error message, or an empty one for a valid value; the message is shown on the field.
 */
public class GuiValueOption extends GuiOption {

    private Text text;
    private String value = "";
    /**
     * The default accepts every value by returning an empty message.
     */
    private Function<String, String> validator = v -> "";
    private ModifyListener modifyListener;

    public GuiValueOption(String optionName, String title, String description, boolean defaultValue) {
        super(optionName, title, description, defaultValue);
    }

    @Override
    public void createControls(Composite parent, boolean indent) {
        super.createControls(parent, indent);
        text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // This is set before the Modify listener exists, so the starting value is not validated.
        text.setText(value);
        text.addListener(SWT.Modify, e -> {
            // SWT also raises Modify for setText, so a value set in code is validated too.
            value = text.getText();
            validate();
        });
        if (modifyListener != null) {
            text.addModifyListener(modifyListener);
        }
    }

    public String getText() {
        return value;
    }

    public void setText(String newValue) {
        // Null becomes "", which keeps toArg's trim from failing.
        value = newValue == null ? "" : newValue;
        if (text != null && !text.isDisposed()) {
            text.setText(value);
        }
    }

    public void setValidator(Function<String, String> validator) {
        this.validator = validator;
    }

    public void addModifyListener(ModifyListener listener) {
        modifyListener = listener;
        if (text != null) {
            text.addModifyListener(listener);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (text != null && !text.isDisposed()) {
            text.setEnabled(enabled);
        }
    }

    @Override
    public CommandArgument toArg() {
        // A typed "  10 " gives the argument value "10"; the stored value keeps its spaces.
        return new CommandArgument(optionName, value.trim());
    }

    private void validate() {
        String error = validator.apply(value);
        // Both null and "" count as valid.
        boolean bad = error != null && !error.isEmpty();
        text.setToolTipText(bad ? error : null);
        // A null foreground restores the field's default colour.
        text.setForeground(bad ? text.getDisplay().getSystemColor(SWT.COLOR_RED) : null);
    }
}
