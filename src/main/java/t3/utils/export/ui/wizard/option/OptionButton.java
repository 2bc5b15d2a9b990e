package t3.utils.export.ui.wizard.option;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;

/**
 * One choice of a wizard page: a radio button with its title, the description below and an
 * optional note. Choosing it deselects the other options of its container and calls the
 * onSelect handlers.
 */
public class OptionButton extends Composite {

    private final Button radio;
    private final List<Consumer<OptionButton>> handlers = new ArrayList<>();

    public OptionButton(OptionContainer container, OptionBuilder.Option option) {
        super(container, SWT.NONE);
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
        radio = new Button(this, SWT.RADIO);
        radio.setText(option.title());
        // An SWT radio button also fires Selection when it is deselected, so only the button that
        // became selected acts.
        radio.addListener(SWT.Selection, (e) -> {
            if (radio.getSelection()) {
                // Each radio sits in its own composite, so SWT does not group them. The container
                // deselects the others explicitly.
                container.selectOnly(this);
                notifySelection();
            }
        });
        addLabel(option.description());
        if (option.note() != null && !option.note().isEmpty()) {
            // the note may hold a link (a licence note's "Get a license"), shown as one
            Link note = new Link(this, SWT.WRAP);
            note.setText(option.note());
            note.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).indent(20, 0).hint(400, SWT.DEFAULT).build());
            // Clicking a link in the note opens it in the browser.
            UiUtils.openLinksInBrowser(note);
        }
    }

    private void addLabel(String text) {
        Label label = new Label(this, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).indent(20, 0).hint(400, SWT.DEFAULT).build());
    }

    public void onSelect(Consumer<OptionButton> handler) {
        handlers.add(handler);
    }

    /** Calls the onSelect handlers, as a click does. */
    public void notifySelection() {
        for (Consumer<OptionButton> handler : handlers) {
            handler.accept(this);
        }
    }

    /**
     * Unlike a click, this does not call the onSelect handlers. Call notifySelection afterwards
     * when they should run.
     */
    public void setSelected(boolean selected) {
        radio.setSelection(selected);
        if (selected) {
            ((OptionContainer) getParent()).selectOnly(this);
        }
    }

    /** An option can be chosen while it is enabled and has a handler. */
    public boolean isSelectable() {
        // An enabled option that has no handler still cannot be chosen.
        return radio.getEnabled() && !handlers.isEmpty();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling only the composite would leave the radio looking active, so the radio is
        // disabled as well.
        super.setEnabled(enabled);
        radio.setEnabled(enabled);
    }
}
