// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.cmssignature.attribute;

public class EParameters {
	public static final String P_CERT_VALIDATION_POLICY = "P_CERT_VALIDATION_POLICY";
	public static final String P_CERT_VALIDATION_POLICIES = "P_CERT_VALIDATION_POLICIES";
	public static final String P_TSS_INFO = "P_TSS_INFO";
	public static final String P_EXTERNAL_CONTENT = "P_EXTERNAL_CONTENT";
	public static final String P_VALIDATE_CERTIFICATE_BEFORE_SIGNING = "P_VALIDATE_CERTIFICATE_BEFORE_SIGNING";
	public static final String P_FORCE_STRICT_REFERENCE_USE = "P_FORCE_STRICT_REFERENCE_USE";
	public static final String P_GRACE_PERIOD = "P_GRACE_PERIOD";
	public static final String P_IGNORE_GRACE = "P_IGNORE_GRACE";
}
