/*
 * Wraps a JFace GridDataFactory in fluent builders that keep their own type, so a chain of setters
 * ends in a GridData. Each builder owns one mutable factory. Each setter changes that factory and
 * returns the same builder. build() makes a new GridData from the factory's current state. The
 * builder kind starts from swtDefaults or, through createFill(), fillDefaults and ends in build().
 * The nested Factory, from swtDefaults()/standard() or fillDefaults()/fill(), also answers
 * create().
 */
package t3.utils.swt;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridData;

/**
 * Builds {@link GridData} on JFace's {@link GridDataFactory}. {@link #create()} and its synonyms
 * start from {@code new GridData()}; {@link #fillDefaults()} and {@link #swtDefaults()} start from
 * the JFace presets and also end in {@code create()}.
 */
public final class LayoutDataBuilder extends GridDataSpec<LayoutDataBuilder> {

    private LayoutDataBuilder(final GridDataFactory factory) {
        super(factory);
    }

    /**
     * Static: calling create() on a builder mid-chain returns a fresh swtDefaults builder rather
     * than the built GridData, so end these chains with build().
     */
    public static LayoutDataBuilder create() {
        return new LayoutDataBuilder(GridDataFactory.swtDefaults());
    }

    public static LayoutDataBuilder builder() {
        return create();
    }

    public static LayoutDataBuilder newBuilder() {
        return create();
    }

    public static LayoutDataBuilder createDefault() {
        return create();
    }

    public static LayoutDataBuilder createPlain() {
        return create();
    }

    public static LayoutDataBuilder tabular() {
        return create();
    }

    /**
     * The only builder-kind start from the fillDefaults preset; the Factory-kind equivalents are
     * fillDefaults() and fill().
     */
    public static LayoutDataBuilder createFill() {
        return new LayoutDataBuilder(GridDataFactory.fillDefaults());
    }

    public static Factory swtDefaults() {
        return new Factory(GridDataFactory.swtDefaults());
    }

    public static Factory standard() {
        return swtDefaults();
    }

    public static Factory fillDefaults() {
        return new Factory(GridDataFactory.fillDefaults());
    }

    public static Factory fill() {
        return fillDefaults();
    }

    /** The preset kind, which ends in either {@code build()} or {@code create()}. */
    public static final class Factory extends GridDataSpec<Factory> {

        private Factory(final GridDataFactory factory) {
            super(factory);
        }

        /**
         * Same as build(): a new GridData per call, unaffected by setters applied later.
         */
        public GridData create() {
            return build();
        }
    }
}

/** The fluent part both kinds of builder share. */
abstract class GridDataSpec<B extends GridDataSpec<B>> {

    private final GridDataFactory factory;

    GridDataSpec(final GridDataFactory factory) {
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        // The unchecked cast is sound because each subclass declares itself as B.
        return (B) this;
    }

    public B align(final int horizontal, final int vertical) {
        factory.align(horizontal, vertical);
        return self();
    }

    public B alignment(final int horizontal, final int vertical) {
        return align(horizontal, vertical);
    }

    public B size(final int horizontal, final int vertical) {
        return align(horizontal, vertical);
    }

    public B grab(final boolean horizontal, final boolean vertical) {
        factory.grab(horizontal, vertical);
        return self();
    }

    public B hint(final int width, final int height) {
        factory.hint(width, height);
        return self();
    }

    public B minSize(final int width, final int height) {
        factory.minSize(width, height);
        return self();
    }

    public B span(final int columns, final int rows) {
        factory.span(columns, rows);
        return self();
    }

    public B indent(final int horizontal, final int vertical) {
        factory.indent(horizontal, vertical);
        return self();
    }

    /**
     * Both margin and padding set the cell's horizontal and vertical indent, which shifts the
     * control within its cell instead of adding space on every side.
     */
    public B margin(final int horizontal, final int vertical) {
        return indent(horizontal, vertical);
    }

    public B padding(final int horizontal, final int vertical) {
        return indent(horizontal, vertical);
    }

    /**
     * Each call copies the factory's current settings into a new GridData, so the same builder can
     * lay out several controls alike.
     */
    public GridData build() {
        return factory.create();
    }
}
