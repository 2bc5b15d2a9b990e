package t3.common.lic;

import t3.eldanex.gui.commands.Command;
import t3.eldanex.gui.commands.CommandHandler;
import t3.eldanex.gui.commands.Commands;
import t3.utils.Edition;

/**
 * Brings the notification area in line with the installed licence: shows its notice while it
 * can't be used, takes the notice away once it can.
 */
public class LicenseNotifier {

    private final String version;
    private final LicenseState license;

    /**
     * @param edition the edition the licence grants (NONE unless it is valid)
     * @param version this program's version, named when the licence doesn't cover it
     * @param license the installed licence
     */
    public LicenseNotifier(Edition edition, String version, LicenseState license) {
        this.version = version;
        this.license = license;
    }

    /**
     * With no command for the licence the notice is dismissed. UPDATES_EXPIRED gets its own text
     * naming this version; any other status sends the command as given.
     */
    public void update(CommandHandler handler) {
        Command command = Commands.forLicense(license);
        if (command == null) {
            handler.dismiss(Commands.LICENSE);
        } else if (license.getStatus() == LicenseStatus.UPDATES_EXPIRED) {
            handler.handle(new Command(Commands.LICENSE, "License: not valid for version " + version + ". Help > License shows your licenses."));
        } else {
            handler.handle(command);
        }
    }
}
