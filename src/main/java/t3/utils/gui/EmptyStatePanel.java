/*
 * Centres a fixed-width block in an otherwise empty area. The panel has a one-column grid holding
 * one inner composite. That composite gets the image, then the title in the header font, then
 * whatever the caller adds.
 */
package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shown in place of content that is not there yet: an image, a title and the caller's controls,
 * centred.
 */
public class EmptyStatePanel extends Composite {

    public EmptyStatePanel(Composite parent, Image image, String title, Consumer<Composite> content) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        Composite center = new Composite(this, SWT.NONE);
        // Grabbing space both ways keeps the block in the middle as the panel grows, and the 480
        // width hint caps its width.
        GridData data = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        data.widthHint = 480;
        center.setLayoutData(data);
        center.setLayout(new GridLayout(1, false));
        Label icon = new Label(center, SWT.NONE);
        icon.setImage(image);
        icon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        Label heading = new Label(center, SWT.NONE);
        heading.setText(title);
        heading.setFont(JFaceResources.getHeaderFont());
        heading.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        // Runs last, so the caller's controls land in the inner composite below the image and
        // title.
        content.accept(center);
    }
}
