// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.certificate.validation.find.certificate.trusted;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/** The certificates of the XML store at "storepath": each a Sertifika element holding it in Base64 (DER). */
public class TrustedCertificateFinderFromXml implements TrustedCertificateFinder {
	public List<X509Certificate> findTrustedCertificates(Map<String, Object> parameters) throws Exception {
		NodeList stored = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File((String) parameters.get("storepath")))
				.getElementsByTagName("Sertifika");
		List<X509Certificate> certificates = new ArrayList<X509Certificate>();
		for (int i = 0; i < stored.getLength(); i++)
			certificates.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getMimeDecoder().decode(stored.item(i).getTextContent().trim()))));
		return certificates;
	}
}
