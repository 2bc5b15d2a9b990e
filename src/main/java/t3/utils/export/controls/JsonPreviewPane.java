/*
 * A read-only scrolling text area that fills its composite and shows either formatted documents or
 * a plain message; clear, showMessage and showDocuments each replace the whole text.
 */
package t3.utils.export.controls;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.document.DocumentRecord;
import t3.utils.json.JsonFormatter;
import t3.utils.settings.AppSettings;

/**
 * Shows the documents an import would write, as JSON in the program's format, or why none can be
 * shown.
 */
public class JsonPreviewPane extends Composite {

    private final Text text;

    public JsonPreviewPane(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
    }

    public void clear() {
        text.setText("");
    }

    public void showDocuments(List<DocumentRecord> documents) {
        // The formatter is built on each call from the current app settings, so a change to the
        // format options shows in the next preview.
        JsonFormatter formatter = new JsonFormatter().withOptions(AppSettings.getInstance().getFormatOptions());
        // Documents are separated by a newline; an empty list leaves the area empty.
        text.setText(documents.stream().map(d -> formatter.format(d.getValue())).collect(Collectors.joining("\n")));
    }

    public void setBusy(boolean busy) {
        // Null restores the default cursor once the work is done.
        setCursor(busy ? getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null);
    }

    public void showMessage(String message) {
        text.setText(message);
    }

    public String getText() {
        return text.getText();
    }
}
