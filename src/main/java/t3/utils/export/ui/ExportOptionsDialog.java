/*
 * Builds the resizable export options dialog and keeps a working copy of export settings in its
 * own fields. The constructor copies the values out of an ExportSettings, widget listeners write
 * each edit back into those fields, and buildSettings packs the current values into a new
 * ExportSettings. saveToPreferences writes the same values to the "ExportTab" preference node. The
 * dialog area is a tab folder with a general page (target folder, file name with a placeholder
 * menu, reserved-character replacement, cursor timeout) and an advanced page (show or hide
 * incremental execution). updateButtons sets whether OK and "Set as default" are enabled, and it
 * has no effect until createButtonBar has created both buttons.
 */
package t3.utils.export.ui;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.LicenseLinks;
import t3.utils.FileNameUtils;
import t3.utils.LicenseFeature;
import t3.utils.LicenseChecker;
import t3.utils.Platform;
import t3.utils.export.ExportSettings;
import t3.utils.gui.AppFonts;
import t3.utils.gui.FontKey;
import t3.utils.gui.PathField;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.prefs.PreferenceService;
import t3.utils.prefs.PreferenceNode;
import t3.utils.swt.ExtendedTabFolder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.importexport.PlaceholderNames;

public class ExportOptionsDialog extends Dialog {
	private PathField pathField;
	private Text replacementField;
	/**
	 * Package-private, like the other non-private fields here, so listener classes in the same
	 * package that are built with this dialog can reach it.
	 */
	Button disableTimeoutCheck;
	private Button setDefaultButton;
	private Button okButton;
	Text fileNameField;
	
	boolean defaultAllowed;
	/**
	 * Starts true; updateButtons enables OK and "Set as default" only while this is true and the
	 * path is valid.
	 */
	boolean allowDefaultUpdate = true;
	/**
	 * These fields form the working copy that the listeners edit and that buildSettings and
	 * saveToPreferences read.
	 */
	boolean disableCursorTimeout;
	
	/**
	 * The field initializer runs right after super(shell) and before the constructor body, so the
	 * platform check happens once per dialog.
	 */
	final String pathRuleMessage = buildPathRuleMessage();
	
	private String defaultPath;
	String defaultFilePlaceholder;
	private String invalidCharReplacement;
	boolean showIncrementalExecution;
	
	/**
	 * Only copies values here; JFace creates the widgets later, when the dialog is created or
	 * opened.
	 */
	public ExportOptionsDialog(Shell shell, ExportSettings settings, boolean defaultAllowed) {
		super(shell);
		this.defaultAllowed = defaultAllowed;
		
		disableCursorTimeout = settings.disableCursorTimeout;
		defaultPath = settings.getDefaultPath();
		defaultFilePlaceholder = settings.getDefaultFilePlaceholder();
		invalidCharReplacement = settings.invalidCharReplacement;
		showIncrementalExecution = settings.showIncrementalExecution;
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Two columns: the left one holds "Set as default" and the right one holds the standard
		// button bar that the superclass adds below.
		container.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).extendedMargins(10, 0, 0, 0).spacing(4, 4).build());
		container.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.BOTTOM).grab(true, false).build());
		
		this.setDefaultButton = new Button(container, SWT.PUSH);
		this.setDefaultButton.setText("Set as default");
		// Grabbing the free horizontal space pushes the standard buttons to the right edge.
		this.setDefaultButton.setLayoutData(LayoutDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());
		this.setDefaultButton.addSelectionListener(new SetDefaultListener(this));
		
		// The superclass builds its own composite with the OK and Cancel buttons inside the second
		// column of this container.
		super.createButtonBar(container);
		
		// The OK button exists only after the superclass call above, so this lookup and
		// updateButtons must come after it.
		this.okButton = getButton(IDialogConstants.OK_ID);
		// Sets the initial enabled state, because the path copied from the settings may already be
		// invalid.
		this.updateButtons();
		return container;
	}
	
	/**
	 * Stores the working copy and not the widgets; the last key is
	 * "showIncrementalExecutionOptions", which differs from the field name.
	 */
	final void saveToPreferences() {
		PreferenceNode prefs = PreferenceService.getInstance().node("ExportTab");
		prefs.putString("defaultPath", defaultPath);
		prefs.putString("defaultFilePlaceholder", defaultFilePlaceholder);
		prefs.putString("invalidCharReplacement", invalidCharReplacement);
		prefs.putBoolean("disableCursorTimeout", disableCursorTimeout);
		prefs.putBoolean("showIncrementalExecutionOptions", showIncrementalExecution);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// The title is set before the superclass builds the dialog area and the button bar.
		getShell().setText("Export options");
		return super.createContents(parent);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		container.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		createGeneralTab(container);
		return container;
	}
	
	private void createGeneralTab(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// The 475 width hint matches the minimum shell width set in configureShell.
		container.setLayout(GridLayoutBuilder.create().extendedMargins(14, 14, 14, 0).spacing(-1, 10).build());
		container.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(475, SWT.DEFAULT).build());
		
		ExtendedTabFolder subfolder = new ExtendedTabFolder(container, true);
		subfolder.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		
		CTabItem tabItem = new CTabItem(subfolder, SWT.NONE);
		tabItem.setText("General export settings");
		tabItem.setControl(createGeneralPage(subfolder));
		
		tabItem = new CTabItem(subfolder, SWT.NONE);
		tabItem.setText("Advanced features");
		tabItem.setControl(createAdvancedPage(subfolder));
	}
	
	private Composite createGeneralPage(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().extendedMargins(15, 15, 5, 25).spacing(-1, 10).build());
		container.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		Label label = new Label(container, SWT.NONE);
		label.setText("Target folder for new export units");
		label.setFont(AppFonts.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		// Snapshot of the path at the time the page is built; the third supplier below always
		// returns this value, not the live defaultPath.
		String initialPath = new String(defaultPath);
		// The first callback takes each typed path. The second opens a folder chooser that starts
		// at the current path; on cancel DirectoryDialog.open returns null, so defaultPath stays
		// unchanged and null is passed back.
		pathField = new PathField(container, (Consumer<String>) (path) -> {
			defaultPath = path;
		}, () -> {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setFilterPath(defaultPath);
			String selected = dialog.open();
			if (selected != null) {
				defaultPath = selected;
			}
			return selected;
		}, () -> initialPath);
		pathField.setPath(defaultPath);
		pathField.addPathListener(new PathChangedListener(this));
		createFileNameRow(container);
		new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		label = new Label(container, SWT.NONE);
		label.setText("Replace OS reserved characters");
		label.setFont(AppFonts.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		Composite row = new Composite(container, SWT.NONE);
		row.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 5).build());
		row.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		Label textLabel = new Label(row, SWT.WRAP);
		textLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		textLabel.setText("Certain characters are reserved by the Operating System and may cause issues if present in the name of a file. DataForge replaces them in database and collection names when exporting from Server, Database, Collections, Views, GridFS buckets or System collections with the following:");
		// With a text limit of 1 the field holds at most one character, and SWT.CENTER centres it
		// in the narrow box.
		replacementField = new Text(row, SWT.BORDER | SWT.CENTER);
		replacementField.setText(invalidCharReplacement);
		replacementField.setTextLimit(1);
		replacementField.setLayoutData(LayoutDataBuilder.create().hint(20, SWT.DEFAULT).align(SWT.LEFT, SWT.FILL).grab(false, false).build());
		// the replacement itself must not be a reserved character
		replacementField.addVerifyListener((e) -> {
			e.doit = !FileNameUtils.containsReservedChars(e.text);
		});
		replacementField.addModifyListener((e) -> {
			// This mirrors every accepted change, so deleting the character leaves an empty
			// replacement string.
			invalidCharReplacement = replacementField.getText();
		});
		new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		label = new Label(container, SWT.NONE);
		label.setText("Export performance");
		label.setFont(AppFonts.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		row = new Composite(container, SWT.NONE);
		row.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 5).build());
		row.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		this.disableTimeoutCheck = new Button(row, SWT.CHECK);
		this.disableTimeoutCheck.setText("Disable cursor timeout");
		// The check box starts from the copied setting; DisableTimeoutListener gets the dialog so
		// it can reach this button and the field.
		this.disableTimeoutCheck.setSelection(disableCursorTimeout);
		this.disableTimeoutCheck.addSelectionListener(new DisableTimeoutListener(this));
		textLabel = new Label(row, SWT.WRAP);
		textLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		textLabel.setText("This option ensures a cursor never times out in the middle of an export operation. Uncheck this if you encounter issues with zombie cursors after exporting.");
		return container;
	}
	
	private void createFileNameRow(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("File name for new file-based export units");
		label.setFont(AppFonts.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		Composite row = new Composite(parent, SWT.NONE);
		// A row for the name field and the placeholder tool bar.
		row.setLayout(GridLayoutBuilder.create().margins(0, 0).numColumns(3).build());
		row.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		fileNameField = new Text(row, SWT.BORDER);
		fileNameField.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		// Added before setText, so the initial text below also fires a modify event to this
		// listener, because SWT Text.setText sends one.
		fileNameField.addModifyListener(new FileNameChangedListener(this));
		// A null placeholder leaves the field empty.
		if (defaultFilePlaceholder != null) {
			fileNameField.setText(defaultFilePlaceholder);
		}
		// The pop-up menu is owned by the shell; PlaceholderMenuListener receives it together with
		// the drop-down tool item below.
		Menu menu = new Menu(getShell());
		MenuItem mi = new MenuItem(menu, SWT.NONE);
		mi.setText("Export source - " + PlaceholderNames.EXPORT_SOURCE);
		// Each item passes its own placeholder constant to InsertPlaceholderListener; the last
		// item uses ClearPlaceholdersListener instead.
		mi.addSelectionListener(new InsertPlaceholderListener(this, PlaceholderNames.EXPORT_SOURCE));
		mi = new MenuItem(menu, SWT.NONE);
		mi.setText("Date and time - " + PlaceholderNames.DATETIME);
		mi.addSelectionListener(new InsertPlaceholderListener(this, PlaceholderNames.DATETIME));
		mi = new MenuItem(menu, SWT.NONE);
		mi.setText("Date - " + PlaceholderNames.DATE);
		mi.addSelectionListener(new InsertPlaceholderListener(this, PlaceholderNames.DATE));
		mi = new MenuItem(menu, SWT.NONE);
		mi.setText("Time - " + PlaceholderNames.TIME);
		mi.addSelectionListener(new InsertPlaceholderListener(this, PlaceholderNames.TIME));
		mi = new MenuItem(menu, SWT.NONE);
		mi.setText("Clear all");
		mi.addSelectionListener(new ClearPlaceholdersListener(this));
		ToolBar toolbar = WidgetFactory.TOOL_BAR.create(row);
		// SWT.DROP_DOWN gives the tool item an arrow part next to its icon.
		ToolItem phMenuItem = new ToolItem(toolbar, SWT.DROP_DOWN);
		phMenuItem.setImage(IconRegistry.getImage(IconKey.PlaceholderAdd));
		phMenuItem.addSelectionListener(new PlaceholderMenuListener(this, phMenuItem, menu));
	}
	
	private Composite createAdvancedPage(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().extendedMargins(15, 15, 5, 25).spacing(-1, 10).build());
		container.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		Label label = new Label(container, SWT.NONE);
		label.setText("Incremental Execution");
		label.setFont(AppFonts.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		// The notice group is shown only when the license lacks the PYLO feature; the description
		// and radio buttons below are created either way.
		if (!LicenseChecker.hasFeature(LicenseFeature.PYLO)) {
			Group notBox = new Group(container, SWT.NONE);
			notBox.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).build());
			notBox.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			Label iconLabel = new Label(notBox, SWT.NONE);
			iconLabel.setText("");
			iconLabel.setImage(IconRegistry.getImage(IconKey.Info));
			iconLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.TOP).build());
			Link link = new Link(notBox, SWT.WRAP);
			link.setText("Incremental execution is an Ultimate-only feature. To learn more about our Ultimate license, get in touch with our Sales team at " + LicenseLinks.salesEmail.toMailtoLink() + ".");
			UiUtils.enableLinks(link);
			link.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
		}
		Label description = new Label(container, SWT.WRAP);
		description.setText("Process only the documents added since the previous execution. When this feature is enabled, Incremental Execution can be enabled and configured for each export unit.");
		description.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		// SWT groups radio buttons that share a parent, so selecting one clears the other; the
		// initial selection mirrors showIncrementalExecution.
		Button showIncrementalBtn = new Button(container, SWT.RADIO);
		showIncrementalBtn.setText("Show Incremental Execution");
		showIncrementalBtn.setSelection(showIncrementalExecution);
		Button hideIncrementalBtn = new Button(container, SWT.RADIO);
		hideIncrementalBtn.setText("Hide Incremental Execution");
		hideIncrementalBtn.setSelection(!showIncrementalExecution);
		showIncrementalBtn.addSelectionListener(new ShowIncrementalListener(this));
		// The hide listener gets both buttons, while the show listener gets only the dialog.
		hideIncrementalBtn.addSelectionListener(new HideIncrementalListener(this, hideIncrementalBtn, showIncrementalBtn));
		return container;
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	public ExportSettings buildSettings() {
		// Reads the fields and not the widgets, so it still returns the edited values after the
		// dialog has closed and its widgets are disposed.
		return new ExportSettings(defaultPath, invalidCharReplacement, disableCursorTimeout, defaultFilePlaceholder, showIncrementalExecution);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Scales the 475 by 500 minimum through UiUtils to match the display scaling.
		shell.setMinimumSize(UiUtils.scaleX(475), UiUtils.scaleY(500));
	}
	
	/**
	 * Text.setSelection with one offset moves the caret there; for "abc" the offset is 3, which
	 * puts the caret after the last character.
	 */
	final void moveCaretToEnd() {
		fileNameField.setSelection(fileNameField.getText().length());
	}
	
	// An empty name is accepted; otherwise it must be usable as a file name on this OS
	final boolean isValidFileName(String filename) {
		// Returns false for any input once the file name widget is missing or disposed.
		if (UiUtils.isNullOrDisposed(this.fileNameField)) {
			return false;
		} else if (filename == null) {
			return false;
		} else {
			// Examples: "" returns true; "  " is blank and returns false; "report." and "report "
			// fail the trailing dot and space checks; other names must also avoid reserved
			// characters and reserved words.
			return filename.isEmpty() ? true : !filename.isBlank() && !filename.endsWith(".") && !filename.endsWith(" ") && !FileNameUtils.containsReservedChars(filename) && !FileNameUtils.isReservedWord(filename);
		}
	}
	
	/**
	 * Both buttons are null until createButtonBar runs, so earlier calls do nothing.
	 */
	final void updateButtons() {
		if (!UiUtils.isNullOrDisposed(this.setDefaultButton) && !UiUtils.isNullOrDisposed(this.okButton)) {
			this.setDefaultButton.setEnabled(this.pathField.isValid() && this.allowDefaultUpdate);
			this.okButton.setEnabled(this.pathField.isValid() && this.allowDefaultUpdate);
		}
	}
	
	/**
	 * Called from the field initializer above. The Windows text adds the trailing space and dot
	 * and the reserved-word rules, which isValidFileName also checks.
	 */
	private String buildPathRuleMessage() {
		String invalidChars = FileNameUtils.getReservedChars() + "\n";
		if (Platform.isWindows()) {
			return "The path can't contain any of the following characters: " + invalidChars + "The path can't contain ended with space or dot\nThe path can't consist of whitespace(s)\nThe path can't contain any OS reserved words\n";
		} else {
			return "The path can't contain any of the following characters: " + invalidChars + "The path can't consist of whitespace(s)";
		}
	}
}
