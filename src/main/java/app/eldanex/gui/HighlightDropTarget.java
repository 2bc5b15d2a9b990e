/*
 * Highlights a CollectionSelector while something is dragged over its control. Entering saves the
 * current background and paints the drop highlight. Leaving restores that background, resets the
 * selection link colour and clears the owner's dragOver flag. The drop itself goes to the action
 * given to ControlDropTarget.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import t3.utils.ControlDropTarget;
import t3.utils.gui.Colors;
import t3.utils.gui.theming.Theme;

class HighlightDropTarget extends ControlDropTarget {
    
    private Color           previousBackground;
    
    final CollectionSelector          owner;
    
    HighlightDropTarget(CollectionSelector owner, Control c, Consumer<DropTargetEvent> action) {
        super(c, action);
        this.owner = owner;
    }
    
    @Override
    public void dragEnter(DropTargetEvent event) {
        // Saved on each enter, so dragLeave puts back whatever background was set before this
        // drag.
        previousBackground = owner.getBackground();
        owner.setBackground(Colors.getDropHighlight());
        owner.dragOver = true;
    }
    
    @Override
    public void dragLeave(DropTargetEvent event) {
        super.dragLeave(event);
        owner.setBackground(previousBackground);
        // Falls back to a fixed RGB colour when the theme defines no "links" colour.
        owner.selectionLink.setForeground(Theme.getColorOrDefault("links", Colors.rgb(68, 128, 234)));
        owner.dragOver = false;
    }
    
}
