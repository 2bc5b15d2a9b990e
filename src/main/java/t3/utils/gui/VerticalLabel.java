/*
 * A canvas that draws its text rotated about its centre, and reports a preferred size with width
 * and height swapped for quarter turns.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A label whose text is drawn turned by the given angle (-90 reads upwards).
 */
public class VerticalLabel extends Canvas {

    private final String text;
    private final float angle;

    public VerticalLabel(Composite parent, String text, float angle) {
        super(parent, SWT.DOUBLE_BUFFERED);
        this.text = text;
        this.angle = angle;
        addPaintListener(e -> paint(e.gc));
    }

    private void paint(GC gc) {
        Point size = gc.textExtent(text);
        Point area = getSize();
        Transform transform = new Transform(getDisplay());
        // The origin moves to the centre before rotating. Drawing the text offset by half its
        // extent then keeps it centred at any angle.
        transform.translate(area.x / 2f, area.y / 2f);
        transform.rotate(angle);
        gc.setTransform(transform);
        gc.setForeground(getForeground());
        gc.drawText(text, -size.x / 2, -size.y / 2, true);
        // The transform holds a native resource, so it is cleared from the GC and disposed after
        // each paint.
        gc.setTransform(null);
        transform.dispose();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        GC gc = new GC(this);
        Point size = gc.textExtent(text);
        gc.dispose();
        // For -90: -90 % 180 = -90, and its absolute value is 90, so the label counts as upright.
        // A 60×14 text then asks for 18×64, with 4 pixels of padding each way.
        boolean upright = Math.abs(angle % 180) == 90;
        return new Point(upright ? size.y + 4 : size.x + 4, upright ? size.x + 4 : size.y + 4);
    }
}
