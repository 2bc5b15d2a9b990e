/*
 * Checks that IconRegistry serves images and resource paths by IconKey once DarkIconTheme is set
 * on it and loaded, and that Images.getScaledImage takes a bare name and returns an image of the
 * requested size.
 */
package t3.utils.gui.icons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.Test;

import t3.utils.gui.Images;

class IconThemeTest {

    @Test
    void aLoadedThemeServesItsImagesThroughTheRegistry() {
        IconTheme theme = new DarkIconTheme();
        IconRegistry.INSTANCE.setTheme(theme);
        theme.load();

        assertNotNull(IconRegistry.getImage(IconKey.Add));
        assertNotNull(IconRegistry.getImage(IconKey.DocumentToggled));
        // DocumentToggled maps to a file with a -color suffix, while Add uses its key as the file
        // name unchanged.
        assertEquals("t3/utils/Icons8/dark/16x16/Document-toggled-color.png",
            IconRegistry.getDescription(IconKey.DocumentToggled));
        assertEquals("t3/utils/Icons8/dark/16x16/Add.png", IconRegistry.getDescription(IconKey.Add));
    }

    @Test
    void aBareImageNameIsAnIconOfTheThemeFolder() {
        // The bare name carries no folder or extension.
        Image image = Images.getScaledImage("connection-replica-set", 16, 16);

        assertEquals(16, image.getBounds().width);
    }
}
