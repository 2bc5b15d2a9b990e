/*
 * Edits a task schedule. A combo picks one of six recurrence kinds, and a stack layout shows the
 * options panel built for that kind. Each panel holds a SchedulePanelData object as its widget
 * data. createPanels wires lambdas that find the selected panel, select an index and show its
 * panel, and map a schedule to the panel data that edits it. Panel switches and selector callbacks
 * run updatePreview, which rebuilds the shared schedule field from the shown panel, writes the
 * summary and toggles Save. The widgets must exist before initializeContent loads the starting
 * schedule, and validateSchedule checks its moments against now and the zone's offset rules.
 */
package t3.f.schedule;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.scheduling.OnceSchedule;
import t3.scheduling.Recurrence;
import t3.scheduling.RecurringSchedule;
import t3.scheduling.Schedule;
import t3.scheduling.ScheduleEndFields;
import t3.scheduling.ScheduleStartFields;
import t3.utils.TextUtils2;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.Theme;

public class ScheduleEditDialog extends BaseDialog {

    /**
     * The current schedule. The constructor sets it, using a default when none is passed.
     * updatePreview replaces it each time the shown panel builds one without throwing.
     * getSchedule, validateSchedule and syncTimeFields read it, the last only for its zone.
     */
    Schedule schedule;

    /**
     * A bold copy of the group's font, made in createScheduleGroup. It stays null when getFontData
     * gives null, so each place that applies it checks for null first.
     */
    private Font font = null;
    Combo recurrenceCombo;

    /**
     * Set in createButtonsForButtonBar whichever order the buttons take. updatePreview enables it
     * only when the rebuilt schedule gives a non-empty description, and disables it otherwise.
     */
    Button saveButton = null;

    /**
     * Created in createPanels. It takes a combo index, selects that entry and shows the matching
     * panel, which also refreshes the preview. The raw Consumer casts its argument to int, so
     * callers must pass an Integer.
     */
    Consumer indexSetter;

    // returns the panel of the selected recurrence
    private Supplier selectedPanelSupplier;

    // maps a schedule to the data of the panel that edits it
    private Function panelForSchedule;

    /**
     * Foreground for the hint labels beside time pickers and for the custom panel's spacer labels.
     * It is the theme's placeholder colour when theming is on, and mid grey 127,127,127 otherwise.
     */
    private final Color placeholderColor;

    /**
     * Width hint shared by the option labels so the first column lines up across panels: 150 on
     * Linux and 120 elsewhere. labelHeight is the matching height hint.
     */
    private static final Integer labelWidth = t3.utils.Platform.isLinux() ? 150 : 120;
    private static final Integer labelHeight = 20;

    /**
     * Returns the schedule last built by updatePreview. If no build has succeeded yet, it returns
     * the one the constructor stored.
     */
    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * Used by the constructor when it receives null. It builds a once-only schedule in the system
     * default zone for today's date there, passing 0 for the two fields after the day.
     */
    private Schedule createDefaultSchedule() {
        ZoneId schedulerZone = ZoneId.systemDefault();

        ZonedDateTime zdt = ZonedDateTime.now(
                schedulerZone
        );
        return new OnceSchedule(
                schedulerZone,
                zdt.getYear(),
                zdt.getMonthValue(),
                zdt.getDayOfMonth(),
                0,
                0
        );
    }

    /**
     * Adds Save, with button id 3 and as the default button, plus Cancel. Save comes first on
     * Windows and last elsewhere. In both orders saveButton holds the Save button before its
     * listener is attached below.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (t3.utils.Platform.isWindows()) {
            saveButton = createButton(parent, 3,
                    "Save", true);
            // Cancel uses the standard JFace cancel id, so the dialog's built-in cancel handling
            // closes it without any save logic.
            createButton(parent, IDialogConstants.CANCEL_ID,
                    "Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID,
                    "Cancel", false);
            saveButton = createButton(parent, 3,
                    "Save", true);
        }

        // SaveButtonListener is handed this dialog itself rather than single widgets.
        saveButton.addSelectionListener(new SaveButtonListener(this));
    }

    /**
     * Builds every panel into the composite JFace passes in and returns that same parent, not the
     * inner content area that createDialogContent gets from the superclass.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        this.createDialogContent(parent);
        return parent;
    }

    /**
     * Asks panelForSchedule which panel edits the current schedule, then has that panel's data
     * load the schedule into its widgets. The lambda is only set in createPanels, so this must not
     * run before the dialog area is built.
     */
    private void applyPanelToSchedule() {
        SchedulePanelData panelToSchedule =
                (SchedulePanelData) this.panelForSchedule.apply(this.schedule);
        panelToSchedule.loadSchedule(this.schedule);
    }

    /**
     * Loads the schedule into its panel after the superclass initialisation. This relies on
     * createDialogArea having already set panelForSchedule and built the panels it reads.
     */
    @Override
    protected void initializeContent() {
        super.initializeContent();
        this.applyPanelToSchedule();
    }

    /**
     * Falls back to createDefaultSchedule when schedule is null, so the field starts non-null. The
     * placeholder colour is fixed here, before any panel that uses it is built.
     */
    public ScheduleEditDialog(final Shell parentShell, Schedule schedule) {
        super(parentShell);
        this.schedule = null != schedule ? schedule : this.createDefaultSchedule();
        this.setDialogTitle("Task schedule editor");
        this.placeholderColor = t3.utils.gui.theming.ThemeSettings.INSTANCE.isThemed() ?
                Theme.getColor("text-placeholder") :
                t3.utils.gui.Colors.rgb(127, 127, 127);
    }

    /**
     * Takes the standard content composite from the superclass and makes it fill and grab space
     * with a 400 by 530 minimum. It gets a one-column grid with 10 pixel margins and then the
     * schedule group.
     */
    private void createDialogContent(Composite parentComposite) {
        Composite contentArea = (Composite)
                super.createDialogArea(parentComposite);
        contentArea.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create()
                        .align(SWT.FILL, SWT.FILL).grab(true, true)
                        .minSize(400, 530).build());
        contentArea.setLayout(
                t3.utils.swt.GridLayoutBuilder.create()
                        .columns(1).equalWidth(false).margins(10, 10).build());

        this.createScheduleGroup(contentArea);
    }

    /**
     * Builds a fill-and-grab composite with 10 pixels of vertical spacing: the recurrence row
     * above, the group of panels below. The bold font is made here, before any panel title or
     * summary heading asks for it. The group is returned.
     */
    private Composite createScheduleGroup(Composite contentArea) {
        // recurrence row on top, the group below holds one panel per recurrence
        Composite groupContentParent = new Composite(contentArea, SWT.NONE);
        groupContentParent.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        groupContentParent.setLayout(
                t3.utils.swt.GridLayoutBuilder.create()
                        .margins(0, 0).equalWidth(false)
                        .spacing(0, 10).build()
        );
        // The bold font takes the name and height of the first font data entry. If getFontData
        // gives null, the font field stays null and the titles keep the normal font.
        FontData[] systemFont = groupContentParent.getFont().getFontData();
        if (null != systemFont) {
            this.font = new Font(Display.getDefault(),
                    systemFont[0].getName(), systemFont[0].getHeight(), SWT.BOLD);
        }

        // The combo must exist before createPanels runs, because that method adds one entry to it
        // per panel.
        this.createRecurrenceRow(groupContentParent);

        // The group spans two columns and two rows of a tabular grid and grabs both ways, so it
        // takes the space left under the recurrence row.
        Group group = new Group(groupContentParent, SWT.NONE);
        group.setLayout(
                t3.utils.swt.GridLayoutBuilder.tabular()
                        .equalWidth(false).margins(0, 0).build());
        group.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular().grab(true, true)
                        .align(SWT.FILL, SWT.FILL).span(2, 2).build());

        this.createPanels(group);

        return group;
    }

    /**
     * Builds a two-column row. The label is sized by labelWidth and labelHeight, centred
     * vertically on Linux and filled elsewhere. The combo is stored in recurrenceCombo and left
     * empty here; createPanels fills it.
     */
    private void createRecurrenceRow(Composite parent) {
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, false).build());
        row.setLayout(
                t3.utils.swt.GridLayoutBuilder.create()
                        .margins(0, 0).equalWidth(false)
                        .spacing(0, 0)
                        .columns(2).build()
        );

        // Recurrence selection
        Label entryLabel = new Label(row, SWT.NONE);
        entryLabel.setText("Recurrence:");
        entryLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create()
                        .align(
                                SWT.FILL,
                                t3.utils.Platform.isLinux() ? SWT.CENTER : SWT.FILL
                        )
                        .span(1, 1).grab(false, false).hint(labelWidth, labelHeight).build()
        );

        // Recurrence select
        this.recurrenceCombo = t3.utils.swt.WidgetFactory.COMBO.create(row);
        this.recurrenceCombo.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create()
                        .span(1, 1)
                        .align(SWT.FILL, SWT.FILL).grab(false, false).build()
        );
    }

    /**
     * Adds each recurrence's combo entry and builds its panel in the same step, so combo index and
     * list index stay equal: 0 once, 1 daily, 2 every, 3 weekly, 4 monthly, 5 custom.
     * updatePreview picks its hint texts by those numbers, so reordering these pairs changes which
     * hint each panel shows.
     */
    private void createPanels(Composite parent) {
        // StackLayout shows only its topControl. These margins leave 5 pixels at the sides and
        // none at the top and bottom.
        StackLayout sl = new StackLayout();
        sl.marginHeight = 0;
        sl.marginWidth = 5;

        // the wrapping composite
        Composite dayTimeContentComposite =
                new Composite(parent, SWT.NONE);
        dayTimeContentComposite.setLayoutData(t3.utils.swt.LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());
        dayTimeContentComposite.setLayout(sl);

        // one panel per combo entry, in the same order
        List<Composite> panels = new ArrayList<>();

        // The entry text is the Recurrence display value. The panel created right after it lands
        // at the same index in panels.
        recurrenceCombo.add(
                Recurrence.ONCE
                        .getDisplayValue());
        final Composite onceComposite = this.createOnceOptions(dayTimeContentComposite);
        panels.add(onceComposite);

        recurrenceCombo.add(
                Recurrence.DAILY
                        .getDisplayValue());
        Composite dailyComposite = this.createDailyOptions(dayTimeContentComposite);
        panels.add(dailyComposite);

        recurrenceCombo.add(
                Recurrence.EVERY
                        .getDisplayValue());
        Composite everyComposite = this.createEveryOptions(dayTimeContentComposite);
        panels.add(everyComposite);

        recurrenceCombo.add(
                Recurrence.WEEKLY
                        .getDisplayValue());
        Composite weeklyComposite = this.createWeeklyOptions(dayTimeContentComposite);
        panels.add(weeklyComposite);

        recurrenceCombo.add(
                Recurrence.MONTHLY
                        .getDisplayValue());
        final Composite monthlyComposite = this.createMonthlyOptions(dayTimeContentComposite);
        panels.add(monthlyComposite);

        recurrenceCombo.add(
                Recurrence.CUSTOM
                        .getDisplayValue());
        final Composite customComposite = this.createCustomOptions(dayTimeContentComposite);
        panels.add(customComposite);

        // Returns null for no selection (index -1) or an index past the list. Both
        // updateStackLayout and updatePreview check for null before using the result.
        this.selectedPanelSupplier = (() -> {
            int i = recurrenceCombo.getSelectionIndex();
            if (i < 0 || i >= panels.size()) {
                return null;
            }

            return panels.get(recurrenceCombo.getSelectionIndex());
        });

        // Puts the selected panel on top and lays the stack out again so the switch becomes
        // visible. It then rebuilds the preview for the newly shown panel. With no selection it
        // leaves everything unchanged.
        Runnable updateStackLayout = () -> {
            Composite panel = (Composite)
                    this.selectedPanelSupplier.get();

            if (panel == null) {
                return;
            }

            sl.topControl = panel;
            dayTimeContentComposite.layout();
            this.updatePreview();
        };

        // Selecting through Combo.select fires no selection event in SWT, so the panel switch is
        // run directly after it.
        this.indexSetter = ((e) -> {
            recurrenceCombo.select((int) e);
            updateStackLayout.run();
        });

        // User choices in the combo go through RecurrenceSelectionListener, which is given the
        // same runnable.
        recurrenceCombo.addSelectionListener(new RecurrenceSelectionListener(this, updateStackLayout));

        // responsible for getting the panel data that edits the given schedule
        this.panelForSchedule = ((schedule) -> {
            // Once schedules map to the once panel. Recurring ones map by recurrence: DAILY, or a
            // null recurrence whose cron day-of-month is "*" (&& binds before ||), goes to the
            // daily panel. EVERY, WEEKLY and MONTHLY go to their own panels. Anything else,
            // including a null recurrence with another day-of-month, goes to the custom panel. Any
            // other schedule type yields null.
            if (schedule instanceof OnceSchedule) {
                return (SchedulePanelData) onceComposite.getData();
            } else if (schedule instanceof RecurringSchedule) {
                RecurringSchedule repeatingSchedule = (RecurringSchedule) schedule;
                Recurrence scheduleRecurrence =
                        ((RecurringSchedule) schedule).getRecurrence();

                // Example: a recurring schedule with no recurrence and day-of-month "*" opens the
                // daily panel. The same schedule with day-of-month "1" falls through to the custom
                // panel.
                if (null == scheduleRecurrence && repeatingSchedule.getCronExpression().getDayOfMonth().equals("*")
                        || scheduleRecurrence == Recurrence.DAILY) {

                    return (SchedulePanelData) dailyComposite.getData();
                } else if (scheduleRecurrence == Recurrence.EVERY) {
                    return (SchedulePanelData) everyComposite.getData();
                } else if (scheduleRecurrence == Recurrence.WEEKLY) {
                    return (SchedulePanelData) weeklyComposite.getData();
                } else if (scheduleRecurrence == Recurrence.MONTHLY) {
                    return (SchedulePanelData) monthlyComposite.getData();
                } else {
                    return (SchedulePanelData) customComposite.getData();
                }
            }

            return null;
        });
    }

    /**
     * Writes the schedule's getSummary text into the given label. This differs from updatePreview,
     * which builds its text from getDescription.
     */
    final void refreshSummary(
            Label scheduleSummary
    ) {
        scheduleSummary.setText(this.schedule.getSummary());
    }

    /**
     * Builds the once panel: a labelled start date and time, a separator and a summary label. An
     * OncePanelData over them is stored as the form's data.
     */
    private Composite createOnceOptions(
            Composite formParent
    ) {
        Pair spliPanel = this.createSplitPanel(formParent);

        Composite form = (Composite) spliPanel.getLeft();
        Composite formInnerComposite = (Composite) spliPanel.getRight();

        // ----------------------------
        // Schedule options
        // ----------------------------

        Label scheduledAtLabel = new Label(formInnerComposite, SWT.NONE);
        scheduledAtLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.CENTER)
                        .hint(labelWidth, labelHeight).build());

        scheduledAtLabel.setText("Schedule starts:");

        // The once panel uses the combined date and time fields, so its start is one full moment
        // rather than a time of day plus a separate start date.
        ScheduleStartFields scheduledAtValue = this.createStartDateTime(formInnerComposite);

        // ----------------------------
        // Schedule summary subform
        // ----------------------------

        new Label(form, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());

        Label scheduleSummary = this.createSummaryLabel(form);

        // setData is how panelForSchedule and updatePreview reach a panel's data from the
        // composite alone. Every create method in this class ends the same way.
        form.setData(
                new OncePanelData(this, scheduledAtValue, scheduleSummary)
        );

        return form;
    }

    /**
     * Builds the daily panel: a time of day with its hint label, a start date, and end options
     * without an end time picker. All of these go to DailyPanelData together with the summary
     * label.
     */
    private Composite createDailyOptions(
            Composite formParent
    ) {
        Pair spliPanel = this.createSplitPanel(formParent);

        Composite form = (Composite) spliPanel.getLeft();
        Composite formInnerComposite = (Composite) spliPanel.getRight();

        // ----------------------------
        // Schedule options
        // ----------------------------
        // Start time options
        // ----------------------------
        Label scheduledAtLabel = new Label(formInnerComposite, SWT.NONE);
        scheduledAtLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.CENTER)
                        .hint(labelWidth, labelHeight).build()
        );
        scheduledAtLabel.setText("Start time:");

        // true starts the time at midnight. The pair holds the time picker on the left and its
        // hint label on the right.
        Pair scheduledAtValueTuple =
                this.createDateTimePair(formInnerComposite, true);
        DateTime scheduledAtTime = (DateTime) scheduledAtValueTuple.getLeft();
        Label scheduledAtValue = (Label) scheduledAtValueTuple.getRight();

        // From
        Label before = new Label(formInnerComposite, SWT.NONE);
        before.setLayoutData(t3.utils.swt.LayoutDataBuilder.tabular()
                .align(SWT.FILL, SWT.TOP).build()
        );
        before.setText("Schedule starts:");
        // This date picker is separate from the time of day above. syncTimeFields is the method
        // that copies a time picker's hours and minutes onto such a date picker.
        DateTime startDate = this.createStartDatePicker(formInnerComposite);

        Label after = new Label(formInnerComposite, SWT.NONE);
        after.setLayoutData(t3.utils.swt.LayoutDataBuilder.create()
                .align(SWT.LEFT, SWT.TOP).build());
        after.setText("Schedule ends:");

        // false leaves out the end time picker, so only the Never and On choices and the end date
        // are built.
        ScheduleEndFields endOptions = this.createEndOptions(formInnerComposite, false);

        // ----------------------------
        // Schedule summary subform
        // ----------------------------

        new Label(form, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());

        Label scheduleSummary = this.createSummaryLabel(form);

        form.setData(
                new DailyPanelData(this, scheduledAtTime, startDate, endOptions, scheduledAtValue, scheduleSummary)
        );

        return form;
    }

    /**
     * Same layout as the daily panel, with a weekday selector in front. The selector receives
     * updatePreview as its callback, so changing days refreshes the summary and the Save state.
     */
    private Composite createWeeklyOptions(
            Composite formParent
    ) {
        Pair spliPanel = this.createSplitPanel(formParent);

        Composite form = (Composite) spliPanel.getLeft();

        Composite formInnerComposite = (Composite) spliPanel.getRight();

        // ----------------------------
        // Schedule options
        // ----------------------------

        Label scheduledAtLabel = new Label(formInnerComposite, SWT.NONE);
        scheduledAtLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.CENTER)
                        .hint(labelWidth, labelHeight).build()
        );
        scheduledAtLabel.setText("Weekdays:");

        // Week days
        WeekdaySelector weekdaysComposite = new WeekdaySelector(formInnerComposite,
                (t3.utils.Platform.isMac() ? 0 : SWT.BORDER) | 0x800000, this::updatePreview);

        Label scheduledAtRangeLabel = new Label(formInnerComposite, SWT.NONE);
        scheduledAtRangeLabel.setText("Start time:");

        Pair scheduledAtValueTuple =
                this.createDateTimePair(formInnerComposite, true);
        DateTime weeklyScheduledAtTime = (DateTime) scheduledAtValueTuple.getLeft();
        Label scheduledAtValue = (Label) scheduledAtValueTuple.getRight();

        // From
        Label before = new Label(formInnerComposite, SWT.NONE);
        before.setText("Schedule starts:");
        DateTime startDate = this.createStartDatePicker(formInnerComposite);

        // Through
        Label after = new Label(formInnerComposite, SWT.NONE);
        after.setLayoutData(t3.utils.swt.LayoutDataBuilder.create()
                .align(SWT.LEFT, SWT.TOP).build());
        after.setText("Schedule ends:");



        ScheduleEndFields endOptions = this.createEndOptions(formInnerComposite, false);
        // ----------------------------
        // Schedule summary subform
        // ----------------------------

        new Label(form, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());

        Label scheduleSummary = this.createSummaryLabel(form);

        form.setData(
                new WeeklyPanelData(this, weeklyScheduledAtTime, weekdaysComposite, startDate, endOptions, scheduledAtValue, scheduleSummary)
        );

        return form;
    }

    /**
     * Like the weekly panel, but with a month-day selector in place of the weekdays. Its
     * updatePreview callback keeps the summary and Save in step with the chosen days.
     */
    private Composite createMonthlyOptions(
            Composite formParent
    ) {
        Pair spliPanel = this.createSplitPanel(formParent);

        Composite form = (Composite) spliPanel.getLeft();
        Composite formInnerComposite = (Composite) spliPanel.getRight();

        // ----------------------------
        // Schedule options
        // ----------------------------

        Label scheduledAtLabel = new Label(formInnerComposite, SWT.NONE);
        scheduledAtLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .hint(labelWidth, 0)
                        .build()
        );
        scheduledAtLabel.setText("Month days:");

        // Month days
        MonthDaySelector monthDaysComposite = new MonthDaySelector(formInnerComposite,
                (t3.utils.Platform.isMac() ? 0 : SWT.BORDER) | 0x800000, this::updatePreview);

        // Start time options
        Label scheduledAtRangeLabel = new Label(formInnerComposite, SWT.NONE);
        scheduledAtRangeLabel.setText("Start time:");

        Pair scheduledAtValueTuple =
                this.createDateTimePair(formInnerComposite, true);
        DateTime scheduledAtTime = (DateTime) scheduledAtValueTuple.getLeft();
        Label scheduledAtValue = (Label) scheduledAtValueTuple.getRight();

        // From
        Label before = new Label(formInnerComposite, SWT.NONE);
        before.setText("Schedule starts:");
        DateTime startDate = this.createStartDatePicker(formInnerComposite);

        // Through
        Label after = new Label(formInnerComposite, SWT.NONE);
        after.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create()
                        .align(SWT.LEFT, SWT.TOP).build());
        after.setText("Schedule ends:");

        ScheduleEndFields endOptions = this.createEndOptions(formInnerComposite, false);

        // ----------------------------
        // Schedule summary subform
        // ----------------------------

        new Label(form, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());

        Label scheduleSummary = this.createSummaryLabel(form);
        form.setData(
                new MonthlyPanelData(
                        this,
                        scheduledAtTime,
                        monthDaysComposite,
                        startDate,
                        endOptions,
                        scheduledAtValue,
                        scheduleSummary
                )
        );

        return form;
    }

    /**
     * Builds month-day and weekday selectors, both calling updatePreview. Below them is a choice
     * between one start time and an interval repeated between two times, then start date and end
     * options. The two run modes sit in a nested stack that only the flip runnable switches. The
     * interval widgets start disabled. Both radio listeners get both widget sets and flip, and
     * CustomPanelData gets every widget plus flip.
     */
    private Composite createCustomOptions(
            Composite formParent
    ) {
        Pair spliPanel = this.createSplitPanel(formParent);

        Composite form = (Composite) spliPanel.getLeft();
        Composite formInnerComposite = (Composite) spliPanel.getRight();

        // ----------------------------
        // Schedule options
        // ----------------------------

        Label scheduledAtLabel = new Label(formInnerComposite, SWT.NONE);
        scheduledAtLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .hint(labelWidth, 0)
                        .build()
        );
        scheduledAtLabel.setText("Month days:");

        // Month days
        MonthDaySelector monthDaysComposite = new MonthDaySelector(formInnerComposite,
                (t3.utils.Platform.isMac() ? 0 : SWT.BORDER) | 0x800000, this::updatePreview);
        new Label(formInnerComposite, SWT.NONE).setText("Weekdays:");

        // Week days
        WeekdaySelector weekdaysComposite = new WeekdaySelector(formInnerComposite,
                (t3.utils.Platform.isMac() ? 0 : SWT.BORDER) | 0x800000, this::updatePreview);


        Label scheduledRunsLabel = new Label(formInnerComposite, SWT.NONE);
        scheduledRunsLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create()
                        .align(SWT.LEFT, SWT.TOP).build()
        );
        scheduledRunsLabel.setText("Schedule runs:");


        // Holds the two radios side by side and, across both columns below them, the group
        // containing the run-mode stack.
        Composite scheduledRunsComposite = new Composite(formInnerComposite, SWT.NONE);
        scheduledRunsComposite.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .build()
        );
        scheduledRunsComposite.setLayout(
                t3.utils.swt.GridLayoutBuilder.create()
                        .columns(2).build()
        );
        // At specific time starts selected, matching the enabled start time picker and the
        // disabled interval widgets.
        Button scheduledRunsAtButton = new Button(scheduledRunsComposite, SWT.RADIO);
        scheduledRunsAtButton.setText("At specific time");
        scheduledRunsAtButton.setSelection(true);

        Button scheduledRunEveryButton = new Button(scheduledRunsComposite, SWT.RADIO);
        scheduledRunEveryButton.setLayoutData(t3.utils.swt.LayoutDataBuilder.tabular()
                .align(SWT.LEFT, SWT.TOP).build()
        );

        scheduledRunEveryButton.setText("Every");

        // holder for scheduledAtStart and scheduledRunEvery
        Group scheduledRunTimeGroup = new Group(scheduledRunsComposite, SWT.SHADOW_ETCHED_OUT);
        scheduledRunTimeGroup.setLayoutData(

                t3.utils.swt.LayoutDataBuilder.create().span(2, 1).grab(true, true).build()
        );
        scheduledRunTimeGroup.setLayout(
                t3.utils.swt.GridLayoutBuilder.create().margins(0, 0).build()
        );

        // Inner stack for the two run modes, with 5 pixel margins on Linux and none elsewhere. Its
        // topControl is set only inside flip.
        StackLayout stackLayout = new StackLayout();
        stackLayout.marginHeight = t3.utils.Platform.isLinux() ? 5 : 0;
        stackLayout.marginWidth = t3.utils.Platform.isLinux() ? 5 : 0;

        Composite stackLayoutParent = new Composite(scheduledRunTimeGroup, SWT.NONE);
        stackLayoutParent.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().grab(true, false)
                        .align(SWT.FILL, SWT.FILL).build()
        );
        stackLayoutParent.setLayout(stackLayout);

        // 0 [Start time option]
        Composite scheduledAtStartComposite = new Composite(stackLayoutParent, SWT.NONE);
        scheduledAtStartComposite.setLayout(
                t3.utils.swt.GridLayoutBuilder.tabular()
                        .columns(3).build()
        );
        scheduledAtStartComposite.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.CENTER).grab(false, true).build()
        );

        Label scheduledAtRangeSubformLabel = new Label(scheduledAtStartComposite, SWT.NONE);
        scheduledAtRangeSubformLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.CENTER).grab(false, true).build()
        );
        scheduledAtRangeSubformLabel.setText("Start time:");

        DateTime scheduledAtStartDateTime =
                new DateTime(scheduledAtStartComposite, 16812160);
        scheduledAtStartDateTime.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.CENTER).grab(false, true).build()
        );
        // Midnight is the same default used by every other start time picker in the dialog.
        scheduledAtStartDateTime.setTime(00, 00, 00);
        scheduledAtStartDateTime.addSelectionListener(
                new CustomStartTimeListener(this)
        );


        // An empty placeholder-coloured label that fills the third column of this row.
        // CustomPanelData also receives it.
        Label scheduleRunAtLabelSpacer = new Label(scheduledAtStartComposite, SWT.NONE);
        scheduleRunAtLabelSpacer.setForeground(this.placeholderColor);
        scheduleRunAtLabelSpacer.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.CENTER).grab(true, true).hint(40, 20).build());



        // Run in range subform (run every n,  between start time and end time)
        Composite scheduledRunTimeBetweenComposite = new Composite(
                stackLayoutParent, SWT.NONE
        );
        scheduledRunTimeBetweenComposite
                .setLayoutData(t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.FILL).grab(true, true).build());
        scheduledRunTimeBetweenComposite.setLayout(
                t3.utils.swt.GridLayoutBuilder.tabular()
                        .columns(2).build()
        );


        new Label(scheduledRunTimeBetweenComposite, SWT.NONE).setText("Interval:");

        Composite scheduledRunEverySubform = new Composite(scheduledRunTimeBetweenComposite, SWT.NONE);
        scheduledRunEverySubform.setLayout(
                t3.utils.swt.GridLayoutBuilder.tabular()
                        .columns(2).build()
        );
        scheduledRunEverySubform.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.FILL).grab(true, false).build()
        );

        Text scheduledEveryAmount =
                new Text(scheduledRunEverySubform, SWT.BORDER | SWT.RIGHT);
        scheduledEveryAmount
                .setLayoutData(t3.utils.swt.LayoutDataBuilder.create().grab(true, false).build());
        // The amount and unit stay disabled until the Every mode is chosen. They are built
        // disabled so the default At specific time mode has only one active input.
        scheduledEveryAmount.setEnabled(false);

        Combo scheduledRunEveryUnit = new Combo(scheduledRunEverySubform, SWT.READ_ONLY);
        scheduledRunEveryUnit.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.FILL).grab(true, true).build()
        );
        // Index 0 is minutes and index 1 is hours. select(0) makes minutes the default unit.
        scheduledRunEveryUnit.setItems(new String[] {
                "Minute(s)", "Hour(s)"
        });
        scheduledRunEveryUnit.select(0);
        scheduledRunEveryUnit.setEnabled(false);

        new Label(scheduledRunTimeBetweenComposite, SWT.NONE).setText("Between:");

        // [start time][hyphen][end time][]
        Composite scheduledRunTimeBetweenSubform = new Composite(scheduledRunTimeBetweenComposite, SWT.NONE);
        scheduledRunTimeBetweenSubform.setLayout(
                t3.utils.swt.GridLayoutBuilder.tabular().columns(4).build()
        );
        scheduledRunTimeBetweenSubform.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.FILL).grab(true, true).build()
        );

        // From and to default to 00:00 and 23:59, so a new interval window covers the whole day
        // until it is narrowed.
        DateTime scheduledRunFromDateTime = new DateTime(scheduledRunTimeBetweenSubform, 16812160);
        scheduledRunFromDateTime.setTime(00, 00, 00);
        scheduledRunFromDateTime.setEnabled(false);
        scheduledRunFromDateTime.addSelectionListener(
                new CustomFromTimeListener(this)
        );
        Label scheduledRunFromDateTimeLabel = new Label(scheduledRunTimeBetweenSubform, SWT.NONE);
        scheduledRunFromDateTimeLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create()
                        .align(SWT.RIGHT, SWT.CENTER).build()
        );
        scheduledRunFromDateTimeLabel.setText("-");
        DateTime scheduledRunToDateTime = new DateTime(scheduledRunTimeBetweenSubform, 16812160);
        scheduledRunToDateTime.setTime(23, 59, 00);
        scheduledRunToDateTime.setEnabled(false);
        scheduledRunToDateTime.addSelectionListener(new CustomToTimeListener(this));

        Label scheduledRunToDateTimeLabel = new Label(scheduledRunTimeBetweenSubform, SWT.NONE);
        scheduledRunToDateTimeLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().grab(true, true)
                        .hint(40, SWT.DEFAULT).build()
        );
        scheduledRunToDateTimeLabel.setForeground(this.placeholderColor);

        // Reads the Every radio. When it is on, flip shows the interval subform and sets the
        // stack's height hint to two rows, scale(35) times 2, or scale(45) times 2 on Linux.
        // Otherwise it shows the start time subform at one row, scale(30), or scale(40) on Linux.
        // Laying out both parents afterwards is what makes the new height and top control appear.
        Runnable flip = () -> {
            if (scheduledRunEveryButton.getSelection()) {
                stackLayout.topControl = scheduledRunTimeBetweenComposite;
                stackLayoutParent.setLayoutData(
                        t3.utils.swt.LayoutDataBuilder.create().grab(true, true)
                                .hint(SWT.DEFAULT, t3.utils.swt.UiUtils.scale(t3.utils.Platform.isLinux() ? 45 : 35) * 2)
                                .align(SWT.FILL, SWT.FILL).build()
                );
            } else {
                stackLayout.topControl = scheduledAtStartComposite;
                stackLayoutParent.setLayoutData(
                        t3.utils.swt.LayoutDataBuilder.create()
                                .align(SWT.FILL, SWT.FILL).grab(true, true)
                                .hint(SWT.DEFAULT, t3.utils.swt.UiUtils.scale(t3.utils.Platform.isLinux() ? 40 : 30)).build()
                );
            }

            scheduledRunsComposite.layout();
            stackLayoutParent.layout();
        };

        // Start Date.

        new Label(formInnerComposite, SWT.NONE).setText("Schedule starts:");
        DateTime startDate = this.createStartDatePicker(formInnerComposite);

        Label after = new Label(formInnerComposite, SWT.NONE);
        after.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create()
                        .align(SWT.LEFT, SWT.TOP).build()
        );
        after.setText("Schedule ends:");

        // Created after the run-mode widgets, so the start date and end rows follow them in the
        // inner two-column grid.
        ScheduleEndFields endOptions = this.createEndOptions(formInnerComposite, false);

        scheduledRunsAtButton.addSelectionListener(
                new SpecificTimeButtonListener(
                        this,
                        scheduledRunsAtButton,
                        scheduledAtStartDateTime,
                        scheduledRunEveryButton,
                        scheduledEveryAmount,
                        scheduledRunEveryUnit,
                        scheduledRunFromDateTime,
                        scheduledRunToDateTime,
                        flip
                )
        );
        scheduledRunEveryButton.addSelectionListener(
                new EveryButtonListener(this, scheduledRunEveryButton, scheduledRunsAtButton, scheduledAtStartDateTime, scheduledEveryAmount, scheduledRunEveryUnit, scheduledRunFromDateTime, scheduledRunToDateTime, flip)
        );

        // Each edit to the amount passes through NumberRangeVerifyListener with bounds 0 and 721
        // before the modify listener sees the text.
        scheduledEveryAmount.addVerifyListener(
                new t3.utils.verify.NumberRangeVerifyListener(0, 721));
        // The modify listener also gets the unit combo and the Every radio, so it has the whole
        // interval setting at hand.
        scheduledEveryAmount.addModifyListener(
                new CustomIntervalModifyListener(this, scheduledRunEveryUnit, scheduledEveryAmount, scheduledRunEveryButton));

        // ----------------------------
        // Schedule summary subform
        // ----------------------------

        new Label(form, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build()
        );

        Label scheduleSummary = this.createSummaryLabel(form);
        // Unit changes go to a listener that also gets the amount text and the Every radio, the
        // same trio the amount's modify listener receives.
        scheduledRunEveryUnit.addSelectionListener(
                new CustomIntervalUnitListener(
                        this,
                        scheduledRunEveryUnit,
                        scheduledEveryAmount,
                        scheduledRunEveryButton
                )
        );

        form.setData(
                new CustomPanelData(this,
                        scheduledAtStartDateTime, monthDaysComposite, weekdaysComposite, scheduledRunEveryButton, scheduledEveryAmount, scheduledRunEveryUnit, scheduledRunFromDateTime, scheduledRunToDateTime, startDate, scheduledRunsAtButton, endOptions, flip, scheduleRunAtLabelSpacer, scheduledRunToDateTimeLabel, scheduleSummary)
        );

        return form;
    }

    /**
     * Builds the fixed-interval panel: amount text and unit combo in one row, a start date with
     * time, and end options. This is the only panel whose end options include an end time picker.
     * When its built schedule has no description, updatePreview shows the time-interval hint for
     * index 2.
     */
    private Composite createEveryOptions(
            Composite formParent
    ) {
        Pair spliPanel = this.createSplitPanel(formParent);

        Composite form = (Composite) spliPanel.getLeft();
        Composite formInnerComposite = (Composite) spliPanel.getRight();

        // This subform spans both columns of the inner grid, so its three cells form their own row
        // above the start and end rows.
        Composite scheduledRunTimeBetweenSubform = new Composite(formInnerComposite, SWT.NONE);
        scheduledRunTimeBetweenSubform.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, false).span(2, 1).build());
        scheduledRunTimeBetweenSubform.setLayout(
                t3.utils.swt.GridLayoutBuilder.create().margins(0, 0).columns(3).build());

        Label timeIntervalLabel = new Label(scheduledRunTimeBetweenSubform, SWT.NONE);
        timeIntervalLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.CENTER).hint(labelWidth, 20).build()
        );
        timeIntervalLabel.setText("Time interval:");

        Text scheduledIntervalAmountText =
                new Text(scheduledRunTimeBetweenSubform, SWT.BORDER | SWT.RIGHT);
        scheduledIntervalAmountText
                .setLayoutData(t3.utils.swt.LayoutDataBuilder.create()
                        .align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        // Same input bounds as the custom panel's interval amount.
        scheduledIntervalAmountText.addVerifyListener(
                new t3.utils.verify.NumberRangeVerifyListener(0, 721));

        Combo intervalTimeSelection = new Combo(scheduledRunTimeBetweenSubform,
                SWT.READ_ONLY);
        intervalTimeSelection.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create()
                        .align(SWT.FILL, SWT.FILL).grab(false, false).build()
        );
        intervalTimeSelection.setItems(new String[] {
                "Minute(s)", "Hour(s)"
        });
        // Minutes are the default. Unlike the custom panel, these widgets are enabled from the
        // start because this panel has no alternative mode.
        intervalTimeSelection.select(0);

        scheduledIntervalAmountText.addModifyListener(
                new IntervalModifyListener(this, intervalTimeSelection, scheduledIntervalAmountText));

        Label scheduledStartsLabel = new Label(formInnerComposite, SWT.NONE);
        scheduledStartsLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.CENTER)
                        .hint(labelWidth, 20).build()
        );
        scheduledStartsLabel.setText("Schedule starts:");

        ScheduleStartFields startDate = this.createStartDateTime(formInnerComposite);

        Label scheduledEndsLabel = new Label(formInnerComposite, SWT.NONE);
        scheduledEndsLabel.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create()
                        .align(SWT.LEFT, SWT.TOP).build()
        );
        scheduledEndsLabel.setText("Schedule ends:");

        // true adds an end time picker and its hint label. The picker starts at 23:59 and
        // disabled, like the end date.
        ScheduleEndFields endOptions = this.createEndOptions(formInnerComposite, true);

        // ----------------------------
        // Schedule summary subform
        // ----------------------------

        new Label(form, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build()
        );

        Label scheduleSummary = this.createSummaryLabel(form);

        intervalTimeSelection.addSelectionListener(new IntervalUnitListener(this,
                intervalTimeSelection, scheduledIntervalAmountText));

        form.setData(
                new EveryPanelData(this, scheduledIntervalAmountText, intervalTimeSelection, startDate, endOptions, scheduleSummary)
        );

        return form;
    }

    /**
     * Rebuilds the schedule from the shown panel and sends a summary back to that panel's data. A
     * non-empty description becomes a run-once or run-every sentence and enables Save. An empty
     * one gives a hint chosen by combo index and disables Save. A build that throws
     * IllegalArgumentException is logged, leaves the previous schedule in the field, and takes the
     * empty path.
     */
    final void updatePreview() {
        Composite schedulePreviewComposite =
                (Composite) this
                        .selectedPanelSupplier
                        .get();

        // With no combo selection there is no panel, so nothing is rebuilt and Save keeps its
        // state.
        if (schedulePreviewComposite == null) {
            return;
        }

        SchedulePanelData formDataExtractor =
                (SchedulePanelData) schedulePreviewComposite
                        .getData();

        String summaryText = null;
        try {
            this.schedule = formDataExtractor.buildSchedule();
            summaryText = this.schedule.getDescription();
        } catch (IllegalArgumentException iae) {
            Logger.warn(iae);
        }

        // Indexes 0 and 1 have no hint here, so their panels receive the empty or null text as it
        // is.
        if (TextUtils2.isEmpty(summaryText)) {
            if (this.recurrenceCombo.getSelectionIndex() == 2) {
                summaryText = "No schedule preview available." +
                        " To continue, please fill in time interval.";
            } else if (this.recurrenceCombo.getSelectionIndex() == 3) {
                summaryText = "No schedule preview available." +
                        " To continue, please select any day of the week from the options above.";
            } else if (this.recurrenceCombo.getSelectionIndex() == 4) {
                summaryText = "No schedule preview available." +
                        " To continue, please select any day of the month from the options above.";
            } else if (this.recurrenceCombo.getSelectionIndex() == 5) {
                summaryText = "No schedule preview available." +
                        " To continue, please select any day of the month or week from the options above.";
            }
            if (!t3.utils.swt.UiUtils.isDisposed(this.saveButton)) {
                this.saveButton.setEnabled(false);
            }
        } else {
            // Index 0 is the once panel. Every other index gets the run every prefix, so a
            // description "day at 09:00" would read "The selected task will run every day at
            // 09:00".
            if (this.recurrenceCombo.getSelectionIndex() == 0) {
                summaryText = "The selected task will run once " + summaryText;
            } else {
                summaryText = "The selected task will run every " + summaryText;
            }
            if (!t3.utils.swt.UiUtils.isDisposed(this.saveButton)) {
                this.saveButton.setEnabled(true);
            }
        }

        // The text goes back to the panel data, which was given that panel's summary label when
        // the panel was built.
        formDataExtractor.setSummary(summaryText);
    }

    // returns the panel (left) and its inner options composite (right)
    private Pair createSplitPanel(
            Composite formParent
    ) {
        // The form is a two-column grid with 15 pixels between rows. The inner composite spans
        // both columns and carries the "Schedule options" title. Callers add label and field pairs
        // to the inner composite, and the separator and summary to the form.
        Composite form = new Composite(formParent, SWT.NONE);
        form.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        form.setLayout(
                t3.utils.swt.GridLayoutBuilder.create().margins(0, 0)
                        .columns(2).spacing(0, 15).equalWidth(false)
                        .build()
        );

        Composite formInnerComposite = new Composite(form, SWT.NONE);
        formInnerComposite.setLayoutData(t3.utils.swt.LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).span(2, 1).build());
        formInnerComposite.setLayout(t3.utils.swt.GridLayoutBuilder.create().margins(0, 0).spacing(0, 10).columns(2).equalWidth(false).build());


        Label formTitle = new Label(formInnerComposite, SWT.NONE);
        formTitle.setLayoutData(t3.utils.swt.LayoutDataBuilder.tabular()
                .align(SWT.FILL, SWT.CENTER).span(2, 1).build());
        formTitle.setText("Schedule options");
        // The bold font is optional; without it the title keeps the default font.
        if (null != this.font) {
            formTitle.setFont(this.font);
        }

        return Pair.of(form, formInnerComposite);
    }

    /**
     * Places a date picker and a midnight time picker with its hint label side by side, 15 pixels
     * apart. They are returned bundled in a ScheduleStartFields, which the once and every panels
     * use.
     */
    private ScheduleStartFields createStartDateTime(Composite formInnerComposite) {
        Composite startDateComposite =
                new Composite(formInnerComposite, SWT.NONE);
        startDateComposite.setLayoutData(t3.utils.swt.LayoutDataBuilder.create().build());
        startDateComposite.setLayout(t3.utils.swt.GridLayoutBuilder.create().columns(2).spacing(15, 0).build());

        DateTime startDate = this.createStartDatePicker(startDateComposite);
        Pair startTime = this.createDateTimePair(startDateComposite, true);

        ScheduleStartFields startDateTime = new ScheduleStartFields();
        startDateTime.setStartDate(startDate);
        startDateTime.setStartTime(
                (DateTime) startTime.getLeft()
        );
        startDateTime.setStartTimeLabel(
                (Label) startTime.getRight()
        );

        return startDateTime;
    }

    /**
     * Builds the Never and On radios with Never selected, and an end date picker set to 23:59 and
     * disabled. With withEndTime it adds a time picker at 23:59, also disabled. Everything goes
     * into one ScheduleEndFields holder that both radio listeners share, so they act on the same
     * widgets.
     */
    private ScheduleEndFields createEndOptions(
            Composite eventSectionComposite,
            boolean withEndTime
    ) {
        ScheduleEndFields holder
                = new ScheduleEndFields();

        Composite endDateOptionsComposite = new Composite(eventSectionComposite, SWT.NONE);
        endDateOptionsComposite.setLayoutData(t3.utils.swt.LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.FILL).grab(false, false).build());
        endDateOptionsComposite
                .setLayout(t3.utils.swt.GridLayoutBuilder.create()
                        .margins(0, 0)
                        .columns(3)
                        .spacing(15, 5)
                        .build()
                );

        Button never = new Button(endDateOptionsComposite, SWT.RADIO);
        // Never spans all three columns, which puts On, the end date and the optional time on the
        // next row.
        never.setLayoutData(t3.utils.swt.LayoutDataBuilder.create().span(3, 1).build());
        never.setText("Never");
        never.setSelection(true);

        Button before = new Button(endDateOptionsComposite, SWT.RADIO);
        before.setText("On");
        before.setSelection(false);

        DateTime endTime =
                new DateTime(endDateOptionsComposite, 16779300);

        // Starts at 23:59. syncTimeFields replaces its hours and minutes only when the holder has
        // an end time picker.
        endTime.setTime(23, 59, 00);
        endTime.setEnabled(false);
        endTime.addSelectionListener(new EndDateListener(this));

        Label endDateValueLabel = null;

        holder.setNeverButton(never);
        holder.setOnButton(before);
        holder.setEndDate(endTime);

        if (withEndTime) {
            Pair dateTuple = this.createDateTimePair(endDateOptionsComposite, false);
            DateTime endDate = (DateTime) dateTuple.getLeft();
            endDate.setEnabled(false);
            holder.setEndTime(endDate);
            holder.setEndTimeLabel((Label) dateTuple.getRight());
        }

        // Both radio listeners get the same holder, so either one can reach the end date and any
        // end time.
        never.addSelectionListener(new NeverButtonListener(this, holder));

        before.addSelectionListener(new EndOnButtonListener(this, holder));

        return holder;
    }

    /**
     * Date picker whose time part starts at midnight. syncTimeFields overwrites its hours and
     * minutes from the chosen start time. Each change goes to StartDateListener.
     */
    private DateTime createStartDatePicker(
            Composite formInnerComposite
    ) {
        DateTime startDate = new DateTime(formInnerComposite,
                16779300);
        startDate.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.LEFT, SWT.CENTER).grab(false, false).build()
        );
        startDate.setTime(00, 00, 00);

        startDate.addSelectionListener(
                new StartDateListener(this)
        );
        return startDate;
    }

    /**
     * Time picker plus a placeholder-coloured label beside it. notEndOfDay true starts the picker
     * at 00:00 and false at 23:59. TimeLabelListener is given the label so time changes can update
     * it. The pair is returned with the picker on the left.
     */
    private Pair createDateTimePair(
            Composite compositParent,
            boolean notEndOfDay
    ) {
        Composite dateTime = new Composite(compositParent, SWT.NONE);
        dateTime.setLayoutData(t3.utils.swt.LayoutDataBuilder.tabular().build());
        dateTime.setLayout(t3.utils.swt.GridLayoutBuilder.tabular().columns(2).build());


        DateTime time = new DateTime(dateTime, 16812160);
        if (notEndOfDay) {
            time.setTime(00, 00, 00);
        } else {
            time.setTime(23, 59, 00);
        }

        Label scheduledAtValue = new Label(dateTime, SWT.NONE);
        scheduledAtValue.setForeground(this.placeholderColor);
        scheduledAtValue.setLayoutData(t3.utils.swt.LayoutDataBuilder.create().hint(50, 20).build());

        time.addSelectionListener(
                new TimeLabelListener(this, scheduledAtValue)
        );
        return Pair.of(time, scheduledAtValue);
    }

    /**
     * Adds a full-width summary section with a 135 pixel height hint, a bold "Schedule Summary"
     * heading across both columns, and an empty wrapping label. That label is returned so each
     * panel's data object can be handed it.
     */
    private Label createSummaryLabel(Composite form) {
        Composite summarySection =
                new Composite(form, SWT.NONE);
        summarySection.setLayout(t3.utils.swt.GridLayoutBuilder.tabular().equalWidth(false).spacing(0, 10).build());
        summarySection.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.create()
                        .align(SWT.FILL, SWT.FILL)
                        .grab(true, false).hint(SWT.DEFAULT, 135)
                        .span(2, 1)
                        .build()
        );

        Label summaryLabel = new Label(summarySection, SWT.WRAP);
        summaryLabel.setLayoutData(t3.utils.swt.LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .grab(false, false)
                .span(2, 1)
                .build());
        summaryLabel.setText("Schedule Summary");
        if (null != this.font) {
            summaryLabel.setFont(this.font);
        }

        Label scheduledSummaryValue = new Label(summarySection, SWT.WRAP);
        scheduledSummaryValue.setLayoutData(
                t3.utils.swt.LayoutDataBuilder.tabular()
                        .align(SWT.FILL, SWT.FILL).grab(true, false).build()
        );
        return scheduledSummaryValue;
    }

    // Loads fields taken from any schedule item into the interface.
    final void loadScheduleValues(
            RecurringSchedule extentedSchedule,
            DateTime startDate,
            DateTime startTime,
            ScheduleEndFields endOptions
    ) {
        // The start date and time are each optional. A null picker, or a schedule without a start,
        // skips that step. SWT DateTime months count from 0, hence the minus one: a start in March
        // (3) is set as month 2.
        if (
                null != startDate && null != extentedSchedule.getStartDateTime()) {
            startDate
                    .setDate(
                            extentedSchedule.getStartDateTime().getYear(),
                            extentedSchedule.getStartDateTime().getMonthValue() - 1,
                            extentedSchedule.getStartDateTime().getDayOfMonth()
                    );
        }
        if (null != startTime && null != extentedSchedule.getStartDateTime()) {
            startTime
                    .setTime(
                            extentedSchedule.getStartDateTime().getHour(),
                            extentedSchedule.getStartDateTime().getMinute(),
                            extentedSchedule.getStartDateTime().getSecond()
                    );
        }

        // An end moment selects On and fills the end date and, for panels that have one, the end
        // time. Without an end, the radios are left as they are.
        if (null != extentedSchedule.getEndDateTime()) {
            // selects the "On" option
            endOptions
                    .getNeverButton().setSelection(false);
            endOptions
                    .getOnButton().setSelection(true);

            // The month is again reduced by one for SWT's zero-based months.
            endOptions
                    .getEndDate()
                    .setDate(
                            extentedSchedule.getEndDateTime().getYear(),
                            extentedSchedule.getEndDateTime().getMonthValue() - 1,
                            extentedSchedule.getEndDateTime().getDayOfMonth()
                    );

            if (
                    null != endOptions.getEndTime()
            ) {
                endOptions
                        .getEndTime()
                        .setTime(
                                extentedSchedule.getEndDateTime().getHour(),
                                extentedSchedule.getEndDateTime().getMinute(),
                                extentedSchedule.getEndDateTime().getSecond()
                        );
            }
        }

        // Called whether or not an end was loaded, after the radios have been set.
        endOptions
                .updateEnabledState();
    }

    // copies the chosen times onto the date pickers and returns start and end in the schedule's zone
    Pair syncTimeFields(
            DateTime startDateTime,
            DateTime endDateTime,
            ScheduleEndFields endOptions
    ) {
        // The second argument is the time source. Its hours and minutes are copied onto the start
        // date picker, or 0:00 when it is null. Seconds on the date picker are left as they were.
        // Example: a date picker on some day plus a time picker at 14:30 gives that day at 14:30.
        if (
                null != endDateTime) {
            startDateTime.setHours(endDateTime.getHours());
            startDateTime.setMinutes(endDateTime.getMinutes());
        } else if (null == endDateTime) {
            startDateTime.setHours(0);
            startDateTime.setMinutes(0);
        }

        // Same rule for the end: the chosen end time is copied onto the end date picker.
        if (
                null != endOptions.getEndTime()) {
            endOptions.getEndDate().setHours(endOptions.getEndTime().getHours());
            endOptions.getEndDate().setMinutes(endOptions.getEndTime().getMinutes());
        }

        // The end is returned only while On is selected, so Never yields null even though the end
        // picker still holds a date. Both moments are placed in the zone of the schedule the
        // dialog currently holds.
        return Pair.of(
                null != startDateTime ? t3.utils.time.DateTimeUtils.atZone(
                        t3.utils.time.DateTimeUtils.toLocalDateTime(startDateTime), this.schedule.getZoneId().getId())
                        : null,

                endOptions.getOnButton().getSelection() ? t3.utils.time.DateTimeUtils.atZone(
                        t3.utils.time.DateTimeUtils.toLocalDateTime(endOptions.getEndDate()), this.schedule.getZoneId().getId())
                        : null
        );
    }

    /**
     * Returns true when the schedule may be saved, showing error dialogs along the way. Once
     * schedules need a moment in the future that exists in their zone. Recurring ones need a valid
     * start, a valid end if present, and a start before the end. Any other type passes.
     */
    final boolean validateSchedule() {
        if (this.schedule instanceof OnceSchedule) {
            OnceSchedule runOnceSchedule =
                    (OnceSchedule) this.schedule;
            // The once schedule's own zone is used for the gap and overlap checks.
            return this.checkMoment(runOnceSchedule.getDateTime(), runOnceSchedule.getZoneId(), "schedule date");
        }

        if (this.schedule instanceof RecurringSchedule) {
            RecurringSchedule extendedSchedule = (RecurringSchedule) this.schedule;

            // The start flag begins false, so a recurring schedule without a start fails. The end
            // flag begins true, so having no end passes.
            boolean scheduleStartDateValid = false;
            boolean scheduleEndDateValid = true;

            if (null != extendedSchedule.getStartDateTime()) {
                ZonedDateTime zdt =
                        extendedSchedule.getStartDateTime();
                LocalDateTime ldt = zdt.toLocalDateTime();
                // A schedule repeating within the day may start today at a time already past, as
                // long as hasRunAfter accepts the current minute of the day. Both dates are
                // formatted as yyyy-MM-dd to compare only the day. Now becomes minutes since
                // midnight: at 10:15 nowMinutes is 615.
                if (extendedSchedule.isRepeatingWithinDay()) {
                    LocalDateTime now = LocalDateTime.now();
                    String ldts = ldt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    String nows = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    Integer nowMinutes = (now.getHour() * 60) +
                            now.getMinute();
                    if (ldts.equals(nows) && extendedSchedule.hasRunAfter(nowMinutes)) {
                        scheduleStartDateValid = true;
                    }
                }
                // Otherwise the usual past, gap and overlap checks apply to the start.
                if (!scheduleStartDateValid) {
                    scheduleStartDateValid =
                            this.checkMoment(ldt, zdt.getZone(), "schedule start date/time");
                }
            }

            if (null != extendedSchedule.getEndDateTime()) {
                ZonedDateTime zdtEnd =
                        extendedSchedule.getEndDateTime();
                scheduleEndDateValid =
                        this.checkMoment(zdtEnd.toLocalDateTime(), zdtEnd.getZone(), "schedule end date/time");
            }

            // Checked after the start and end checks, so their dialogs may appear before this one.
            // Failing here returns false whatever those checks found.
            if (!extendedSchedule.isStartBeforeEnd()) {
                MessageDialogs.showError(
                        this.getShell(),
                        "Invalid schedule",
                        "The selected schedule start date/time occurs after the end date/time, thus " +
                                "the selected task(s) would never run. " +
                                "To continue, please set a different date."
                );

                return false;
            }

            return scheduleStartDateValid && scheduleEndDateValid;
        }

        return true;
    }

    /**
     * Rejects a moment before now and one that falls in a zone gap. A moment in an overlap only
     * gets a warning and is accepted. The past check compares the local date-time with
     * LocalDateTime.now() in the system default zone, without converting between zones.
     */
    private boolean checkMoment(
            LocalDateTime ldtInput,
            ZoneId inputZoneId,
            String optionName
    ) {
        LocalDateTime now = LocalDateTime.now();
        if (ldtInput.isBefore(now)) {
            MessageDialogs.showError(this.getShell(),
                    "Invalid schedule",
                    "The selected option (" + optionName + ") occurs in the past, " +
                            "thus the selected task(s) would never run. " +
                            "To continue, please set a different date."
            );
            return false;
        }

        ZoneRules ldtInputRules = inputZoneId.getRules();

        // getValidOffsets gives no offsets for a local time skipped when clocks go forward, one
        // for a normal time, and two for a time repeated when clocks go back. The list size
        // decides the branches below.
        List<ZoneOffset> inputOffsets = ldtInputRules.getValidOffsets(ldtInput);
        // An empty list means this wall-clock time never occurs in the zone, so it is an error
        // rather than a warning.
        if (inputOffsets.isEmpty()) {
            MessageDialogs.showError(this.getShell(),
                    "Invalid schedule",
                    "The selected moment does not exist due to a gap in the " +
                            "zone's time-line, typically caused by daylight savings, thus the selected task(s) " +
                            "would never run."
            );
            return false;
        }
        // overlap
        if (inputOffsets.size() > 1) {
            // The count shown is the list size, 2 for a typical repeated hour. After the warning
            // the method still returns true.
            MessageDialogs.showWarning(this.getShell(),
                    "Selected moment exists multiple times",
                    "The selected moment "
                            + "exists " + inputOffsets.size() + " times in the zone's time-line, typically caused " +
                            "by daylight savings, thus the selected task(s) will run multiple times."
            );
        }

        return true;
    }
}
