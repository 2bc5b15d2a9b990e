/*
 * Supplies the dark variant of the icon theme: it takes the base icon map from the superclass,
 * then points each toggled-state key at a "-toggled-color" image under the dark folder. Each path
 * is built by prefixing the folder returned by getIconFolder(), which this class overrides.
 */
package t3.utils.gui.icons;

public class DarkIconTheme extends IconTheme {

    @Override
    protected void fillIconMap() {
        // Runs first so the puts below come after the base entries, so that a key set by both
        // keeps the value put here.
        super.fillIconMap();
        // Example: with the dark root prefixed, this key resolves to
        // t3/utils/Icons8/dark/16x16/Document-attribute-g-toggled-color.png.
        iconMap.put(IconKey.CurrOpDocumentAttributeGToggled, getIconFolder() + "16x16/Document-attribute-g-toggled-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeIToggled, getIconFolder() + "16x16/Document-attribute-i-toggled-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeKToggled, getIconFolder() + "16x16/Document-attribute-k-toggled-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeNToggled, getIconFolder() + "16x16/Document-attribute-n-toggled-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeQToggled, getIconFolder() + "16x16/Document-attribute-q-toggled-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeRToggled, getIconFolder() + "16x16/Document-attribute-r-toggled-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeUToggled, getIconFolder() + "16x16/Document-attribute-u-toggled-color.png");
        iconMap.put(IconKey.DocumentToggled, getIconFolder() + "16x16/Document-toggled-color.png");
        iconMap.put(IconKey.DocumentsToggled, getIconFolder() + "16x16/Documents-toggled-color.png");
        iconMap.put(IconKey.IncludeMappingToggled, getIconFolder() + "16x16/Include-mapping-toggled-color.png");
        iconMap.put(IconKey.LinkToggled, getIconFolder() + "16x16/Link-toggled-color.png");
        iconMap.put(IconKey.RawShellModeToggled, getIconFolder() + "16x16/Raw-shell-toggled-color.png");
        iconMap.put(IconKey.RetainTabsToggled, getIconFolder() + "16x16/Show-tabs-toggled-color.png");
    }

    @Override
    protected String getIconFolder() {
        return "t3/utils/Icons8/dark/";
    }
}
