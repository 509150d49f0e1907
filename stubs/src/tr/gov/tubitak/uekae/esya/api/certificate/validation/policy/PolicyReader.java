// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.certificate.validation.policy;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import tr.gov.tubitak.uekae.esya.api.common.ESYAException;

/** Reads certval-policy-test.xml: an XML document whose trusted certificates come from the finders added to it. */
public class PolicyReader {
	public static ValidationPolicy readValidationPolicy(InputStream stream) throws ESYAException {
		try (InputStream in = stream) {
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return new ValidationPolicy();
		} catch (Exception e) {
			throw new ESYAException("Doğrulama politikası okunamadı", e);
		}
	}
}
