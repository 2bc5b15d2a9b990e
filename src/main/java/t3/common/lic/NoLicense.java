package t3.common.lic;

/**
 * No licence at all, or none that could be read.
 */
public class NoLicense extends LicenseState {

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visitNoLicense(this);
    }

    /**
     * Always NONE, so this state is never valid and grants Edition.NONE.
     */
    @Override
    public LicenseStatus getStatus() {
        return LicenseStatus.NONE;
    }
}
