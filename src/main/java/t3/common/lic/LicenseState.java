package t3.common.lic;

import t3.utils.Edition;

/**
 * A licence as the program sees it: no licence, a trial, an account licence or a standalone key.
 * Only a valid state grants its edition.
 */
public abstract class LicenseState {

    public abstract Object accept(LicenseVisitor visitor);

    public abstract LicenseStatus getStatus();

    /** The edition granted, NONE unless the state is valid. */
    public final Edition edition() {
        // Subclasses override grantedEdition, not this final method, so a state that isn't valid
        // can never grant an edition.
        return isValid() ? grantedEdition() : Edition.NONE;
    }

    protected Edition grantedEdition() {
        return Edition.NONE;
    }

    public boolean isValid() {
        return getStatus().isValid();
    }

    /**
     * The same as isValid unless a subclass overrides it.
     */
    public boolean isActive() {
        return isValid();
    }

    public boolean isEvaluation() {
        return false;
    }

    public boolean isTrial() {
        return false;
    }

    public boolean isNonCommercial() {
        return false;
    }

    /**
     * These compare edition(), so they are false for any state that isn't valid.
     */
    public boolean isUltimate() {
        return edition() == Edition.ULTIMATE;
    }

    public boolean isEnterprise() {
        return edition() == Edition.ENTERPRISE;
    }

    public boolean isProfessional() {
        return edition() == Edition.PRO;
    }
}
