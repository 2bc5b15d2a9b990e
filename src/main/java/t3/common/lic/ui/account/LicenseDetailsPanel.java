/*
 * Builds a bordered two-column panel of read-only text fields that show who a standalone license
 * belongs to and what it covers, with captions on the left and values filling the right. The
 * constructor creates every widget once. setLicensee fills the three person fields, and
 * showLicense clears and refills the other license fields from a LicenseDetails object, so the two
 * calls are independent and may come in either order. Any change to the status text repacks the
 * enclosing shell. When canDeleteLicense returns true, a delete button is added whose clicks run
 * the action stored by setDeleteAction, through DeleteButtonListener.
 */
package t3.common.lic.ui.account;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.common.lic.standalone.LicenseDetails;
import t3.utils.Edition;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;
import t3.utils.swt.WidgetFactory;

/**
 * Panel displaying license details.
 *
 */
class LicenseDetailsPanel extends Composite {

    /**
     * The six fields from here through statusText are written only by showLicense.
     */
    private final Text customerNameText;

    private final Text companyNameText;

    private final Text expirationText;

    private final Text licensedUsersText;

    private final Text editionsText;

    private final Text statusText;

    /**
     * The first name, last name and email fields are written only by setLicensee, so showLicense
     * leaves them untouched when the license changes.
     */
    private final Text firstNameText;

    private final Text lastNameText;

    private final Text emailText;

    /**
     * Package-private so DeleteButtonListener can read it when clicked; null makes the button do
     * nothing.
     */
    Runnable deleteAction;

    /**
     * Creates the panel displaying the license.
     * @param parent The parent control.
     */
    public LicenseDetailsPanel(final Composite parent) {
        super(parent, SWT.NONE);
        // The columns have unequal widths, so caption labels keep their natural width and the
        // value fields take the rest.
        setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(10, 10).build());
        setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        // Draws a border on every paint, using the theme colour named smooth-border with system
        // gray passed as the fallback.
        addPaintListener(e ->
            UiUtils.paintBorder(e.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY))));

        final Label lblNewLabel = new Label(this, SWT.NONE);
        // Spans both columns so the heading sits above the caption/value grid instead of taking a
        // caption cell.
        lblNewLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).span(2, 1).grab(false, false).build());
        lblNewLabel.setText("Studio 3T Standalone License");
        lblNewLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // A wrapper composite spanning both columns, with its own margins, holds the licensed-to
        // line apart from the grid.
        final Composite composite = new Composite(this, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).span(2, 1).build());
        composite.setLayout(GridLayoutBuilder.create().margins(0, 5).build());

        final Label lblLicensedToLabel = new Label(composite, SWT.NONE);
        lblLicensedToLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        lblLicensedToLabel.setText("This software is licensed to:");

        final Label firstNameLabel = new Label(this, SWT.NONE);
        firstNameLabel.setText("First Name:");

        // Each caption label is created just before its Text so the grid puts them in the same
        // row; creating widgets out of this order would shift every later pair.
        firstNameText = WidgetFactory.TEXT.create(this);
        firstNameText.setEditable(false);
        firstNameText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

        final Label lastNameLabel = new Label(this, SWT.NONE);
        lastNameLabel.setText("Last Name:");

        lastNameText = WidgetFactory.TEXT.create(this);
        lastNameText.setEditable(false);
        lastNameText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

        final Label emailLabel = new Label(this, SWT.NONE);
        emailLabel.setText("Email:");

        emailText = WidgetFactory.TEXT.create(this);
        emailText.setEditable(false);
        emailText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

        final Label customerNameLabel = new Label(this, SWT.NONE);
        customerNameLabel.setText("Customer name:");

        customerNameText = WidgetFactory.TEXT.create(this);
        customerNameText.setEditable(false);
        customerNameText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

        final Label companyNameLabel = new Label(this, SWT.NONE);
        companyNameLabel.setText("Company name:");

        companyNameText = WidgetFactory.TEXT.create(this);
        companyNameText.setEditable(false);
        companyNameText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

        final Label expirationLabel = new Label(this, SWT.NONE);
        expirationLabel.setText("Expiration date:");

        expirationText = WidgetFactory.TEXT.create(this);
        expirationText.setEditable(false);
        expirationText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

        final Label licensedUsersLabel = new Label(this, SWT.NONE);
        licensedUsersLabel.setText("Licensed users:");

        licensedUsersText = WidgetFactory.TEXT.create(this);
        licensedUsersText.setEditable(false);
        licensedUsersText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

        final Label licensedEditionsLabel = new Label(this, SWT.NONE);
        licensedEditionsLabel.setText("Licensed editions:");

        editionsText = WidgetFactory.TEXT.create(this);
        editionsText.setEditable(false);
        editionsText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

        final Label statusLabel = new Label(this, SWT.NONE);
        statusLabel.setText("License status:");

        statusText = WidgetFactory.TEXT.create(this);
        statusText.setEditable(false);
        statusText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
        // showLicense sets this text on each call, so repacking here resizes the window to fit the
        // newly filled fields.
        statusText.addModifyListener(e -> getShell().pack(true));

        // The delete area, its button and its listener are created only when canDeleteLicense
        // returns true.
        if (canDeleteLicense()) {
            final Composite deleteArea = new Composite(this, SWT.NONE);
            deleteArea.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).spacing(15, 15).margins(0, 10).build());
            deleteArea.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(false, true).build());

            final Button deleteButton = new Button(deleteArea, SWT.NONE);
            deleteButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
            deleteButton.setText("Delete this license");
            // The listener reads deleteAction when clicked, so setDeleteAction may be called after
            // construction.
            deleteButton.addSelectionListener(new DeleteButtonListener(this));

            final Label deleteLabel = new Label(deleteArea, SWT.WRAP);
            // The 400-pixel width hint makes the wrapping label break into lines instead of
            // widening the panel.
            deleteLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER)
                    .hint(400, -1).span(1, 1).grab(true, false).build());
            deleteLabel.setText("Use this option to delete the installed license key.");
        }
    }

    /**
     * Can a license be deleted.
     * @return <code>true</code> if a license can be deleted.
     */
    private boolean canDeleteLicense() {
        return false;
    }

    /**
     * Set a custom action to be associated with the 'Delete this license' button.
     * @param deleteAction The custom delete action, if any.
     */
    public void setDeleteAction(final Runnable deleteAction) {
        // Null is accepted and turns the delete button into a no-op.
        this.deleteAction = deleteAction;
    }

    /**
     * Makes this panel populate the fields displaying the information about the
     * person to which a licence is issued.
     * @param firstName The first name of the person.
     * @param lastName The last name of the person.
     * @param email The email address of the person.
     */
    public void setLicensee(final String firstName, final String lastName, final String email) {
        // SWT's Text.setText rejects null, so a missing name or email is shown as an empty field.
        firstNameText.setText(ObjectUtils.defaultIfNull(firstName, ""));
        lastNameText.setText(ObjectUtils.defaultIfNull(lastName, ""));
        emailText.setText(ObjectUtils.defaultIfNull(email, ""));
    }

    /**
     * Makes this panel to display the given license details.
     * @param details The license to show.
     */
    public void showLicense(final LicenseDetails details) {
        // Clearing first means nothing from a previously shown license remains if this one has no
        // details.
        customerNameText.setText("");
        companyNameText.setText("");
        licensedUsersText.setText("");
        expirationText.setText("");
        editionsText.setText("");

        // For a none license only the status message is set; every other license field stays
        // empty.
        if (details.isNone()) {
            statusText.setText("No license details");
            return;
        }

        statusText.setText(details.getStatus().getTitle());
        customerNameText.setText(details.getCustomerName());
        companyNameText.setText(details.getCompanyName());

        // A volume license shows a label instead of a seat count; otherwise the count is turned
        // into text, so 25 becomes "25".
        if (details.isVolumeLicense()) {
            licensedUsersText.setText("Volume License");
        } else {
            licensedUsersText.setText("" + details.getUserCount());
        }

        // FULL style in English spells out weekday, month name, day and year, whatever the default
        // locale is.
        final DateTimeFormatter dtf = DateTimeFormatter
                .ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);

        // Subscriptions show a plain end date; other licenses present the date as the end of
        // update eligibility.
        if (details.isSubscription()) {
            expirationText.setText("Valid until " + dtf.format(details.getExpirationDate()));
        } else {
            expirationText.setText("Valid for all updates until " + dtf.format(details.getExpirationDate()));
        }

        // This local builder shadows the field of the same name, hence this.editionsText below.
        // The separator goes only before the second and later items: editions A and B give "A, B",
        // and no editions give an empty string.
        final StringBuilder editionsText = new StringBuilder();
        for (final Edition edition : details.getEditions()) {
            if (editionsText.length() > 0) {
                editionsText.append(", ");
            }
            editionsText.append(edition.getFullAppDisplayString());
        }
        this.editionsText.setText(editionsText.toString());
    }
}
