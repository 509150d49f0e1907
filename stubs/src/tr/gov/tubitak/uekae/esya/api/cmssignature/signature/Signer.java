// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.cmssignature.signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;

import tr.gov.tubitak.uekae.esya.api.asn.cms.ESignerInfo;
import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.tubitak.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.SignedDataValidation;
import tr.gov.tubitak.uekae.esya.api.common.ESYAException;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.tubitak.uekae.esya.api.infra.tsclient.TSSettings;

/** One signer of a BaseSignedData. */
public class Signer {
	private final BaseSignedData parent;
	private SignerInformation signerInformation;
	private final int index; // among the top-level signers; -1 for a counter-signer

	Signer(BaseSignedData parent, SignerInformation signerInformation, int index) {
		this.parent = parent;
		this.signerInformation = signerInformation;
		this.index = index;
	}

	void collect(List<Signer> signers) {
		signers.add(this);
		for (SignerInformation counterSigner : signerInformation.getCounterSignatures().getSigners())
			new Signer(parent, counterSigner, -1).collect(signers);
	}

	public ESignerInfo getSignerInfo() {
		return new ESignerInfo(signerInformation);
	}

	public void addCounterSigner(ESignatureType type, ECertificate cert, BaseSigner signer, List<IAttribute> optionalAttributes,
			Map<String, Object> params) throws ESYAException {
		SignerInformation counterSigner;
		X509CertificateHolder added;
		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(generator(cert, signer, optionalAttributes));
			counterSigner = generator.generateCounterSigners(signerInformation).getSigners().iterator().next();
			added = holder(cert);
		} catch (Exception e) {
			throw new CMSSignatureException("Seri imza eklenemedi: " + e.getMessage(), e);
		}
		replace(SignerInformation.addCounterSigners(signerInformation, new SignerInformationStore(raise(counterSigner, type, params))), added);
	}

	/** Raises this signer to ES-X-Long or ES-A by adding what that level adds. */
	public void convert(ESignatureType type, Map<String, Object> params) throws ESYAException {
		replace(raise(signerInformation, type, params), null);
	}

	private void replace(SignerInformation replacement, X509CertificateHolder added) {
		List<SignerInformation> signers = new ArrayList<SignerInformation>(parent.signedData.getSignerInfos().getSigners());
		signers.set(index, replacement);
		CMSSignedData signedData = CMSSignedData.replaceSigners(parent.signedData, new SignerInformationStore(signers));
		try {
			parent.signedData = CMSSignedData.replaceCertificatesAndCRLs(signedData, parent.certificates(added),
					signedData.getAttributeCertificates(), signedData.getCRLs());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		signerInformation = replacement;
	}

	/**
	 * For TYPE_ESXLong this stub adds only a signature time-stamp and the certificate values,
	 * unlike the library, which under CAdES also adds the complete certificate and revocation
	 * references and the revocation values that ES-X-Long requires.
	 */
	private SignerInformation raise(SignerInformation signer, ESignatureType type, Map<String, Object> params) throws ESYAException {
		if (type == ESignatureType.TYPE_BES)
			return signer;
		AttributeTable unsigned = signer.getUnsignedAttributes();
		if (unsigned == null)
			unsigned = new AttributeTable(new Hashtable<ASN1ObjectIdentifier, Attribute>());
		if (unsigned.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken) == null)
			unsigned = unsigned.add(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, timeStamp(signer.getSignature(), params));
		if (unsigned.get(PKCSObjectIdentifiers.id_aa_ets_certValues) == null)
			unsigned = unsigned.add(PKCSObjectIdentifiers.id_aa_ets_certValues, certificateValues(signer, params));
		signer = SignerInformation.replaceUnsignedAttributes(signer, unsigned);
		if (type == ESignatureType.TYPE_ESA)
			signer = SignerInformation.replaceUnsignedAttributes(signer,
					unsigned.add(PKCSObjectIdentifiers.id_aa.branch("48"), // id-aa-ets-archiveTimestampV2
					 timeStamp(archiveData(signer), params)));
		return signer;
	}

	/** The signer's certificate and its issuers up to a trusted root of the policy, when one is reached. */
	private DERSequence certificateValues(SignerInformation signer, Map<String, Object> params) throws ESYAException {
		List<X509Certificate> pool = SignedDataValidation.certificates(parent.signedData);
		ValidationPolicy policy = (ValidationPolicy) params.get(EParameters.P_CERT_VALIDATION_POLICY);
		List<X509Certificate> trusted = policy == null ? new ArrayList<X509Certificate>() : policy.trustedCertificates();
		X509Certificate certificate = SignedDataValidation.find(pool, signer.getSID());
		List<X509Certificate> chain = SignedDataValidation.chain(certificate, pool, trusted);
		ASN1EncodableVector values = new ASN1EncodableVector();
		try {
			for (X509Certificate value : chain == null ? List.of(certificate) : chain)
				values.add(Certificate.getInstance(value.getEncoded()));
		} catch (GeneralSecurityException e) {
			throw new ESYAException("Sertifika okunamadı", e);
		}
		return new DERSequence(values);
	}

	/** What the archive time-stamp covers: the content, the certificates and the signer as it stands. */
	private byte[] archiveData(SignerInformation signer) throws ESYAException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			if (parent.content != null)
				parent.content.write(data);
			for (X509CertificateHolder certificate : parent.signedData.getCertificates().getMatches(null))
				data.write(certificate.getEncoded());
			data.write(signer.toASN1Structure().getEncoded(ASN1Encoding.DER));
		} catch (Exception e) {
			throw new ESYAException("Arşiv verisi hazırlanamadı", e);
		}
		return data.toByteArray();
	}

	/** An RFC 3161 time-stamp of data from the server of params' P_TSS_INFO. */
	private static ASN1Encodable timeStamp(byte[] data, Map<String, Object> params) throws ESYAException {
		TSSettings settings = (TSSettings) params.get(EParameters.P_TSS_INFO);
		if (settings == null)
			throw new ESYAException("Zaman damgası ayarları (P_TSS_INFO) verilmedi");
		try {
			TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
			generator.setCertReq(true);
			TimeStampRequest request = generator.generate(settings.digestAlg().oid,
					MessageDigest.getInstance(settings.digestAlg().jcaName).digest(data), new BigInteger(63, new SecureRandom()));
			HttpURLConnection connection = (HttpURLConnection) new URL(settings.url()).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/timestamp-query");
			connection.getOutputStream().write(request.getEncoded());
			TimeStampResponse response = new TimeStampResponse(connection.getInputStream());
			response.validate(request);
			if (response.getTimeStampToken() == null)
				throw new TSPException("" + response.getStatusString());
			return response.getTimeStampToken().toCMSSignedData().toASN1Structure();
		} catch (Exception e) {
			throw new ESYAException("Zaman damgası sunucusu cevap vermedi: " + settings.url() + " " + e, e);
		}
	}

	static X509CertificateHolder holder(ECertificate cert) throws IOException {
		try {
			return new X509CertificateHolder(cert.asX509Certificate().getEncoded());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Signs with the card (SHA-256 with RSA); the signed attributes hold the signing certificate and the optional ones. */
	static SignerInfoGenerator generator(ECertificate cert, BaseSigner signer, List<IAttribute> optionalAttributes) throws Exception {
		X509CertificateHolder holder = holder(cert);
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		ByteArrayOutputStream toBeSigned = new ByteArrayOutputStream();
		ContentSigner contentSigner = new ContentSigner() {
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return algorithm;
			}

			public OutputStream getOutputStream() {
				return toBeSigned;
			}

			public byte[] getSignature() {
				try {
					return signer.sign(toBeSigned.toByteArray());
				} catch (GeneralSecurityException e) {
					throw new RuntimeOperatorException("Kartla imzalanamadı: " + e.getMessage(), e);
				}
			}
		};
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(new ESSCertIDv2(
				MessageDigest.getInstance("SHA-256").digest(holder.getEncoded()), new IssuerSerial(holder.getIssuer(), holder.getSerialNumber()))))));
		if (optionalAttributes != null)
			for (IAttribute attribute : optionalAttributes)
				attributes.add(attribute.toAttribute());
		return new SignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build(), id -> id)
				.setSignedAttributeGenerator(parameters -> {
					AttributeTable table = new AttributeTable(attributes).add(CMSAttributes.messageDigest,
							new DEROctetString((byte[]) parameters.get(CMSAttributeTableGenerator.DIGEST)));
					Object contentType = parameters.get(CMSAttributeTableGenerator.CONTENT_TYPE);
					return contentType == null ? table : table.add(CMSAttributes.contentType, (ASN1ObjectIdentifier) contentType);
				}).build(contentSigner, holder);
	}
}
