package t3.utils;

import java.time.LocalDate;
import java.util.List;
import java.util.Observable;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.common.lic.LicenseManager;
import t3.common.lic.LicenseState;
import t3.common.lic.NoLicense;

/**
 * The licence in force and the feature checks. The licences are read from the licence store once
 * and again on each refresh; their dates are checked on every call.
 */
public final class LicenseChecker {

    /** How the start-up check picks the licence it requires. A licence is always required. */
    public enum LicenseMode {
        /** A licence key or an account licence is installed: that licence decides. */
        INSTALLED,
        /** Nothing is installed: the trial decides. */
        TRIAL;

        /**
         * Always true: both modes need a licence, and the trial counts as one.
         */
        public boolean isLicenseRequired() {
            return true;
        }

        public boolean usesInstalledLicense() {
            return this == INSTALLED;
        }
    }

    /** This version of the program. */
    public static final class VersionInfo {
        private static final VersionInfo CURRENT = new VersionInfo("1.0.0", LocalDate.of(2026, 12, 1));

        private final String version;
        private final LocalDate releaseDate;

        private VersionInfo(String version, LocalDate releaseDate) {
            this.version = version;
            this.releaseDate = releaseDate;
        }

        public String getVersion() {
            return version;
        }

        /** Keys that are no subscriptions are valid for versions released up to their expiry date. */
        public LocalDate getReleaseDate() {
            return releaseDate;
        }
    }

    private static final LicenseChecker INSTANCE = new LicenseChecker();

    /**
     * Observable notifies only after setChanged, so it is set before each notification; every call
     * reaches the observers, even when nothing changed.
     */
    private static final Observable OBSERVABLE = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    /**
     * Both are null until the first load, and are written only while holding the class lock.
     */
    private static LicenseState installed;
    private static LicenseState trial;

    private LicenseChecker() {
    }

    public static LicenseChecker getInstance() {
        return INSTANCE;
    }

    public static String getName() {
        return "Acme Explorer";
    }

    public static VersionInfo getVersionInfo() {
        return VersionInfo.CURRENT;
    }

    /** Adds the window icons: blank placeholders, since the program's icon files are missing. */
    public static void loadAppIcons(List<Image> icons) {
        for (int size : new int[] {16, 32, 48, 128}) {
            // Must run on the UI thread, since Display.getCurrent() is null elsewhere. The caller
            // owns the images and must dispose of them.
            icons.add(new Image(Display.getCurrent(), size, size));
        }
    }

    /** Only changes the window title. */
    public static boolean isDevelopment() {
        // True only when the system property t3.development is "true", case ignored.
        return Boolean.getBoolean("t3.development");
    }

    public static Observable getLicenseObservable() {
        return OBSERVABLE;
    }

    /** Reads the licences again and tells the observers. */
    public static void refresh() {
        // Same lock as the synchronized static methods, so readers never see installed and trial
        // from different reads.
        synchronized (LicenseChecker.class) {
            LicenseManager manager = LicenseManager.getInstance();
            LicenseState account = manager.getLicenseState();
            LicenseState key = manager.getInstalledLicense();
            // The account licence wins when it is valid, and also when no key is installed. For
            // example, an invalid account with an installed key gives the key.
            installed = account.isValid() || key instanceof NoLicense ? account : key;
            trial = manager.getTrialLicense();
        }
        OBSERVABLE.notifyObservers(installed);
    }

    /**
     * Reads the licences on first use only; later changes need refresh.
     */
    private static synchronized void load() {
        if (installed == null) {
            refresh();
        }
    }

    /** The installed licence: the account's licence if valid, else the licence key, else NoLicense. */
    public static synchronized LicenseState getLicense() {
        load();
        return installed;
    }

    public static synchronized LicenseState getTrialLicense() {
        load();
        return trial;
    }

    /** The licence that grants use: the installed one, else the trial while it is valid. */
    public static LicenseState getLicenseState() {
        LicenseState license = getLicense();
        // The trial counts only when the installed licence is not valid. An expired key with a
        // valid trial gives the trial; with neither valid it gives the installed licence.
        return !license.isValid() && getTrialLicense().isValid() ? getTrialLicense() : license;
    }

    public static LicenseMode getLicenseMode() {
        // TRIAL only when the chosen licence is a NoLicense; an installed key that is no longer
        // valid still gives INSTALLED.
        return getLicense() instanceof NoLicense ? LicenseMode.TRIAL : LicenseMode.INSTALLED;
    }

    /** A valid installed licence, not a trial. */
    public boolean isLicensed() {
        return getLicense().isValid();
    }

    public static boolean hasFeature(LicenseFeature feature) {
        // Uses the licence that grants use, so a valid trial enables the features of its edition.
        return feature.getEnablingEditions().contains(getLicenseState().edition());
    }

    /** Tells the user when the feature is not licensed, and answers whether it is. */
    public static boolean checkFeature(Shell shell, LicenseFeature feature) {
        if (hasFeature(feature)) {
            return true;
        }
        MessageDialog.openInformation(shell, "Feature Unavailable", feature.getFeature()
                + " is not available with the current license. It needs a "
                + feature.getEnablingEditions().stream().map(Edition::displayString).collect(Collectors.joining(" or "))
                + " license.");
        return false;
    }
}
