package t3.utils.gui.theming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class ThemeTest {

    @Test
    void namedColoursComeFromTheDarkThemeOnlyWhileItIsOn() {
        Display display = Display.getDefault();
        Color fallback = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        try {
            System.setProperty("t3.theme", "dark");
            ThemeSettings.INSTANCE.init(display);
            assertEquals(new RGB(220, 220, 220), Theme.getColor("text", fallback).getRGB());

            System.setProperty("t3.theme", "light");
            ThemeSettings.INSTANCE.init(display);
            assertSame(fallback, Theme.getColor("text", fallback));
        } finally {
            System.clearProperty("t3.theme");
        }
    }
}
