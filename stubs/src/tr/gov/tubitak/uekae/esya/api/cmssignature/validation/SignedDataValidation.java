// Stand-in for the e-signature library (tr.gov.tubitak.uekae.esya), which no registry serves: only the members this project calls (see README).
package tr.gov.tubitak.uekae.esya.api.cmssignature.validation;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;

import tr.gov.tubitak.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.tubitak.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.tubitak.uekae.esya.api.cmssignature.ISignable;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.tubitak.uekae.esya.api.signature.certval.CertValidationPolicies;

/**
 * Checks each signer and counter-signer: the signature over the content, the certificate chain up to
 * a trusted certificate of the policy, the certificates' validity at the signing time, and each
 * signature time-stamp.
 */
public class SignedDataValidation {

	public SignedDataValidationResult verify(byte[] signature, Map<String, Object> params) throws CMSSignatureException {
		try {
			CMSSignedData signedData = new CMSSignedData(signature);
			ISignable external = (ISignable) params.get(EParameters.P_EXTERNAL_CONTENT);
			if (external != null)
				signedData = new CMSSignedData(new CMSProcessableByteArray(external.getContentData()), signature);
			ValidationPolicy policy = (ValidationPolicy) params.get(EParameters.P_CERT_VALIDATION_POLICY);
			CertValidationPolicies policies = (CertValidationPolicies) params.get(EParameters.P_CERT_VALIDATION_POLICIES);
			if (policy == null && policies != null)
				policy = policies.getPolicy(CertValidationPolicies.CertificateType.DEFAULT.toString());
			List<X509Certificate> trusted = policy == null ? new ArrayList<X509Certificate>() : policy.trustedCertificates();
			List<X509Certificate> pool = certificates(signedData);
			SignedDataValidationResult result = new SignedDataValidationResult();
			for (SignerInformation signer : signedData.getSignerInfos().getSigners())
				check(signer, pool, trusted, result.getSDValidationResults());
			return result;
		} catch (Exception e) {
			throw new CMSSignatureException("İmza doğrulanamadı: " + e.getMessage(), e);
		}
	}

	/**
	 * Unlike the library's validation, which also checks each certificate's revocation status
	 * through CRLs or OCSP as its policy sets, this stub checks only four things: the signature
	 * value, the chain to a trusted certificate, the validity dates at the signing time, and the
	 * signature time-stamps.
	 */
	private void check(SignerInformation signer, List<X509Certificate> pool, List<X509Certificate> trusted,
			List<SignatureValidationResult> results) {
		X509Certificate cert = find(pool, signer.getSID());
		SignatureValidationResult result = new SignatureValidationResult(
				cert == null ? "İmzacı sertifikası bulunamadı" : cert.getSubjectX500Principal().toString());
		results.add(result);
		if (cert != null) {
			String error = null;
			try {
				if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)))
					error = "İmza değeri geçersiz";
			} catch (Exception e) {
				error = "İmza değeri geçersiz: " + e.getMessage();
			}
			result.addCheck("İmza Kontrolü", error == null, error == null ? "İmza değeri doğrulandı" : error);

			Date time = null;
			AttributeTable signed = signer.getSignedAttributes();
			if (signed != null && signed.get(CMSAttributes.signingTime) != null)
				time = Time.getInstance(signed.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0)).getDate();
			AttributeTable unsigned = signer.getUnsignedAttributes();
			ASN1EncodableVector stamps = unsigned == null ? new ASN1EncodableVector() : unsigned.getAll(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
			for (int i = 0; i < stamps.size(); i++) {
				Date stamped = checkTimeStamp(signer, Attribute.getInstance(stamps.get(i)), pool, trusted, result);
				if (time == null)
					time = stamped;
			}
			if (time == null)
				time = new Date();

			List<X509Certificate> chain = chain(cert, pool, trusted);
			result.addCheck("Sertifika Zinciri Kontrolü", chain != null, chain != null
					? "Güvenilir kök sertifikaya ulaşıldı: " + chain.get(chain.size() - 1).getSubjectX500Principal()
					: "Güvenilir kök sertifikaya ulaşılamadı");
			error = null;
			for (X509Certificate certificate : chain == null ? List.of(cert) : chain)
				try {
					certificate.checkValidity(time);
				} catch (GeneralSecurityException e) {
					error = "Sertifika imza zamanında geçerli değil: " + certificate.getSubjectX500Principal();
				}
			result.addCheck("Sertifika Geçerlilik Kontrolü", error == null, error == null ? "Sertifikalar imza zamanında geçerli: " + time : error);
		}
		for (SignerInformation counterSigner : signer.getCounterSignatures().getSigners())
			check(counterSigner, pool, trusted, results);
	}

	/** Checks a signature time-stamp and gives its time, or null when it is not valid. */
	private Date checkTimeStamp(SignerInformation signer, Attribute attribute, List<X509Certificate> pool, List<X509Certificate> trusted,
			SignatureValidationResult result) {
		try {
			TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(attribute.getAttrValues().getObjectAt(0)));
			@SuppressWarnings("unchecked")
			X509CertificateHolder holder = (X509CertificateHolder) token.getCertificates().getMatches(token.getSID()).iterator().next();
			X509Certificate tsa = new JcaX509CertificateConverter().getCertificate(holder);
			token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa));
			byte[] imprint = MessageDigest.getInstance(token.getTimeStampInfo().getMessageImprintAlgOID().getId()).digest(signer.getSignature());
			String error = null;
			if (!Arrays.equals(imprint, token.getTimeStampInfo().getMessageImprintDigest()))
				error = "Zaman damgası bu imzaya ait değil";
			else if (chain(tsa, pool, trusted) == null)
				error = "Zaman damgası sertifikası güvenilir köke ulaşmıyor";
			result.addCheck("Zaman Damgası Kontrolü", error == null, error == null ? "Zaman damgası geçerli: " + token.getTimeStampInfo().getGenTime() : error);
			return error == null ? token.getTimeStampInfo().getGenTime() : null;
		} catch (Exception e) {
			result.addCheck("Zaman Damgası Kontrolü", false, "Zaman damgası geçersiz: " + e.getMessage());
			return null;
		}
	}

	public static List<X509Certificate> certificates(CMSSignedData signedData) throws CMSSignatureException {
		List<X509Certificate> certificates = new ArrayList<X509Certificate>();
		try {
			Store<X509CertificateHolder> store = signedData.getCertificates();
			for (X509CertificateHolder holder : store.getMatches(null))
				certificates.add(new JcaX509CertificateConverter().getCertificate(holder));
		} catch (GeneralSecurityException e) {
			throw new CMSSignatureException("Sertifika okunamadı", e);
		}
		return certificates;
	}

	public static X509Certificate find(List<X509Certificate> certificates, SignerId id) {
		for (X509Certificate certificate : certificates)
			try {
				if (id.match(new JcaX509CertificateHolder(certificate)))
					return certificate;
			} catch (GeneralSecurityException e) {
				// not a certificate that can be matched
			}
		return null;
	}

	/** The certificate and its issuers up to a trusted certificate, or null when none is reached. */
	public static List<X509Certificate> chain(X509Certificate certificate, List<X509Certificate> pool, List<X509Certificate> trusted) {
		List<X509Certificate> candidates = new ArrayList<X509Certificate>(trusted);
		candidates.addAll(pool);
		List<X509Certificate> chain = new ArrayList<X509Certificate>(List.of(certificate));
		while (chain.size() < 10) {
			X509Certificate last = chain.get(chain.size() - 1);
			if (trusted.contains(last))
				return chain;
			X509Certificate issuer = null;
			for (X509Certificate candidate : candidates)
				if (issuer == null && candidate.getSubjectX500Principal().equals(last.getIssuerX500Principal()))
					try {
						last.verify(candidate.getPublicKey());
						issuer = candidate;
					} catch (GeneralSecurityException e) {
						// signed by another key of the same name
					}
			if (issuer == null || issuer.equals(last))
				return null;
			chain.add(issuer);
		}
		return null;
	}
}
