/*
 * Builds a tutorial page as an SWT composite: create makes it, the with* calls gather the
 * description, footer and steps, and build lays out every widget in one column. Nothing is made
 * until build runs, and each call to build adds its widgets again, so it is called once, after the
 * with* calls. The overview button and the opt-out check go to the TutorialHost, which keeps the
 * opt-out choice.
 */
package t3.utils.tutorial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.swt.UiUtils;

/**
 * A tutorial page: a title, a description, numbered steps (their texts may hold links, opened in
 * the browser), a footer, a button back to the host's overview and a "don't show again" check.
 * Built by chaining the with* calls and {@link #build()}.
 */
public class TutorialBuilder extends Composite {

    /** One step: a bold title and its text. */
    public static final class Step {
        final String title;
        final String text;

        Step(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }

    private final TutorialHost host;
    private final String title;
    /**
     * Empty by default, so build still makes a label when no description is given.
     */
    private String description = "";
    private String footer = "";
    private final List<Step> steps = new ArrayList<>();

    private TutorialBuilder(Composite parent, TutorialHost host, String title) {
        super(parent, SWT.NONE);
        this.host = host;
        this.title = title;
    }

    public static TutorialBuilder create(Composite parent, TutorialHost host, String title) {
        return new TutorialBuilder(parent, host, title);
    }

    public static Step step(String title, String text) {
        return new Step(title, text);
    }

    public TutorialBuilder withDescription(String description) {
        this.description = description;
        return this;
    }

    public TutorialBuilder withFooter(String footer) {
        this.footer = footer;
        return this;
    }

    public TutorialBuilder withSteps(Step... steps) {
        // Steps add up across calls, in the order given.
        this.steps.addAll(Arrays.asList(steps));
        return this;
    }

    /** Names the page for UI tests. */
    public TutorialBuilder withId(String id) {
        // Stored as widget data under the key tutorialId.
        setData("tutorialId", id);
        return this;
    }

    public TutorialBuilder build() {
        setLayout(new GridLayout(1, false));
        label(title).setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.HEADER_FONT));
        label(description);
        for (int i = 0; i < steps.size(); i++) {
            // Steps are numbered from 1, so the third step, with i = 2, shows "3. " before its
            // title.
            label((i + 1) + ". " + steps.get(i).title).setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            // A Link rather than a Label, so that a tags in the step text show as links.
            Link text = new Link(this, SWT.WRAP);
            text.setText(steps.get(i).text);
            text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            UiUtils.enableLinks(text);
        }
        label(footer);
        Button overview = new Button(this, SWT.PUSH);
        overview.setText("Go to overview");
        overview.addListener(SWT.Selection, e -> host.selectOverviewTab());
        Button optOut = new Button(this, SWT.CHECK);
        optOut.setText("Don't show this tutorial again");
        // Starts from the host's stored choice, so the box shows an earlier opt-out.
        optOut.setSelection(host.isTutorialOptedOut());
        // Each toggle writes the new state straight to the host.
        optOut.addListener(SWT.Selection, e -> host.setTutorialOptedOut(optOut.getSelection()));
        return this;
    }

    private Label label(String text) {
        Label label = new Label(this, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Labels wrap and fill the width, and they grow only horizontally.
        return label;
    }
}
