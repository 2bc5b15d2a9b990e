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
        String item = panel.trimModeCombo.getText();
        // This maps the combo text to the two trim flags. Any text other than the three listed
        // values, including empty text, enables both leading and trailing trimming.
        switch (item) {
            case "None":
                panel.importOptions.leading = false;
                panel.importOptions.trailing = false;
                break;
            case "Trailing":
                panel.importOptions.leading = false;
                panel.importOptions.trailing = true;
                break;
            case "Leading":
                panel.importOptions.leading = true;
                panel.importOptions.trailing = false;
                break;
            default:
                panel.importOptions.leading = true;
                panel.importOptions.trailing = true;
        }
        // The options are applied before the panel is marked dirty, so validation sees the new
        // settings.
        panel.applyOptions();
        panel.markDirty();
    }
    
}
