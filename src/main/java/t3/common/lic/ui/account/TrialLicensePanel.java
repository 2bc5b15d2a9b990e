/*
 * Builds a bordered, read-only panel that summarises the current trial: a bold heading, a one-line
 * description of what the trial covers, and the trial's expiration date. Everything is created in
 * the constructor from the TrialLicense passed in, and no method updates it later, so showing a
 * different trial takes a new panel.
 */
package t3.common.lic.ui.account;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.common.lic.trial.TrialLicense;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;

/**
 * Panel with info on current trial license.
 *
 */
class TrialLicensePanel extends Composite {

    /**
     * Creates an info panel for the given license.
     * @param parent The parent control.
     * @param trialLicense The trial license.
     */
    public TrialLicensePanel(final Composite parent, final TrialLicense trialLicense) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().equalWidth(false).margins(10, 10).build());
        setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        // Draws a border on every paint, using the theme colour named smooth-border with system
        // gray passed as the fallback.
        addPaintListener(e ->
                UiUtils.paintBorder(e.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY))));

        final Label lbl = new Label(this, 1);
        lbl.setText("Studio 3T Trial License");
        lbl.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        lbl.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        final Label lbl1 = new Label(this, SWT.NONE);
        lbl1.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        lbl1.setText("Free evaluation of all Basic, Pro and Ultimate features.");

        // A nested two-column composite with zero margins and spacing keeps the caption and the
        // date together on one line.
        final Composite f = new Composite(this, SWT.NONE);
        f.setLayout(GridLayoutBuilder.create().numColumns(2).margins(0, 0).spacing(0, 0).build());
        f.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).build());

        final Label lbl2 = new Label(f, SWT.NONE);
        lbl2.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        lbl2.setText("This trial is valid until: ");

        final Label lbl3 = new Label(f, SWT.NONE);
        lbl3.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        // Formatted in English FULL style, so weekday and month name are spelled out whatever the
        // default locale; only the date is bold.
        lbl3.setText(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)
                .withLocale(Locale.ENGLISH).format(trialLicense.getExpirationDate()));
        lbl3.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    }
}
