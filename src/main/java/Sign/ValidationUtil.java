/*
 * Checks a CMS signature with one certificate validation policy and returns a readable report. The
 * library validation runs first. The same bytes are then parsed again to read the first signer's
 * signature algorithm. An extra "HashChecker" result, marked success or failure, is added to the
 * first signer's validation result. The report is the validation result text, followed by the
 * signature time stamp's time and certificate name when the first signer carries a time stamp.
 */
package Sign;

import java.util.Hashtable;
import java.util.List;

import junit.framework.TestCase;

import tr.gov.tubitak.uekae.esya.api.asn.cms.EAttribute;
import tr.gov.tubitak.uekae.esya.api.asn.cms.ESignerIdentifier;
import tr.gov.tubitak.uekae.esya.api.asn.pkixtsp.ETimeStampToken;
import tr.gov.tubitak.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.tubitak.uekae.esya.api.cmssignature.ISignable;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.IValidationResult;
import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.SignedDataValidation;
import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.SignedDataValidationResult;
import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.Types;
import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.ValidationMessage;
import tr.gov.tubitak.uekae.esya.api.cmssignature.validation.check.CheckerResult;
import tr.gov.tubitak.uekae.esya.api.crypto.alg.SignatureAlg;
import tr.gov.tubitak.uekae.esya.api.signature.certval.CertValidationPolicies;

public class ValidationUtil extends TestCase {

    /**
     * Pass externalContent only for detached signatures and null otherwise. Any parsing or
     * validation failure propagates as an exception instead of appearing in the returned text.
     */
    public static String validate(byte[] signature, ISignable externalContent, ValidationPolicy policy) throws Exception {

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        // İmzalayan sertifika geçerli bir sertifika doğrulama politikası dahilinde doğrulanır
        params.put(EParameters.P_CERT_VALIDATION_POLICY, policy);

        // Hashtable rejects null values with a NullPointerException, so the key is added only when
        // content is supplied.
        if (externalContent != null) {
            params.put(EParameters.P_EXTERNAL_CONTENT, externalContent);
        }

        params.put(EParameters.P_FORCE_STRICT_REFERENCE_USE, true);
        params.put(EParameters.P_IGNORE_GRACE, true);

        // Aşağıdakiyle imza ve ya zaman damgası içindeki sertifikaların doğrulanmasında hangi politikanın kullanılacağı
        // anlatılır.
        // İlk argument:Validate edilecek sertifikanın CertificateType'ının String karşılığını verir.
        // İkinci argument:Bu sertifikanın kullanılacağı doğrulama politikasını anlatan ValidationPolicy objesidir
        CertValidationPolicies cvp = new CertValidationPolicies();
        // Registering the policy under the DEFAULT type applies the same policy to every
        // certificate checked, including the certificates inside time stamps.
        cvp.register(CertValidationPolicies.CertificateType.DEFAULT.toString(), policy);

        params.put(EParameters.P_CERT_VALIDATION_POLICIES, cvp);

        // Asıl doğrulamayı yapan kısım
        SignedDataValidation sdv = new SignedDataValidation();
        SignedDataValidationResult sdvr = sdv.verify(signature, params);

        sdvr.toString();
        sdvr.getSDValidationResults().toString();

        // The signature bytes are parsed a second time to reach the signer info and the signature
        // algorithm.
        BaseSignedData bs = new BaseSignedData(signature);

        bs.getAllSigners().get(0).getSignerInfo().getCertificateValues();

        ESignerIdentifier Id = bs.getAllSigners().get(0).getSignerInfo().getSignerIdentifier();
        Id.getIssuerAndSerialNumber().getSerialNumber();

        // Names are compared with case-sensitive equals against the library's algorithm name. Any
        // algorithm whose name is not exactly one of these four gets the UNSUCCESS result.
        String allowAlgorithmString = "RSA-with-SHA1,RSA-with-SHA256,RSA-with-SHA384,RSA-with-SHA512";
        String[] allowAlgorithms = allowAlgorithmString.split(",");

        // Only signer info index 0 is examined, so in a signature with several signers the other
        // signers' algorithms are never checked.
        String alg = SignatureAlg.fromAlgorithmIdentifier(bs.getSignedData().getSignerInfo(0).getSignatureAlgorithm()).first().getName();

        if (allowAlgorithms != null && allowAlgorithms.length > 0) {
            Boolean allow = false;
            // Stops at the first matching name, so at most one success result is added.
            for (String allowAlgorithm : allowAlgorithms) {
                if (!allowAlgorithm.equals(alg)) {
                    continue;
                }
                IValidationResult iResult = new ValidationMessage("Hash geçerli");
                CheckerResult ckr = new CheckerResult();
                ckr.setCheckerName("HashChecker", ckr.getClass());
                ckr.setResultStatus(Types.CheckerResult_Status.SUCCESS);
                ckr.addMessage(iResult);
                // The result is attached only to the first signer's validation result.
                sdvr.getSDValidationResults().get(0).addCheckResult(ckr);
                allow = true;
                break;
            }
            if (!allow) {
                // For a rejected algorithm the message ends with its name, so the report shows
                // which algorithm failed.
                IValidationResult iResult = new ValidationMessage("Hash geçersiz Algoritma:" + alg);
                CheckerResult ckr = new CheckerResult();
                ckr.setCheckerName("HashChecker", ckr.getClass());
                ckr.setResultStatus(Types.CheckerResult_Status.UNSUCCESS);
                ckr.addMessage(iResult);
                sdvr.getSDValidationResults().get(0).addCheckResult(ckr);
            }
        }

        // The time stamp is read from the first signer's unsigned attributes.
        List<EAttribute> attributes = bs.getSignerList().get(0).getSignerInfo().getUnsignedAttribute(AttributeOIDs.id_aa_signatureTimeStampToken);
        ETimeStampToken token = null;
        // If there are several time stamp attributes, the last one overwrites the others. If there
        // are none, token stays null.
        for (EAttribute attribute : attributes) {
            token = new ETimeStampToken(attribute.getValue(0));
        }

        StringBuffer result = new StringBuffer();
        result. append(sdvr.toString());
        // Signatures without a signature time stamp only report the validation result
        if (token != null) {
            result. append("\n Signature Time Stamp : " + token.getTSTInfo().getTime().getTime().toLocaleString());
            // Reports the common name of the first certificate stored in the token's signed data,
            // in whatever order the certificates are stored there.
            result. append("\n Signature Time Stamp Certificate: " + token.getSignedData().getCertificates().get(0).getSubject().getCommonNameAttribute());
        }
        return result.toString();
    }
}
