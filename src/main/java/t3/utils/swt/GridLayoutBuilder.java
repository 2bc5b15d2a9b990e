/*
 * Wraps a JFace GridLayoutFactory in fluent builders that keep their own type, so a chain of
 * setters ends in a GridLayout. Each builder owns one factory. Every setter changes that factory
 * in place and returns the same builder. build() asks the factory for a new GridLayout from its
 * state at that moment. GridLayoutBuilder starts from the swtDefaults or fillDefaults preset and
 * ends in build(); the nested Factory also answers create(). The setters live in GridLayoutSpec,
 * which is typed by the builder class so a chain never loses the concrete type.
 */
package t3.utils.swt;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridLayout;

/**
 * Builds {@link GridLayout}s on JFace's {@link GridLayoutFactory}. {@link #create()} and its
 * synonyms start from a plain {@code new GridLayout()}; {@link #swtDefaults()} and
 * {@link #fillDefaults()} start from the JFace presets and also end in {@code create()}.
 */
public final class GridLayoutBuilder extends GridLayoutSpec<GridLayoutBuilder> {

    private GridLayoutBuilder(final GridLayoutFactory factory) {
        super(factory);
    }

    /**
     * Starts from the swtDefaults preset. This create() is static, so calling it partway through a
     * chain starts a fresh builder and drops the settings made so far; chains of this kind must
     * end in build().
     */
    public static GridLayoutBuilder create() {
        return new GridLayoutBuilder(GridLayoutFactory.swtDefaults());
    }

    public static GridLayoutBuilder builder() {
        return create();
    }

    public static GridLayoutBuilder newBuilder() {
        return create();
    }

    public static GridLayoutBuilder createDefault() {
        return create();
    }

    public static GridLayoutBuilder tabular() {
        return create();
    }

    public static GridLayoutBuilder createEqualWidth() {
        return create().equalWidth(true);
    }

    /** No margins and no spacing. */
    public static GridLayoutBuilder createCompact() {
        // fillDefaults already gives zero margins, and spacing(0, 0) also removes the gaps between
        // cells.
        return new GridLayoutBuilder(GridLayoutFactory.fillDefaults().spacing(0, 0));
    }

    public static Factory swtDefaults() {
        return new Factory(GridLayoutFactory.swtDefaults());
    }

    public static Factory fillDefaults() {
        return new Factory(GridLayoutFactory.fillDefaults());
    }

    /** The preset kind, which ends in either {@code build()} or {@code create()}. */
    public static final class Factory extends GridLayoutSpec<Factory> {

        private Factory(final GridLayoutFactory factory) {
            super(factory);
        }

        /**
         * Same as build(). Each call returns a new GridLayout, and setters called afterwards
         * change only layouts built later.
         */
        public GridLayout create() {
            return build();
        }
    }
}

/** The fluent part both kinds of builder share. */
abstract class GridLayoutSpec<B extends GridLayoutSpec<B>> {

    private final GridLayoutFactory factory;

    GridLayoutSpec(final GridLayoutFactory factory) {
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        // The cast holds because each subclass names itself as B, as both builder kinds here do.
        return (B) this;
    }

    public B numColumns(final int columns) {
        factory.numColumns(columns);
        return self();
    }

    public B columns(final int columns) {
        return numColumns(columns);
    }

    public B equalWidth(final boolean equal) {
        factory.equalWidth(equal);
        return self();
    }

    public B makeEqualWidth(final boolean equal) {
        return equalWidth(equal);
    }

    public B makeColumnsEqualWidth(final boolean equal) {
        return equalWidth(equal);
    }

    public B margins(final int width, final int height) {
        factory.margins(width, height);
        return self();
    }

    public B margin(final int width, final int height) {
        return margins(width, height);
    }

    public B margins(final int left, final int right, final int top, final int bottom) {
        return extendedMargins(left, right, top, bottom);
    }

    public B extendedMargins(final int left, final int right, final int top, final int bottom) {
        factory.extendedMargins(left, right, top, bottom);
        return self();
    }

    public B padding(final int left, final int right, final int top, final int bottom) {
        return extendedMargins(left, right, top, bottom);
    }

    public B spacing(final int horizontal, final int vertical) {
        factory.spacing(horizontal, vertical);
        return self();
    }

    /**
     * The factory copies its state into a new layout each time, so one builder can produce several
     * layouts with the same settings.
     */
    public GridLayout build() {
        return factory.create();
    }
}
