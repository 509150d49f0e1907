// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.asn.cms;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;

public class ESignedData {
	private final CMSSignedData signedData;

	public ESignedData(CMSSignedData signedData) {
		this.signedData = signedData;
	}

	public ESignerInfo getSignerInfo(int index) {
		return new ESignerInfo(new ArrayList<SignerInformation>(signedData.getSignerInfos().getSigners()).get(index));
	}

	public List<ECertificate> getCertificates() throws CertificateException {
		List<ECertificate> certificates = new ArrayList<ECertificate>();
		try {
			for (X509CertificateHolder holder : signedData.getCertificates().getMatches(null))
				certificates.add(new ECertificate(holder.getEncoded()));
		} catch (java.io.IOException e) {
			throw new CertificateException(e);
		}
		return certificates;
	}
}
