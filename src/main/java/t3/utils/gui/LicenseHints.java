package t3.utils.gui;

import java.util.stream.Collectors;

import t3.utils.Edition;
import t3.utils.LicenseFeature;
import t3.utils.LicenseLinks;

/**
 * Short notes telling which licence a feature needs, with a link to buy one.
 */
public final class LicenseHints {

    private LicenseHints() {
    }

    /** The source names the place the hint is shown in, for the link's tracking. */
    public static String forFeature(LicenseFeature feature, String source) {
        // Two editions read as "A or B".
        String editions = feature.getEnablingEditions().stream().map(Edition::displayString)
                .collect(Collectors.joining(" or "));
        // The content tag is the constant's name in lower case, e.g. SOME_FEATURE becomes
        // some_feature.
        return feature.getFeature() + " needs a " + editions + " license. "
                + LicenseLinks.buyLink.withUtmSource(source).withUtmMedium("hint").withUtmCampaign("inapp")
                        .withUtmContent(feature.name().toLowerCase()).toHtmlLink("Get a license");
    }
}
