/*
 * Builds web addresses as immutable values and keeps the application's fixed set of them as static
 * constants. Each constructor forces the path to end in a slash. Each with* method copies the URI
 * into an Apache HttpClient URIBuilder, changes one query parameter or the fragment, and wraps the
 * result in a new instance, so a chain such as withUtmSource(...).withUtmMedium(...) never alters
 * the receiver. Class initialization builds the constants in declaration order: each is a base
 * address tagged with utm_* tracking parameters, a product parameter or a fragment. Finished
 * values are read through getUrl, toString or one of the HTML anchor renderers.
 */
package t3.utils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;

public class LicenseLinks {

    /**
     * The four utm parameters are set in chain order, so the query lists utm_source, utm_medium,
     * utm_campaign and then utm_content; URIBuilder percent-encodes each value when it builds the
     * URI.
     */
    public static final LicenseLinks feedbackLink = new LicenseLinks("https://dbstudio.example/feedback/")
            .withUtmSource("global-toolbar")
            .withUtmMedium("button")
            .withUtmCampaign("inapp")
            .withUtmContent("feedback");

    /**
     * Only source, medium and campaign are set; with no withUtmContent call, the query has no
     * utm_content key at all.
     */
    public static final LicenseLinks aggregationQueriesHelp = new LicenseLinks("http://dbvendor.example/blog/mongodb-aggregation-queries-easily-legacytool/")
            .withUtmSource("MCHelpAggScreen")
            .withUtmMedium("app")
            .withUtmCampaign("inapp");

    public static final LicenseLinks intelliShellHelp = new LicenseLinks("http://dbvendor.example/blog/getting-started-with-legacytool-intellishell/")
            .withUtmSource("MCHelpIntelliShell")
            .withUtmMedium("app")
            .withUtmCampaign("inapp");

    public static final LicenseLinks uuidBestPractices = new LicenseLinks("https://dbstudio.example/knowledge-base/articles/mongodb-best-practices-uuid-data/")
            .withUtmSource("preferences")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("legacy-uuid-tab");

    public static final LicenseLinks licensesHelp = new LicenseLinks("https://dbstudio.example/knowledge-base/articles/dbstudio-licenses-and-you/")
            .withUtmSource("help-menu")
            .withUtmMedium("link")
            .withUtmCampaign("inapp")
            .withUtmContent("license-setup");

    /**
     * gettingStartedLink and sqlQueryLink share source, medium and campaign, and differ only in
     * their base path and utm_content.
     */
    public static final LicenseLinks gettingStartedLink = new LicenseLinks("https://dbstudio.example/knowledge-base/articles/getting-started/")
            .withUtmSource("help-menu")
            .withUtmMedium("redirect")
            .withUtmCampaign("inapp")
            .withUtmContent("getting-started");

    public static final LicenseLinks sqlQueryLink = new LicenseLinks("https://dbstudio.example/knowledge-base/articles/sql-query/")
            .withUtmSource("help-menu")
            .withUtmMedium("redirect")
            .withUtmCampaign("inapp")
            .withUtmContent("sql-query");

    /**
     * No with* call follows, so this address carries no query; the constructor still appends a
     * slash to the path if the literal lacks one.
     */
    public static final LicenseLinks licenseServer = new LicenseLinks("https://license.dbstudio.example/");

    /**
     * An untagged base address; many constants below start from the same literal and differ only
     * in the parameters they add.
     */
    public static final LicenseLinks buyLink = new LicenseLinks("https://dbstudio.example/buy/");

    public static final LicenseLinks regularLicenseBuy = new LicenseLinks("https://dbstudio.example/buy/")
            .withUtmSource("license-expiration")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("regular-license");

    /**
     * withParameter runs before the utm calls, so product is the first key in the query, ahead of
     * the four utm keys.
     */
    public static final LicenseLinks projectLicenseBuy = new LicenseLinks("https://dbstudio.example/buy/")
            .withParameter("product", "pro-project")
            .withUtmSource("license-expiration")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("project-license");

    public static final LicenseLinks licenseManagerLink = new LicenseLinks("https://dbstudio.example/buy/")
            .withUtmSource("license-manager")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("link");

    public static final LicenseLinks licenseSetupBuy = new LicenseLinks("https://dbstudio.example/buy/")
            .withUtmSource("license-setup")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("get-started");

    /**
     * Differs from projectLicenseBanner only in lacking the product parameter and in its
     * utm_content value.
     */
    public static final LicenseLinks licenseExpirationBanner = new LicenseLinks("https://dbstudio.example/buy/")
            .withUtmSource("license-expiration")
            .withUtmMedium("banner")
            .withUtmCampaign("inapp")
            .withUtmContent("trial");

    public static final LicenseLinks projectLicenseBanner = new LicenseLinks("https://dbstudio.example/buy/")
            .withParameter("product", "pro-project")
            .withUtmSource("license-expiration")
            .withUtmMedium("banner")
            .withUtmCampaign("inapp")
            .withUtmContent("project-license");

    public static final LicenseLinks connectionLimitBuy = new LicenseLinks("https://dbstudio.example/buy/")
            .withUtmSource("connection-manager")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("three-connection-limit");

    public static final LicenseLinks quickstartLicenseBuy = new LicenseLinks("https://dbstudio.example/buy/")
            .withUtmSource("quickstart-tab")
            .withUtmMedium("link")
            .withUtmCampaign("inapp")
            .withUtmContent("get-a-license");

    public static final LicenseLinks quickstartRenewBuy = new LicenseLinks("https://dbstudio.example/buy/")
            .withUtmSource("quickstart-tab")
            .withUtmMedium("link")
            .withUtmCampaign("inapp")
            .withUtmContent("renew-your-license");

    public static final LicenseLinks importExportBuy = new LicenseLinks("https://dbstudio.example/buy/")
            .withUtmSource("import-export")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("basic-pro");

    public static final LicenseLinks proFeatureBuy = new LicenseLinks("https://dbstudio.example/buy/")
            .withParameter("product", "pro")
            .withUtmSource("pro-feature")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("pro-feature-basic-user");

    /**
     * Sets the same product value as ldapKerberosLink; each constant builds its own instance from
     * its literal, so the two share no URI object.
     */
    public static final LicenseLinks ultimateFeatureBuy = new LicenseLinks("https://dbstudio.example/buy/")
            .withParameter("product", "ultimate")
            .withUtmSource("ultimate-feature")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("ultimate-feature-basic-pro-user");

    /**
     * Carries only utm_campaign; licenseUpgradesLink below is derived from this instance and so
     * inherits that parameter.
     */
    public static final LicenseLinks salesSupportLink = new LicenseLinks("https://dbstudio.example/sales-support/")
            .withUtmCampaign("inapp");

    /**
     * Built from salesSupportLink rather than from a literal, so it relies on that field being
     * declared above it: static initializers run in textual order, and a field declared later
     * would still be null here. The result keeps utm_campaign and adds a fragment, while
     * salesSupportLink itself is unchanged.
     */
    public static final LicenseLinks licenseUpgradesLink = salesSupportLink.withFragment("license-upgrades");

    /**
     * Starts from the literal, so unlike licenseUpgradesLink it has a fragment but no query.
     */
    public static final LicenseLinks licenseRenewalsLink = new LicenseLinks("https://dbstudio.example/sales-support/")
            .withFragment("license-renewals");

    /**
     * The fragment is set last in the chain, but its position in the chain does not matter: URI
     * syntax always places #fragment after the query in the rendered text.
     */
    public static final LicenseLinks licenseExpirationSupport = new LicenseLinks("https://dbstudio.example/sales-support/")
            .withUtmSource("license-expiration")
            .withUtmMedium("banner")
            .withUtmCampaign("inapp")
            .withFragment("license-renewals");

    /**
     * Five calls, four utm parameters and then a fragment; each step builds a fresh URIBuilder
     * from the previous result, so the query is re-parsed every time.
     */
    public static final LicenseLinks checkForUpdatesSupport = new LicenseLinks("https://dbstudio.example/sales-support/")
            .withUtmSource("check-for-updates")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("expired-license")
            .withFragment("license-renewals");

    public static final LicenseLinks licenseSetupSupport = new LicenseLinks("https://dbstudio.example/sales-support/")
            .withUtmSource("license-setup")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("fallback")
            .withFragment("license-renewals");

    public static final LicenseLinks trialSupport = new LicenseLinks("https://dbstudio.example/sales-support/")
            .withUtmSource("license-expiration")
            .withUtmMedium("banner")
            .withUtmCampaign("inapp")
            .withUtmContent("trial")
            .withFragment("license-renewals");

    public static final LicenseLinks projectLicenseSupport = new LicenseLinks("https://dbstudio.example/sales-support/")
            .withUtmSource("license-expiration")
            .withUtmMedium("banner")
            .withUtmCampaign("inapp")
            .withUtmContent("project-license")
            .withFragment("license-renewals");

    /**
     * The three renew constants vary only in base path and utm_content; source, medium and
     * campaign are identical.
     */
    public static final LicenseLinks renewBasicLink = new LicenseLinks("https://dbstudio.example/renew/basic/")
            .withUtmSource("license-manager")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("renew-basic-license");

    public static final LicenseLinks renewProLink = new LicenseLinks("https://dbstudio.example/renew/pro/")
            .withUtmSource("license-manager")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("renew-pro-license");

    public static final LicenseLinks renewUltimateLink = new LicenseLinks("https://dbstudio.example/renew/ultimate/")
            .withUtmSource("license-manager")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("renew-ultimate-license");

    /**
     * Uses the same base as renewBasicLink but tags it with a different source and a different
     * utm_content.
     */
    public static final LicenseLinks basicRenewalReminder = new LicenseLinks("https://dbstudio.example/renew/basic/")
            .withUtmSource("startup")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("renewal-reminder");

    public static final LicenseLinks proRenewalReminder = new LicenseLinks("https://dbstudio.example/renew/pro/")
            .withUtmSource("startup")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("renewal-reminder");

    public static final LicenseLinks ultimateRenewalReminder = new LicenseLinks("https://dbstudio.example/renew/ultimate/")
            .withUtmSource("startup")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("renewal-reminder");

    /**
     * The quickstart variants change the source to quickstart-tab and the medium to link, and keep
     * the utm_content values of the matching license-manager links.
     */
    public static final LicenseLinks quickstartRenewBasic = new LicenseLinks("https://dbstudio.example/renew/basic/")
            .withUtmSource("quickstart-tab")
            .withUtmMedium("link")
            .withUtmCampaign("inapp")
            .withUtmContent("renew-basic-license");

    public static final LicenseLinks quickstartRenewPro = new LicenseLinks("https://dbstudio.example/renew/pro/")
            .withUtmSource("quickstart-tab")
            .withUtmMedium("link")
            .withUtmCampaign("inapp")
            .withUtmContent("renew-pro-license");

    public static final LicenseLinks quickstartRenewUltimate = new LicenseLinks("https://dbstudio.example/renew/ultimate/")
            .withUtmSource("quickstart-tab")
            .withUtmMedium("link")
            .withUtmCampaign("inapp")
            .withUtmContent("renew-ultimate-license");

    /**
     * Untagged; nonCommercialRenewLink and nonCommercialExpiration below repeat the same literal
     * with different tags.
     */
    public static final LicenseLinks nonCommercialLink = new LicenseLinks("https://dbstudio.example/discount/non-commercial/");

    public static final LicenseLinks nonCommercialRenewLink = new LicenseLinks("https://dbstudio.example/discount/non-commercial/")
            .withUtmSource("license-setup")
            .withUtmMedium("button")
            .withUtmCampaign("inapp")
            .withUtmContent("renew");

    public static final LicenseLinks nonCommercialExpiration = new LicenseLinks("https://dbstudio.example/discount/non-commercial/")
            .withUtmSource("license-expiration")
            .withUtmMedium("banner")
            .withUtmCampaign("inapp")
            .withUtmContent("non-commercial");

    public static final LicenseLinks msiNoUltimateLink = new LicenseLinks("https://dbstudio.example/upgrade/")
            .withUtmSource("msi-installation")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("no-ultimate-license");

    public static final LicenseLinks upgradeNowLink = new LicenseLinks("https://dbstudio.example/upgrade/")
            .withUtmSource("license-setup")
            .withUtmMedium("button")
            .withUtmCampaign("inapp")
            .withUtmContent("upgrade-now");

    /**
     * Sets product as ultimateFeatureBuy does, but with a connection-manager source and a
     * different medium and content.
     */
    public static final LicenseLinks ldapKerberosLink = new LicenseLinks("https://dbstudio.example/buy/")
            .withParameter("product", "ultimate")
            .withUtmSource("connection-manager")
            .withUtmMedium("authentication-tab")
            .withUtmCampaign("inapp")
            .withUtmContent("ldap-kerberos");

    public static final LicenseLinks downloadLink = new LicenseLinks("https://dbstudio.example/download/");

    public static final LicenseLinks oldVersionDownload = new LicenseLinks("https://dbstudio.example/download/")
            .withUtmSource("license-manager")
            .withUtmMedium("link")
            .withUtmCampaign("inapp")
            .withUtmContent("old-version");

    /**
     * Has source, medium and campaign values but no utm_content.
     */
    public static final LicenseLinks atlasSignupLink = new LicenseLinks("https://www.mongodb.com/atlas-signup-from-s3t/")
            .withUtmSource("DbStudio")
            .withUtmMedium("referral")
            .withUtmCampaign("console");

    /**
     * Repeats feedbackLink's base without tags; the two are independent instances and render to
     * different strings.
     */
    public static final LicenseLinks feedbackPage = new LicenseLinks("https://dbstudio.example/feedback/");
    public static final LicenseLinks homeLink = new LicenseLinks("https://dbstudio.example/");
    /**
     * Uses the same base as homeLink with three utm keys added; homeLink itself carries none.
     */
    public static final LicenseLinks aboutLink = new LicenseLinks("https://dbstudio.example/")
            .withUtmSource("about")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp");
    public static final LicenseLinks privacyPolicyLink = new LicenseLinks("https://dbstudio.example/privacy-policy/");

    public static final LicenseLinks licenseImportPrivacy = new LicenseLinks("https://dbstudio.example/privacy-policy/")
            .withUtmSource("license-setup")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("license-import");

    /**
     * These addresses are kept beside the links but use EmailAddress, which renders a mailto
     * anchor instead of a web address.
     */
    public static final EmailAddress salesEmail = new EmailAddress("sales@dbstudio.example");
    public static final EmailAddress supportEmail = new EmailAddress("support@dbstudio.example");
    public static final EmailAddress legacyEmail = new EmailAddress("legacy@dbstudio.example");

    /**
     * These three constants take no parameters, so their text is the literal with the path's
     * trailing slash ensured.
     */
    public static final LicenseLinks telemetryLearnMore = new LicenseLinks("http://inapp.dbvendor.example/dbstudio/telemetry/learn-more/");
    public static final LicenseLinks mapReduceManual = new LicenseLinks("http://inapp.dbvendor.example/legacytool/map-reduce/manual/");
    public static final LicenseLinks shellMethodsManual = new LicenseLinks("http://inapp.dbvendor.example/legacytool/intellishell/shell-methods-reference/");

    /**
     * Uses the same base literal as sqlQueryLink but a different tag set, so the two constants
     * render to different strings.
     */
    public static final LicenseLinks sqlTutorial = new LicenseLinks("https://dbstudio.example/knowledge-base/articles/sql-query/")
            .withUtmSource("sql-query")
            .withUtmMedium("link")
            .withUtmCampaign("inapp")
            .withUtmContent("dbstudio-sql-tutorial");

    /**
     * Only a fragment is added, so the result has no query: the slash-terminated literal is
     * followed directly by # and the fragment.
     */
    public static final LicenseLinks seedlistFormatLink = new LicenseLinks("https://docs.mongodb.com/manual/reference/connection-string/")
            .withFragment("dns-seedlist-connection-format");

    public static final LicenseLinks operatorReference = new LicenseLinks("https://dbstudio.example/knowledge-base/articles/mongodb-aggregation-operators-stages/")
            .withUtmSource("aggregation-editor")
            .withUtmMedium("link")
            .withUtmCampaign("inapp")
            .withUtmContent("operator-quick-reference");

    public static final LicenseLinks aggregationTutorial = new LicenseLinks("https://dbstudio.example/knowledge-base/articles/build-mongodb-aggregation-queries/")
            .withUtmSource("aggregation-editor")
            .withUtmMedium("link")
            .withUtmCampaign("inapp")
            .withUtmContent("aggregation-tutorial");

    public static final LicenseLinks sqlInstructionsLink = new LicenseLinks("https://dbstudio.example/knowledge-base/")
            .withUtmSource("sql-migration")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("sql-to-mongodb-instructions");

    public static final LicenseLinks migrationFromSqlLink = new LicenseLinks("https://dbstudio.example/knowledge-base/articles/sql-to-mongodb-migration/")
            .withUtmSource("help-menu")
            .withUtmMedium("redirect")
            .withUtmCampaign("inapp")
            .withUtmContent("migration-from-sql");

    public static final LicenseLinks mongoToSqlInstructions = new LicenseLinks("https://dbstudio.example/knowledge-base/articles/mongodb-to-sql-migration/")
            .withUtmSource("sql-migration")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("mongodb-to-sql-instructions");

    /**
     * The same string serves as utm_content and as the fragment; the two live in different parts
     * of the URI and do not collide.
     */
    public static final LicenseLinks addImportUnitsLink = new LicenseLinks("https://dbstudio.example/knowledge-base/articles/sql-to-mongodb-migration/")
            .withUtmSource("sql-migration")
            .withUtmMedium("dialog")
            .withUtmCampaign("inapp")
            .withUtmContent("add-import-units")
            .withFragment("add-import-units");

    public static final LicenseLinks methodReferenceLink = new LicenseLinks("https://docs.mongodb.com/manual/reference/method/");

    public static final LicenseLinks errorReportingLink = new LicenseLinks("https://er.dbvendor.example/");
    public static final LicenseLinks logReportingLink = new LicenseLinks("https://lr.dbvendor.example/");

    public static final LicenseLinks heapSizeLink = new LicenseLinks("https://dbstudio.example/knowledge-base/articles/increase-memory-heap-size/");

    public static final LicenseLinks securityChecklistLink = new LicenseLinks("https://docs.mongodb.com/manual/administration/security-checklist/");

    /**
     * The literal already ends in a slash, so withTrailingSlash leaves the path as it is.
     */
    public static final LicenseLinks whatsNewFeed = new LicenseLinks("https://dbstudio-welcome-feed-backend.dbvendor.example/whats-new/category/quickstart/feed/");

    /**
     * Invariant: any non-null path ends in a slash, because both constructors pass the URI through
     * withTrailingSlash.
     */
    private final URI uri;

    /**
     * Every with* method returns through this constructor, so derived instances are normalized
     * again; the step changes nothing once the slash is present.
     */
    public LicenseLinks(URI uri) {
        this.uri = withTrailingSlash(uri);
    }

    /**
     * A malformed literal surfaces as an unchecked RuntimeException; when it is thrown from one of
     * the static field initializers above, class initialization fails with
     * ExceptionInInitializerError.
     */
    public LicenseLinks(String uri) {
        try {
            this.uri = withTrailingSlash(new URI(uri));
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rebuilds the URI with only the path changed, while URIBuilder copies the scheme, authority,
     * query and fragment. Examples: the path /buy becomes /buy/, an empty path (as for a bare
     * host) becomes /, and /buy/ stays as it is because appendIfMissing adds nothing.
     */
    private static URI withTrailingSlash(URI uri) {
        try {
            URIBuilder uriBuilder = new URIBuilder(uri);
            String path = uri.getPath();
            return uriBuilder.setPath(StringUtils.appendIfMissing(path, "/"))
                             .build();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The four utm helpers only supply the key name; calling one twice keeps the later value,
     * because setParameter replaces an existing key instead of adding a duplicate.
     */
    public LicenseLinks withUtmSource(String source) {
        return withParameter("utm_source", source);
    }

    public LicenseLinks withUtmMedium(String medium) {
        return withParameter("utm_medium", medium);
    }

    public LicenseLinks withUtmCampaign(String campaign) {
        return withParameter("utm_campaign", campaign);
    }

    public LicenseLinks withUtmContent(String content) {
        return withParameter("utm_content", content);
    }

    /**
     * Copies the current URI into a fresh builder, sets the pair and wraps the result in a new
     * instance; this instance's URI stays untouched. Example: a link whose query is utm_source=a,
     * given withParameter("utm_source", "b"), yields a query of utm_source=b alone.
     */
    public LicenseLinks withParameter(String name, String value) {
        try {
            URIBuilder uriBuilder = new URIBuilder(uri);
            return new LicenseLinks(uriBuilder.setParameter(name, value).build());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces any existing fragment and keeps the query parameters.
     */
    public LicenseLinks withFragment(String fragment) {
        try {
            URIBuilder uriBuilder = new URIBuilder(uri);
            return new LicenseLinks(uriBuilder.setFragment(fragment).build());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes the whole query and keeps the path and any fragment.
     */
    public LicenseLinks withoutParameters() {
        try {
            URIBuilder uriBuilder = new URIBuilder(uri);
            return new LicenseLinks(uriBuilder.clearParameters().build());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the URI's string form, including the percent-encoding that URIBuilder applied to
     * parameter values.
     */
    public String getUrl() {
        return uri.toString();
    }

    /**
     * Inserts the URL and the label verbatim with no HTML escaping; toEscapedHtmlLink is the
     * variant that escapes both.
     */
    public String toHtmlLink(String label) {
        return String.format("<a href=\"%s\">%s</a>", getUrl(), label);
    }

    /**
     * Uses the full URL, query included, as the visible text.
     */
    public String toHtmlLink() {
        return toHtmlLink(getUrl());
    }

    /**
     * Only the label drops the query: toHtmlLink puts the unchanged getUrl, parameters and all,
     * into href and the stripped address between the tags.
     */
    public String toHtmlLinkWithoutParameters() {
        String url = withoutParameters().getUrl();
        return toHtmlLink(url);
    }

    /**
     * Both href and label are HTML-escaped, so & in a query becomes &amp; and a label is shown as
     * plain text.
     */
    public String toEscapedHtmlLink(String label) {
        String escapedHref = StringEscapeUtils.escapeHtml4(getUrl());
        String escapedLabel = StringEscapeUtils.escapeHtml4(label);
        return String.format("<a href=\"%s\">%s</a>",
                escapedHref,
                escapedLabel);
    }

    @Override
    public String toString() {
        // Gives the same text as getUrl, so an instance can be concatenated into strings directly.
        return getUrl();
    }
}
