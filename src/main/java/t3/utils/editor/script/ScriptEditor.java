/*
 * Wraps a JFace source viewer in a composite that it fills. The composite sizes itself to a fixed
 * number of text lines and paints a grey hint over the text widget while it is empty. Text goes in
 * and out through the viewer's document. Modify listeners and the enabled state are passed on to
 * the underlying StyledText.
 */
package t3.utils.editor.script;

import java.util.Optional;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.ScriptLanguage;

/**
 * A multi-line code editor (a JFace source viewer) with a grey placeholder while it is empty.
 * The text is not coloured by its language.
 */
public class ScriptEditor extends Composite {

    private final SourceViewer viewer;

    private final int preferredHeight;

    private String placeholder;

    public ScriptEditor(Composite parent, int style, ScriptLanguage language, int visibleLines) {
        super(parent, style);
        setLayout(new FillLayout());
        // A null vertical ruler gives no line-number or annotation column.
        viewer = new SourceViewer(this, null, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        viewer.setDocument(new Document());
        StyledText text = viewer.getTextWidget();
        text.setFont(getDisplay().getSystemFont());
        // The line height is measured with the font just set, so the preferred height matches it;
        // for example, 15-pixel lines and 8 visible lines ask for 120 pixels. The GC holds a
        // native resource, so it is disposed at once.
        GC gc = new GC(text);
        int lineHeight = gc.getFontMetrics().getHeight();
        gc.dispose();
        preferredHeight = lineHeight * visibleLines;
        text.addPaintListener(e -> {
            // The hint is painted only while the widget has no characters. It is drawn
            // transparently at the text margins, so typing removes it on the next repaint.
            if (placeholder != null && text.getCharCount() == 0) {
                e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
                e.gc.drawText(placeholder, text.getLeftMargin(), text.getTopMargin(), true);
            }
        });
    }

    /**
     * Tall enough for the number of lines given at construction.
     */
    @Override
    public Point computeSize(int widthHint, int heightHint, boolean changed) {
        Point size = super.computeSize(widthHint, heightHint, changed);
        // A height given by the caller wins; only the default height is replaced, and the width
        // from the superclass is kept.
        if (heightHint == SWT.DEFAULT) {
            size.y = preferredHeight;
        }
        return size;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        // Redraws so that a new hint shows without waiting for another paint.
        viewer.getTextWidget().redraw();
    }

    public void addModifyListener(ModifyListener listener) {
        viewer.getTextWidget().addModifyListener(listener);
    }

    public SourceViewer getSourceViewer() {
        return viewer;
    }

    public IDocument getDocument() {
        return viewer.getDocument();
    }

    public String getText() {
        return viewer.getDocument().get();
    }

    public void setText(String text) {
        // Null clears the editor, because the document only accepts a string.
        viewer.getDocument().set(text == null ? "" : text);
    }

    /**
     * The text; an empty editor gives an empty string (callers take it with get()).
     */
    public Optional<String> getContent() {
        // Never empty: an empty editor gives Optional of an empty string.
        return Optional.of(getText());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The text widget's own enabled state is set as well, so it follows the editor's.
        viewer.getTextWidget().setEnabled(enabled);
    }
}
