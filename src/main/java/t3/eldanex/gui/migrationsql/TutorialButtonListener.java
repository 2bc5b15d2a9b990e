/*
 * Shows the migration tab's tutorial each time its button is selected, by calling the tab's
 * showTutorial.
 */
package t3.eldanex.gui.migrationsql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the migration tutorial. */
class TutorialButtonListener extends SelectionAdapter {

    final MigrationToSqlTab tab;

    TutorialButtonListener(MigrationToSqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.showTutorial();
    }
}
