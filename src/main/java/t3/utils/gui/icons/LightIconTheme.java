/*
 * Supplies the light variant of the icon theme: after the superclass fills the base map, each
 * toggled-state key is pointed at the plain "-color" image under the light folder rather than a
 * "-toggled" one.
 */
package t3.utils.gui.icons;

public class LightIconTheme extends IconTheme {

    @Override
    protected void fillIconMap() {
        // Must come before the puts so that they are the last writes for these keys.
        super.fillIconMap();
        // Resolves to t3/utils/Icons8/light/16x16/Document-attribute-g-color.png, the dark theme's
        // file name without "-toggled".
        iconMap.put(IconKey.CurrOpDocumentAttributeGToggled, getIconFolder() + "16x16/Document-attribute-g-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeIToggled, getIconFolder() + "16x16/Document-attribute-i-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeKToggled, getIconFolder() + "16x16/Document-attribute-k-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeNToggled, getIconFolder() + "16x16/Document-attribute-n-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeQToggled, getIconFolder() + "16x16/Document-attribute-q-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeRToggled, getIconFolder() + "16x16/Document-attribute-r-color.png");
        iconMap.put(IconKey.CurrOpDocumentAttributeUToggled, getIconFolder() + "16x16/Document-attribute-u-color.png");
        iconMap.put(IconKey.DocumentToggled, getIconFolder() + "16x16/Document-color.png");
        iconMap.put(IconKey.DocumentsToggled, getIconFolder() + "16x16/Documents-color.png");
        iconMap.put(IconKey.IncludeMappingToggled, getIconFolder() + "16x16/Include-mapping-color.png");
        iconMap.put(IconKey.LinkToggled, getIconFolder() + "16x16/Link-color.png");
        iconMap.put(IconKey.RawShellModeToggled, getIconFolder() + "16x16/Raw-shell-color.png");
        iconMap.put(IconKey.RetainTabsToggled, getIconFolder() + "16x16/Show-tabs-color.png");
    }

    @Override
    protected String getIconFolder() {
        // This is also the default theme's folder, because IconRegistry falls back to
        // LightIconTheme when no theme is set.
        return "t3/utils/Icons8/light/";
    }
}
