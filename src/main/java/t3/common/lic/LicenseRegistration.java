package t3.common.lic;

import t3.utils.settings.AppSettings;

/**
 * Records who an imported licence key is registered to; the licence details panel shows it.
 */
public class LicenseRegistration {

    /**
     * The three fields replace any earlier licensee and are saved together by a single save.
     */
    public void register(String firstName, String lastName, String email, LicenseState license) {
        AppSettings settings = AppSettings.getInstance();
        settings.setLicenseeFirstName(firstName);
        settings.setLicenseeLastName(lastName);
        settings.setLicenseeEmail(email);
        settings.save();
    }
}
