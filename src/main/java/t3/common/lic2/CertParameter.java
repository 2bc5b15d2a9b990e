package t3.common.lic2;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Each constant's identity is its OID string, not its name or position, so constants can be
 * reordered or renamed without changing the OID. Editing a string gives a different identifier.
 * All values sit under the 2.25 arc, which takes a UUID written as one decimal integer.
 */
public enum CertParameter {
	TIMESTAMP("2.25.275831642788261758598324856085601272716"),      // server timestamp
	HAS_LICENSE("2.25.200191704156156813245524233606676309478"),    // whether the user has any licenses
    USAGE_GRANTED("2.25.307142385682439138196386591484209739050"),  // whether usage is allowed
    USAGE_DENIED_REASON("2.25.182690882419029842421249890246260999921"), // reason why usage was denied
	LICENSE_ID("2.25.206513445081288509984370493577550775170"),     // identifier of the matched license information
	EDITION("2.25.30647707688174462777145394845153552689"),         // license edition
	IS_NON_COMMERCIAL("2.25.56735897009569572885974705125670190332"), // is the non-commercial license applied
	IS_EDUCATIONAL("2.25.44955210773361084608343968379963498326"),	// is the educational license applied
	IS_PROJECT_LICENSE("2.25.228097724408493396291459897041387639695"),// is the project-based license applied
	IS_PROOF_OF_CONCEPT("2.25.262944647718826884849056386743322507959"),// is this a proof-of-concept license application
	LICENSE_EXPIRES("2.25.236407002475093844618008545076385045035"),// when the license expires
	IS_AUTO_RENEWING("2.25.125654699177628642944755958810417955209"),// whether the license gets automatically renewed
	TOKEN_EXPIRES("2.25.259868488453473066467352847715018439373"), // when this cert expires.
	REFRESH_AFTER("2.25.123844532634077068525147398480509828889"),// the earliest point in time when a client may request a certificate refresh
	WARN_USER_AFTER("2.25.267104573343740386503871637427379255509"); // when T3 clients should warn the user that this certificate will expire
	
	private final ASN1ObjectIdentifier oid;

	/**
	 * Parsed once per constant when the enum loads. A malformed string throws there, so the whole
	 * enum fails to initialize.
	 */
	private CertParameter(String identifier) {
		this.oid = new ASN1ObjectIdentifier(identifier);
	}
	
	/**
	 * Package-private, so only code in t3.common.lic2 can read the OID.
	 */
	ASN1ObjectIdentifier getOid() {
		return this.oid;
	}
}
