package t3.utils.table;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Everything a grid cell shows of a row: text (plain and styled), image, colours, font and tooltip.
 */
public interface RichLabelProvider {

    String getText(Object element);

    /**
     * GridTable cells never call this. They use getText.
     */
    StyledString getStyledText(Object element);

    Image getImage(Object element);

    Color getForeground(Object element);

    Color getBackground(Object element);

    Font getFont(Object element);

    String getToolTipText(Object element);
}
