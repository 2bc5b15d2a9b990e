/*
 * Builds a panel for one unit's incremental execution settings and keeps it up to date. A stack
 * layout shows either the licensed panel (status text plus a configure button) or a license
 * notice; refreshMode chooses which. A second stack inside the licensed panel shows one of three
 * status labels, chosen by refreshStatus from the unit's active flag, display name and stored
 * resume point. The panel subscribes to SettingsProvider under the unit's id, moves that
 * subscription when the id changes, and drops its listeners when the root is disposed. The
 * caller's onLayout runs after each relayout, and onReady runs after status refreshes once
 * construction has finished.
 */
package t3.utils.export.ui;

import com.google.common.base.Strings;

import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.LicenseLinks;
import t3.utils.LicenseFeature;
import t3.utils.LicenseChecker;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.importexport.EncryptedField;
import t3.utils.importexport.SettingsProvider;
import t3.utils.importexport.UnitContext;
import t3.utils.importexport.UnitIdListener;

public class IncrementalExecutionPanel {
	final UnitContext unitModel;
	/**
	 * Stays false until buildUi ends, so refreshStatus calls made during construction never run
	 * onReady.
	 */
	private boolean initialized = false;
	private Composite root;
	private Label separator;
	private Composite ultimateNoticePanel;
	private Composite modePanel;
	private StackLayout modeLayout;
	private Composite enabledPanel;
	private Composite statusPanel;
	private StackLayout statusLayout;
	private Label disabledLabel;
	private Label unconfiguredLabel;
	private Label resumeLabel;
	Runnable onRefresh;
	private Runnable onLayout;
	private Runnable onReady;
	Supplier stateSupplier;
	
	/**
	 * The whole UI is built here. onLayout runs during construction, through refreshMode, so the
	 * callback must already work.
	 */
	public IncrementalExecutionPanel(Composite parent, UnitContext unitModel, Runnable onRefresh, boolean show, Runnable onLayout, Runnable onReady, Supplier stateSupplier) {
		this.unitModel = unitModel;
		this.onRefresh = onRefresh;
		this.onLayout = onLayout;
		this.onReady = onReady;
		this.stateSupplier = stateSupplier;
		this.buildUi(parent, show);
	}
	
	private void buildUi(Composite parent, boolean show) {
		this.root = new Composite(parent, SWT.NONE);
		// Two columns so the title label and the help icon share a row; the separator and the mode
		// panel span both columns.
		this.root.setLayout(GridLayoutBuilder.create().extendedMargins(0, 0, 0, 0).margins(0, 0).spacing(0, 8).numColumns(2).equalWidth(false).build());
		this.root.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		this.separator = new Label(this.root, SWT.SEPARATOR | SWT.HORIZONTAL);
		this.separator.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(2, 1).build());
		Label label = new Label(this.root, SWT.NONE);
		label.setText("Incremental execution options");
		// Bold variant of the JFace default font.
		label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
		UiUtils.createHelpIcon(this.root, "Every time you export this export unit, DataForge will remember the value the last document to be exported had for the chosen field.\nOn subsequent exports, DataForge will resume from the document with the next greater value instead of exporting all documents.\n\nYou can hide this by clicking on the 'General export settings' button and selecting 'Hide Incremental Execution'").setLayoutData(LayoutDataBuilder.create().align(SWT.LEFT, SWT.CENTER).build());
		this.modePanel = new Composite(this.root, SWT.NONE);
		this.modeLayout = new StackLayout();
		this.modePanel.setLayout(this.modeLayout);
		this.modePanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).span(2, 1).build());
		this.enabledPanel = new Composite(this.modePanel, SWT.NONE);
		this.enabledPanel.setLayout(GridLayoutBuilder.create().margins(0, 0).numColumns(2).build());
		this.enabledPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		// Must come before refreshMode, which reads statusPanel's layout data.
		this.buildStatusPanel(this.enabledPanel);
		ToolBar toolbar = WidgetFactory.TOOL_BAR.create(this.enabledPanel);
		ToolItem toggleIE = new ToolItem(toolbar, SWT.PUSH);
		toggleIE.setImage(IconRegistry.getImage(IconKey.IncrementalExecution));
		toggleIE.setText("Configure incremental execution");
		toggleIE.addSelectionListener(new ConfigureIncrementalListener(this, parent, show));
		// A sibling of enabledPanel in the same stack; refreshMode puts exactly one of the two on
		// top.
		this.ultimateNoticePanel = new Composite(this.modePanel, SWT.NONE);
		this.ultimateNoticePanel.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		this.ultimateNoticePanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		Link link = new Link(this.ultimateNoticePanel, SWT.WRAP);
		link.setText("Incremental execution is an Ultimate-only feature. To learn more about our Ultimate license, get in touch with our Sales team at " + LicenseLinks.salesEmail.toMailtoLink() + ".");
		UiUtils.enableLinks(link);
		link.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
		this.refreshMode();
		// follow the unit when its id changes
		UnitIdListener idListener = (oldId, newId) -> {
			this.unregisterListener(oldId);
			this.registerListener(newId);
			this.refreshStatus();
		};
		this.unitModel.addUnitIdListener(idListener);
		// This removes the id listener; the SettingsProvider subscription is removed by the
		// dispose listener added in buildStatusPanel.
		this.root.addDisposeListener((e) -> {
			this.unitModel.removeUnitIdListener(idListener);
		});
		// Set last, so that every refresh queued while building captured ready as false.
		this.initialized = true;
	}
	
	/**
	 * Three labels share one stack; refreshStatus decides which one is on top.
	 */
	private void buildStatusPanel(Composite parent) {
		this.statusLayout = new StackLayout();
		this.statusPanel = new Composite(parent, SWT.NONE);
		this.statusPanel.setLayout(this.statusLayout);
		this.statusPanel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());
		this.disabledLabel = new Label(this.statusPanel, SWT.NONE);
		this.disabledLabel.setText("Incremental execution is disabled for this unit");
		this.unconfiguredLabel = new Label(this.statusPanel, SWT.NONE);
		this.unconfiguredLabel.setText("Incremental execution is enabled for this unit, but not currently configured");
		// SWT.WRAP lets the long resume-point sentence wrap instead of widening the panel.
		this.resumeLabel = new Label(this.statusPanel, SWT.WRAP);
		this.resumeLabel.setText("No previous incremental export executed");
		this.registerListener(this.unitModel.getUnitId());
		this.root.addDisposeListener((e) -> {
			// Reads the id at disposal time, which after any id change is the id registered most
			// recently by the listener above.
			this.unregisterListener(this.unitModel.getUnitId());
		});
		this.refreshStatus();
	}
	
	private void registerListener(UUID id) {
		SettingsProvider.getInstance().addListener(id, this::refreshStatus);
	}
	
	private void unregisterListener(UUID id) {
		SettingsProvider.getInstance().removeListener(id);
	}
	
	public Composite getEnabledPanel() {
		return this.enabledPanel;
	}
	
	/**
	 * The license is checked on every call, so calling this again after a license change switches
	 * the panel. Setting exclude keeps GridLayout from reserving space for the hidden status
	 * panel.
	 */
	public void refreshMode() {
		if (!LicenseChecker.hasFeature(LicenseFeature.PYLO)) {
			this.modeLayout.topControl = this.ultimateNoticePanel;
			this.statusPanel.setVisible(false);
			((GridData)this.statusPanel.getLayoutData()).exclude = true;
		} else {
			this.modeLayout.topControl = this.enabledPanel;
			this.statusPanel.setVisible(true);
			((GridData)this.statusPanel.getLayoutData()).exclude = false;
		}
		
		this.modePanel.layout();
		this.root.layout();
		this.onLayout.run();
	}
	
	/**
	 * Hiding also marks the unit inactive; showing it again does not reactivate the unit.
	 */
	public void setVisible(boolean visible) {
		this.root.setVisible(visible);
		((GridData)this.root.getLayoutData()).exclude = !visible;
		if (!visible) {
			this.unitModel.setActive(false);
		}
		
		this.refreshStatus();
		this.root.layout();
	}
	
	/**
	 * ready is captured now, but the widget update is queued through UiUtils.asyncExec. The
	 * disposed check covers a root that is disposed before the queued code runs.
	 */
	final void refreshStatus() {
		boolean ready = this.initialized;
		UiUtils.asyncExec(() -> {
			if (!this.root.isDisposed()) {
				// Order of checks: an inactive unit shows the disabled label; an active unit with
				// a null or empty display name shows the unconfigured label; otherwise the resume
				// label shows the stored resume point, or the default text when there is none.
				if (!this.unitModel.isActive()) {
					this.statusLayout.topControl = this.disabledLabel;
				} else if (Strings.isNullOrEmpty(this.unitModel.getDisplayName())) {
					this.statusLayout.topControl = this.unconfiguredLabel;
				} else {
					this.statusLayout.topControl = this.resumeLabel;
					EncryptedField resumePoint = SettingsProvider.getInstance().getResumePoint(this.unitModel.getUnitId());
					if (resumePoint == null) {
						this.resumeLabel.setText("No previous incremental export executed");
					} else {
						this.resumeLabel.setText("The current resume point is \"" + resumePoint.getFieldName() + "\" : " + resumePoint.getFieldValue() + ". DataForge will resume the export from the document with the next greater value.");
					}
				}
				
				// Packing recomputes the size, because the resume text may have changed length.
				this.modePanel.pack();
				this.root.layout();
				this.onLayout.run();
				if (ready) {
					this.onReady.run();
				}
				
			}
		});
	}
}
