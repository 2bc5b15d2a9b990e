/*
 * Opens a popup menu just below the CollectionSelector's menu anchor on any mouse press over the
 * control this adapter is attached to.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class MenuPopupMouseAdapter extends MouseAdapter {
    
    final CollectionSelector  owner;
    
    final Menu              menu;
    
    MenuPopupMouseAdapter(CollectionSelector owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }
    
    public void mouseDown(MouseEvent e) {
        // The anchor's bounds are relative to its parent, so its top-left corner is converted to
        // display coordinates.
        Rectangle bounds = owner.menuAnchor.getBounds();
        Point topLeft = owner.menuAnchor.getParent().toDisplay(
                new Point(bounds.x, bounds.y));
        // Adding the height places the menu under the anchor; for example, a corner at display
        // (300, 200) with height 24 puts the menu at (300, 224).
        menu.setLocation(topLeft.x, topLeft.y + bounds.height);
        menu.setVisible(true);
    }
    
}
