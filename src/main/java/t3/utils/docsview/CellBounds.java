package t3.utils.docsview;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Where an edited grid cell is: its row, its column and its bounds in the grid.
 */
public record CellBounds(int row, int column, Rectangle bounds) {
}
