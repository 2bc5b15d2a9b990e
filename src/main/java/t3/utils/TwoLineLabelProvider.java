/*
 * Draws the result rows of ResultsView. For an IconItem it paints the icon, the primary text and,
 * one line lower, the secondary text directly on the event's GC; every other element and image
 * request goes to the wrapped styled label provider. Offsets depend on the platform and pass
 * through UiUtils scaling, and colors follow selection state and the dark theme. The GC's
 * foreground is saved before drawing and restored afterwards.
 */
package t3.utils;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import t3.utils.swt.UiUtils;
import t3.utils.gui.Colors;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

class TwoLineLabelProvider extends org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider {

    final ResultsView owner;

	TwoLineLabelProvider(ResultsView owner, DelegatingStyledCellLabelProvider.IStyledLabelProvider labelProvider) {
        super(labelProvider);
        this.owner = owner;
    }
    
    @Override
    public Image getImage(Object element) {
        // Returns the item's own icon, which may be null.
        if (element instanceof IconItem) {
            return ((IconItem)element).getIcon();
        }

        return super.getImage(element);
    }
    
    @Override
    protected void paint(Event event, Object element) {
        if (element instanceof IconItem) {
            int x = UiUtils.scaleX(5);
            int y = UiUtils.scaleY(5);
            
            if (Platform.isLinux()) {
                // Negating x on Linux turns the later subtractions into additions. When scaleX
                // returns 5, Linux places the icon at event.x + 5 and the text at event.x + offset
                // + 10; other platforms place them at event.x - 10 and event.x + offset - 5.
                x = -x;
            }
                        
            IconItem ii = (IconItem)element;
            
            GC gc = event.gc;
            
            int offset = 0;
            
            Image icon = ii.getIcon();
            
            if (icon != null) {
            
                // The extra downward shift applies only to the icon, and never on macOS.
                int yOffset = Platform.isMac() ? 0 : UiUtils.scaleY(2);
                gc.drawImage(icon, event.x - (Platform.isLinux() ? x : 2 * x), event.y + y + yOffset);
                // The text starts after the icon's width; with no icon, offset stays 0.
                offset = icon.getBounds().width;
            }
            
            // Saved so that the foreground changes below can be undone at the end.
            Color foreground = gc.getForeground();
            
            boolean isSelected = (event.detail & SWT.SELECTED) != 0;
            
            // A selected row takes the selection colors for both foreground and background; an
            // unselected row in the dark theme uses the theme's text color; any other row keeps
            // the GC's current foreground.
            if (isSelected) {              
                gc.setForeground(Colors.getSelectionForeground());
                gc.setBackground(Colors.getSelectionBackground());
            }
            else if (ThemeSettings.current.isDarkTheme()) {
                gc.setForeground(Theme.getColor("text"));
            }
    
            // The final true draws the text transparently over the existing background.
            gc.drawText(ii.getPrimaryText(), event.x + offset - (Platform.isLinux() ? 2 * x : x), event.y + y, true);

            // A selected row gets a fixed light gray secondary line, except on Windows with a
            // light theme, where it uses the system dark gray like an unselected row.
            if (isSelected && (!Platform.isWindows() || ThemeSettings.current.isDarkTheme())) {
                gc.setForeground(Colors.rgb(193, 192, 192));
            }
            else {
                gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
            }
            
            // The second line's top is event.y plus the secondary text's own height plus y, with y
            // doubled on macOS; with y = 5 and a 15-pixel text height that gives event.y + 20,
            // against event.y + 5 for the first line.
            gc.drawText(ii.getSecondaryText(), event.x + offset - (Platform.isLinux() ? 2 * x : x), event.y + gc.textExtent(ii.getSecondaryText()).y + (Platform.isMac() ? 2 * y : y), true);
            
    
            // Restored so the changed foreground does not outlive this call.
            gc.setForeground(foreground);
        }
        else {
            super.paint(event, element);
        }
    }
}
