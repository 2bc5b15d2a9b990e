/*
 * Maps the trim combo's current text onto the two CSV trim flags, then rereads the JSON preview
 * and marks the import tab unsaved.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmptyFieldStrategyListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    EmptyFieldStrategyListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        String item = panel.trimCombo.getText();
        // Each case sets both flags, so the result never depends on an earlier choice.
        switch (item) {
            case "None":
                panel.csvOptions.trimLeading = false;
                panel.csvOptions.trimTrailing = false;
                break;
            case "Trailing":
                panel.csvOptions.trimLeading = false;
                panel.csvOptions.trimTrailing = true;
                break;
            case "Leading":
                panel.csvOptions.trimLeading = true;
                panel.csvOptions.trimTrailing = false;
                break;
            // Any text other than the three names above lands here and trims both leading and
            // trailing values.
            default:
                panel.csvOptions.trimLeading = true;
                panel.csvOptions.trimTrailing = true;
        }
        // The preview is read again before the tab is marked unsaved.
        panel.updateJsonPreview();
        panel.markUnsaved();
    }
    
}
