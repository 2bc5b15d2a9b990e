package t3.utils.document;

import org.eclipse.swt.graphics.Color;

/** A colour attached to a document ({@link DocumentRecord#addExtension}); grids draw its fields in it. */
public final class ColorExtension {

    /**
     * Found through findExtension(ColorExtension.class); if several are added, the first one wins.
     */
    private final Color color;

    public ColorExtension(final Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
