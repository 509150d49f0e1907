// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.asn.cms;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.SignerInformation;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;

public class ESignerInfo {
	private final SignerInformation signerInformation;

	public ESignerInfo(SignerInformation signerInformation) {
		this.signerInformation = signerInformation;
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signerInformation.toASN1Structure().getDigestEncryptionAlgorithm();
	}

	public ESignerIdentifier getSignerIdentifier() {
		return new ESignerIdentifier(signerInformation.toASN1Structure().getSID());
	}

	public List<EAttribute> getUnsignedAttribute(ASN1ObjectIdentifier oid) {
		List<EAttribute> attributes = new ArrayList<EAttribute>();
		AttributeTable table = signerInformation.getUnsignedAttributes();
		ASN1EncodableVector all = table == null ? new ASN1EncodableVector() : table.getAll(oid);
		for (int i = 0; i < all.size(); i++)
			attributes.add(new EAttribute(Attribute.getInstance(all.get(i))));
		return attributes;
	}

	/** The certificates of the certificate-values attribute (ES-X-Long); none before that level. */
	public List<ECertificate> getCertificateValues() throws CertificateException, IOException {
		List<ECertificate> certificates = new ArrayList<ECertificate>();
		for (EAttribute attribute : getUnsignedAttribute(PKCSObjectIdentifiers.id_aa_ets_certValues))
			for (ASN1Encodable certificate : ASN1Sequence.getInstance(attribute.getValue(0)).toArray())
				certificates.add(new ECertificate(certificate.toASN1Primitive().getEncoded()));
		return certificates;
	}
}
