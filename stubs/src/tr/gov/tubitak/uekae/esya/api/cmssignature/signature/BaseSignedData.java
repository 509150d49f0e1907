// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.cmssignature.signature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Store;

import tr.gov.tubitak.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.tubitak.uekae.esya.api.cmssignature.ISignable;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.tubitak.uekae.esya.api.common.ESYAException;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;

/** CMS SignedData (CAdES): built from content, or read from its encoding to add further signers. */
public class BaseSignedData {
	CMSSignedData signedData;
	CMSTypedData content;
	private boolean encapsulated = true;

	public BaseSignedData() {
	}

	public BaseSignedData(byte[] encoded) throws CMSSignatureException {
		try {
			signedData = new CMSSignedData(encoded);
			content = signedData.getSignedContent();
		} catch (Exception e) {
			throw new CMSSignatureException("İmzalı veri okunamadı", e);
		}
	}

	public void addContent(ISignable signable) {
		addContent(signable, true);
	}

	/** With encapsulated false the content is left out of the signed data (detached). */
	public void addContent(ISignable signable, boolean encapsulated) {
		content = new CMSProcessableByteArray(Objects.requireNonNull(signable.getContentData(), "İmzalanacak içerik yok"));
		this.encapsulated = encapsulated;
	}

	/** Adds a signer, beside those already there, and raises it to the type asked. */
	public void addSigner(ESignatureType type, ECertificate cert, BaseSigner signer, List<IAttribute> optionalAttributes,
			Map<String, Object> params) throws ESYAException {
		List<SignerInfo> before = new ArrayList<SignerInfo>();
		if (signedData != null)
			for (SignerInformation old : signedData.getSignerInfos().getSigners())
				before.add(old.toASN1Structure());
		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(Signer.generator(cert, signer, optionalAttributes));
			if (signedData != null)
				generator.addSigners(signedData.getSignerInfos());
			generator.addCertificates(certificates(Signer.holder(cert)));
			signedData = generator.generate(content, encapsulated);
		} catch (Exception e) {
			throw new CMSSignatureException("İmza eklenemedi: " + e.getMessage(), e);
		}
		// the SET of signers is sorted by encoding: the new one is the one that was not there before
		List<SignerInformation> infos = new ArrayList<SignerInformation>(signedData.getSignerInfos().getSigners());
		for (int i = 0; i < infos.size(); i++)
			if (!before.remove(infos.get(i).toASN1Structure()))
				getSignerList().get(i).convert(type, params);
	}

	Store<X509CertificateHolder> certificates(X509CertificateHolder added) {
		Set<X509CertificateHolder> certificates = new LinkedHashSet<X509CertificateHolder>();
		if (signedData != null)
			certificates.addAll(signedData.getCertificates().getMatches(null));
		if (added != null)
			certificates.add(added);
		return new CollectionStore<X509CertificateHolder>(certificates);
	}

	public byte[] getEncoded() throws IOException {
		return signedData.getEncoded(ASN1Encoding.DER);
	}

	/** The top-level signers. */
	public List<Signer> getSignerList() {
		List<Signer> signers = new ArrayList<Signer>();
		for (SignerInformation signerInformation : signedData.getSignerInfos().getSigners())
			signers.add(new Signer(this, signerInformation, signers.size()));
		return signers;
	}

	/** The top-level signers, each followed by its counter-signers. */
	public List<Signer> getAllSigners() {
		List<Signer> signers = new ArrayList<Signer>();
		for (Signer signer : getSignerList())
			signer.collect(signers);
		return signers;
	}

	public ESignedData getSignedData() {
		return new ESignedData(signedData);
	}
}
