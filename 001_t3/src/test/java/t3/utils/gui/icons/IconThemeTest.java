package t3.utils.gui.icons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class IconThemeTest {

    @Test
    void aLoadedThemeServesItsImagesThroughTheRegistry() {
        IconTheme theme = new DarkIconTheme();
        IconRegistry.INSTANCE.setTheme(theme);
        theme.load();

        assertNotNull(IconRegistry.getImage(IconKey.Add));
        assertNotNull(IconRegistry.getImage(IconKey.DocumentToggled));
        assertEquals("t3/utils/Icons8/dark/16x16/Document-toggled-color.png",
            IconRegistry.getDescription(IconKey.DocumentToggled));
        assertEquals("t3/utils/Icons8/dark/16x16/Add.png", IconRegistry.getDescription(IconKey.Add));
    }
}
