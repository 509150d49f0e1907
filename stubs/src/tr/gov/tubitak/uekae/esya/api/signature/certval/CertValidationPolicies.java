// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.signature.certval;

import java.util.HashMap;
import java.util.Map;

import tr.gov.tubitak.uekae.esya.api.certificate.validation.policy.ValidationPolicy;

/** The validation policy of each certificate type. */
public class CertValidationPolicies {
	public enum CertificateType {
		DEFAULT
	}

	private final Map<String, ValidationPolicy> policies = new HashMap<String, ValidationPolicy>();

	public void register(String certificateType, ValidationPolicy policy) {
		policies.put(certificateType, policy);
	}

	public ValidationPolicy getPolicy(String certificateType) {
		return policies.get(certificateType);
	}
}
