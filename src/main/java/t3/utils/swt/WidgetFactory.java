/*
 * Gives each standard widget kind a shared constant that pairs an SWT constructor reference with a
 * fixed style mask. create hands the parent and that mask to the constructor, so every call makes
 * a new widget, and the constants hold no other state. Several constants are the same instance
 * under another name, and the three createX methods all lead to create.
 */
package t3.utils.swt;

import java.util.function.BiFunction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

/**
 * The program's standard widgets, one constant a kind: {@code WidgetFactory.TOOLBAR.create(parent)}.
 *
 * @param <T> the widget type the constant creates
 */
public final class WidgetFactory<T extends Control> {

    /**
     * TEXT is a bordered one-line field; COMBO is a drop-down whose text cannot be typed, since
     * SWT.READ_ONLY limits it to the listed entries.
     */
    public static final WidgetFactory<Text> TEXT = new WidgetFactory<>(Text::new, SWT.BORDER | SWT.SINGLE);
    public static final WidgetFactory<Combo> COMBO = new WidgetFactory<>(Combo::new, SWT.DROP_DOWN | SWT.READ_ONLY);

    public static final WidgetFactory<ToolBar> TOOLBAR = new WidgetFactory<>(ToolBar::new, SWT.FLAT | SWT.RIGHT);
    /**
     * TOOL_BAR, TOOLBAR_FACTORY and toolBarFactory hold the very instance in TOOLBAR, so they
     * compare equal with == and make identical tool bars.
     */
    public static final WidgetFactory<ToolBar> TOOL_BAR = TOOLBAR;
    public static final WidgetFactory<ToolBar> TOOLBAR_FACTORY = TOOLBAR;
    public static final WidgetFactory<ToolBar> toolBarFactory = TOOLBAR;

    public static final WidgetFactory<Table> TABLE =
            new WidgetFactory<>(Table::new, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
    public static final WidgetFactory<Table> FLAT_TABLE = new WidgetFactory<>(Table::new, SWT.FULL_SELECTION | SWT.MULTI);
    /**
     * Only the VIRTUAL styles make SWT fill rows on demand through SWT.SetData; the FLAT variants
     * differ only by dropping SWT.BORDER.
     */
    public static final WidgetFactory<Table> VIRTUAL_TABLE =
            new WidgetFactory<>(Table::new, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.VIRTUAL);
    public static final WidgetFactory<Table> VIRTUAL_FLAT_TABLE =
            new WidgetFactory<>(Table::new, SWT.FULL_SELECTION | SWT.MULTI | SWT.VIRTUAL);
    /**
     * WIDGET_FACTORY is the TABLE instance itself, not a separate table style.
     */
    public static final WidgetFactory<Table> WIDGET_FACTORY = TABLE;

    public static final WidgetFactory<Tree> TREE = new WidgetFactory<>(Tree::new, SWT.BORDER | SWT.SINGLE);
    public static final WidgetFactory<Tree> SINGLE_SELECTION_TREE = new WidgetFactory<>(Tree::new, SWT.SINGLE);
    public static final WidgetFactory<Tree> MULTI_SELECTION_TREE = new WidgetFactory<>(Tree::new, SWT.MULTI);

    private final BiFunction<Composite, Integer, T> constructor;
    private final int style;

    private WidgetFactory(final BiFunction<Composite, Integer, T> constructor, final int style) {
        this.constructor = constructor;
        this.style = style;
    }

    public T create(final Composite parent) {
        // Text::new and the other references match the widgets' (Composite, int) constructors, so
        // the parent gets a new child with the stored style bits.
        return constructor.apply(parent, style);
    }

    public T createControl(final Composite parent) {
        // createControl, createTable and createToolBar each return create(parent) whatever the
        // constant, so TEXT.createTable returns a Text.
        return create(parent);
    }

    public T createTable(final Composite parent) {
        return create(parent);
    }

    public T createToolBar(final Composite parent) {
        return create(parent);
    }
}
