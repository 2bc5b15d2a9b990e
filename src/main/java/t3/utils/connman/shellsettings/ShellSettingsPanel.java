/*
 * Builds and drives the shell settings form. It has a version combo, three radio choices for the
 * shell executable (bundled, found on PATH, or a custom path with a browse button), and a
 * mongorc.js check box with its own path field. Package-private fields are shared with the
 * listener classes, which change widgets and then call setCustomEnabled and updateControlStates.
 * Choosing a version starts a background probe of that bundled shell, and its version text is
 * posted back to the UI thread into the bundled radio's label.
 */
package t3.utils.connman.shellsettings;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.shellinfo.ShellInspector;
import t3.utils.BackgroundThread;
import t3.utils.Platform;
import t3.utils.connman.version.MongoVersion;
import t3.utils.gui.ObjectCombo;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.mongoshell.BundledShell;
import t3.utils.mongoshell.CustomShell;
import t3.utils.mongoshell.PathShell;
import t3.utils.mongoshell.ShellExecutable;
import t3.utils.mongoshell.ShellExecutables;
import t3.utils.mongoshell.ShellVersion;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;

/**
 * Lays its children out in four grid columns, and the spans in each row add up to four.
 */
public class ShellSettingsPanel extends Composite {
    /**
     * Holds every ShellVersion except AUTO, displayed through getUserString.
     */
    private ObjectCombo<ShellVersion> versionCombo;
    private Button bundledButton;
    /**
     * These fields are package-private so the listener classes can change these widgets directly.
     */
    Button pathButton;
    Button customButton;
    private ToolBar customToolBar;
    ToolBar mongorcToolBar;
    Text customPathText;
    Text mongorcPathText;
    Button mongorcButton;

    public ShellSettingsPanel(Composite parent) {
        super(parent, SWT.NONE);
        initControls();
    }

    private void initControls() {
        // Uses zero margins, leaving the padding to the enclosing page's composite.
        setLayout(GridLayoutBuilder.create()
                .numColumns(4)
                .margins(0, 0)
                .build());
        setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());
        // The order of creation sets the row order in the grid: the version row, the executable
        // choices, the separator, then the mongorc section.
        this.createVersionControls();
        this.createExecutableControls();
        this.createSeparator();
        this.createMongorcControls();
    }

    private void createSeparator() {
        Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.TOP)
                .grab(true, false)
                .span(4, 1)
                .build());
    }

    private void createMongorcControls() {
        this.mongorcButton = new Button(this, SWT.CHECK);
        // The check box fills its own row; below it, the path text takes three columns and the
        // browse bar the fourth.
        this.mongorcButton.setLayoutData(LayoutDataBuilder.fillDefaults().span(4, 1).build());
        this.mongorcButton.setText("Use the following mongorc.js file");
        this.mongorcPathText = new Text(this, SWT.BORDER);
        this.mongorcPathText.setLayoutData(LayoutDataBuilder.swtDefaults()
                .grab(true, false)
                .span(3, 1)
                .build());
        this.mongorcToolBar = WidgetFactory.TOOL_BAR.create(this);
        this.mongorcToolBar.setLayoutData(LayoutDataBuilder.swtDefaults().build());
        ToolItem browseItem = new ToolItem(this.mongorcToolBar, SWT.PUSH);
        browseItem.setImage(IconRegistry.getImage(IconKey.FilePicker));
        browseItem.addSelectionListener(new MongorcBrowseListener(this));
        // The mongorc field and browse bar start disabled to match the unticked box, and stored
        // values arrive later through setMongorcEnabled.
        this.mongorcToolBar.setEnabled(false);
        this.mongorcButton.setSelection(false);
        this.mongorcButton.addSelectionListener(new MongorcToggleListener(this));
        this.mongorcPathText.setEnabled(false);
    }

    private void createExecutableControls() {
        this.bundledButton = new Button(this, SWT.RADIO);
        // A null version gives the label without a version part until loadVersionInfo fills it in.
        this.bundledButton.setText(this.bundledLabel(null));
        this.bundledButton.addSelectionListener(new BundledResetListener(this));
        // Without bundled shells, the bundled radio is disabled and shares its row with an info
        // button, so it spans three columns instead of four.
        boolean isLegacyLicense = !ShellExecutables.hasBundledShells();
        if (isLegacyLicense) {
            this.bundledButton.setEnabled(false);
            this.bundledButton.setLayoutData(LayoutDataBuilder.swtDefaults().span(3, 1).build());
            ToolBar infoToolbar = WidgetFactory.TOOL_BAR.create(this);
            infoToolbar.setLayoutData(LayoutDataBuilder.swtDefaults()
                    .align(SWT.LEFT, SWT.CENTER)
                    .grab(false, false)
                    .build());
            ToolItem infoItem = new ToolItem(infoToolbar, SWT.PUSH);
            infoItem.setImage(IconRegistry.getImage(IconKey.Info));
            infoItem.addSelectionListener(new BundledInfoListener(this, infoToolbar));
        } else {
            this.bundledButton.setLayoutData(LayoutDataBuilder.swtDefaults().span(4, 1).build());
        }
        this.pathButton = new Button(this, SWT.RADIO);
        this.pathButton.setLayoutData(LayoutDataBuilder.swtDefaults().span(4, 1).build());
        this.pathButton.setText("Use the 'mongo' executable found on the 'PATH' environment variable");
        this.pathButton.addSelectionListener(new PathResetListener(this));
        this.customButton = new Button(this, SWT.RADIO);
        this.customButton.setLayoutData(LayoutDataBuilder.swtDefaults().span(4, 1).build());
        this.customButton.setText("Use the following 'mongo' or 'mongosh' (starting from 1.1.1) executable:");
        this.customPathText = new Text(this, SWT.BORDER);
        this.customPathText.setLayoutData(LayoutDataBuilder.swtDefaults()
                .grab(true, false)
                .span(3, 1)
                .build());
        // The custom path widgets start disabled; CustomEnableListener or selectExecutable turns
        // them on.
        this.customPathText.setEnabled(false);
        this.customButton.addSelectionListener(new CustomEnableListener(this));
        this.customToolBar = WidgetFactory.TOOL_BAR.create(this);
        this.customToolBar.setLayoutData(LayoutDataBuilder.swtDefaults().build());
        ToolItem browseItem = new ToolItem(this.customToolBar, SWT.PUSH);
        browseItem.setImage(IconRegistry.getImage(IconKey.FilePicker));
        browseItem.addSelectionListener(new CustomBrowseListener(this));
        this.customToolBar.setEnabled(false);
        this.updateControlStates();
    }

    private void createVersionControls() {
        Label versionLabel = new Label(this, SWT.NONE);
        // The label spans two columns and the combo takes the third, leaving the fourth for the
        // info button.
        versionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).build());
        versionLabel.setText("Select the version of the MongoDB shell bundled with Studio 3T:");
        List<ShellVersion> versions = listVersions();
        this.versionCombo = new ObjectCombo<>(this, versions, ShellVersion::getUserString);
        this.versionCombo.setLayoutData(
                LayoutDataBuilder.fillDefaults()
                        .grab(true, false)
                        .hint(Platform.isWindows() ? 60 : 105, 5)
                        .align(SWT.RIGHT, SWT.FILL)
                        .build()
        );
        // Every selection in the combo starts a new background probe of that version.
        this.versionCombo.onSelect(this::loadVersionInfo);
        this.updateControlStates();
        ToolBar infoToolbar = WidgetFactory.TOOL_BAR.create(this);
        infoToolbar.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.RIGHT, SWT.CENTER)
                .grab(false, false)
                .build());
        ToolItem infoItem = new ToolItem(infoToolbar, SWT.PUSH);
        infoItem.setImage(IconRegistry.getImage(IconKey.Info));
        infoItem.addSelectionListener(new CustomInfoListener(this, infoToolbar));
    }

    private String bundledLabel(String version) {
        // For example, version "4.4.6" inserts "(ver. 4.4.6) " into the label, while null or empty
        // leaves the bracket out.
        return "Use the 'mongo' executable " + (Strings.isNullOrEmpty(version) ? "" : "(ver. " + version + ") ") + "bundled with Studio 3T";
    }

    // Looks up the version of the selected bundled shell off the UI thread, then shows it in the radio label.
    private void loadVersionInfo(ShellVersion selectedVersion) {
        (new BackgroundThread(() -> {
            // Runs on the background thread, so inspecting the executable does not block the UI; a
            // failed probe yields null.
            String version = this.lookupVersionString(selectedVersion);
            // SWT widgets may only be touched on the UI thread, so the label change is posted
            // there; by then the panel may be disposed, which updateBundledLabel checks.
            UiUtils.asyncExec(() -> this.updateBundledLabel(version));
        }, "IntelliShellPreferences::updateVersions")).start();
    }

    public void setVersion(ShellVersion version) {
        this.versionCombo.setSelectedItem(version);
        // Reads the selection back rather than reusing the argument, so the probe runs for
        // whatever the combo actually holds after setSelectedItem.
        this.loadVersionInfo(this.versionCombo.getSelectedItem());
    }

    /**
     * Affects only the custom path field and its browse bar; the radio selection is left to the
     * caller.
     */
    final void setCustomEnabled(boolean enabled) {
        this.customPathText.setEnabled(enabled);
        this.customToolBar.setEnabled(enabled);
    }

    private List<ShellVersion> listVersions() {
        List<ShellVersion> versions = new ArrayList<>();

        for (ShellVersion version : ShellVersion.values()) {
            if (!version.equals(ShellVersion.AUTO)) {
                versions.add(version);
            }
        }

        return versions;
    }

    private String lookupVersionString(ShellVersion version) {
        MongoVersion shellVersion = null;

        try {
            // Any exception is logged at debug level and leaves the version null, so the label
            // then shows no version.
            shellVersion = ShellInspector.inspect(ShellExecutables.bundled(version).getExecutablePath()).versionInfo;
        } catch (Exception e) {
            Logger.debug(e);
        }

        return shellVersion == null ? null : shellVersion.getVersionText();
    }

    public ShellVersion getVersion() {
        return this.versionCombo.getSelectedItem();
    }

    public void selectExecutable(ShellExecutable exe) {
        // Dispatches on the executable's runtime type; null or any other type falls back to the
        // bundled option.
        if (exe instanceof BundledShell) {
            this.bundledButton.setSelection(true);
        } else if (exe instanceof PathShell) {
            this.pathButton.setSelection(true);
        } else if (exe instanceof CustomShell) {
            // Only the custom case enables and fills the path field; the other cases leave its
            // state and text as they were.
            this.customButton.setSelection(true);
            this.setCustomEnabled(true);
            this.customPathText.setText(exe.getPath());
        } else {
            this.bundledButton.setSelection(true);
        }

        // Called last so the combo is enabled only if the bundled radio ended up selected.
        this.updateControlStates();
    }

    public ShellExecutable getExecutable() {
        return this.resolveExecutable(this.versionCombo.getSelectedItem());
    }

    private ShellExecutable resolveExecutable(ShellVersion version) {
        if (this.bundledButton.getSelection()) {
            // Only the bundled choice uses the version; the PATH and custom choices ignore the
            // combo.
            return ShellExecutables.bundled(version);
        } else if (this.pathButton.getSelection()) {
            return ShellExecutables.onPath();
        } else {
            // With no radio selected the result is null; the custom path is passed as typed, even
            // when empty.
            return this.customButton.getSelection() ? ShellExecutables.custom(this.customPathText.getText()) : null;
        }
    }

    public void setMongorcEnabled(boolean enabled) {
        // SWT throws when a disposed widget is used, so each mongorc accessor checks for disposal
        // first.
        if (!UiUtils.isDisposed(this.mongorcButton)) {
            this.mongorcButton.setSelection(enabled);
            this.mongorcPathText.setEnabled(enabled);
            this.mongorcToolBar.setEnabled(enabled);
        }

    }

    public void setMongorcPath(String path) {
        if (!UiUtils.isDisposed(this.mongorcPathText)) {
            this.mongorcPathText.setText(path);
        }

    }

    public String getMongorcPath() {
        // Returns null once the field is disposed, which isMongorcUsable treats the same as an
        // empty path.
        return UiUtils.isDisposed(this.mongorcPathText) ? null : this.mongorcPathText.getText();
    }

    public boolean isMongorcUsable() {
        // For example, a ticked box with an empty field gives false, and so does either widget
        // being disposed.
        return UiUtils.isDisposed(this.mongorcButton) || UiUtils.isDisposed(this.mongorcPathText) ? false : this.mongorcButton.getSelection() && !Strings.isNullOrEmpty(this.getMongorcPath());
    }

    private void updateBundledLabel(String version) {
        // This runs later on the UI thread, by which time the button or the panel may have been
        // disposed.
        if (!UiUtils.isDisposed(this.bundledButton) && !UiUtils.isDisposed(this)) {
            this.bundledButton.setText(this.bundledLabel(version));
            this.update();
            // The panel is laid out again because the new label text changes the radio's preferred
            // size.
            this.layout();
        }
    }

    // The version combo is only usable when bundled shells exist and the bundled option is chosen.
    final void updateControlStates() {
        if (!UiUtils.isDisposed(this.versionCombo)) {
            // The panel's own enabled state also gates the combo, so a disabled panel disables it
            // whatever the radio state.
            boolean enabled = this.isEnabled();
            boolean isLicensed = ShellExecutables.hasBundledShells();
            boolean bundledSelected = !UiUtils.isDisposed(this.bundledButton) && this.bundledButton.getSelection();
            this.versionCombo.setEnabled(enabled && isLicensed && bundledSelected);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Children are set one by one so the bundled radio stays off without bundled shells and
        // the custom field follows its radio.
        super.setEnabled(enabled);
        boolean isLicensed = ShellExecutables.hasBundledShells();
        this.bundledButton.setEnabled(isLicensed && enabled);
        this.customButton.setEnabled(enabled);
        // For example, enabling the panel while the PATH radio is selected keeps the custom field
        // and browse bar disabled.
        this.setCustomEnabled(this.customButton.getSelection() && enabled);
        this.pathButton.setEnabled(enabled);
        // The mongorc path field and browse bar are not changed here; they keep the state last set
        // by the toggle or by setMongorcEnabled.
        this.mongorcButton.setEnabled(enabled);
        this.updateControlStates();
    }
}
