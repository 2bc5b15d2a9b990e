package t3.utils.gui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * One entry of a {@link BulletList}: builds its control in the parent with the given layout data.
 */
@FunctionalInterface
public interface BulletItem {

    /**
     * Each item must add exactly one control, so that every bullet and its control share one row
     * of the two-column grid.
     */
    void create(Composite parent, GridData layoutData);
}
