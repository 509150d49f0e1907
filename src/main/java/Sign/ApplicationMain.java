/*
 * Runs a command-line signing pass against a smart card. main gets the card's signature
 * certificate and a signer, builds the signing parameter map, passes them to simpleSign and writes
 * the encoded result to a local file. simpleSign adds a BES signer either to an existing .p7s
 * found beside the document URL or to new signed data built around the downloaded document.
 * serialSign instead counter-signs the first signer of a downloaded signed file. Both helpers
 * report failures through ESignatureUtil.ShowError and return null rather than throwing.
 */
package Sign;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.cmssignature.ISignable;
import tr.gov.tubitak.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;

public class ApplicationMain {

    public HashMap<String, Object> params = new HashMap<String, Object>();

    public static void main(String[] args) {

        System.out.println("Test......");
        try {

            SmartCardManager.getInstance();
            SmartCardManager.useAPDU(true);

            // The certificate is fetched before the signer because getSigner is given this
            // certificate.
            ECertificate cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
            BaseSigner signer = SmartCardManager.getInstance().getSigner("CARD_PIN", cert);

            try {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, false);
                // Loaded once and cached by ESignatureUtil.getPolicy; a missing policy file shows
                // up here as a RuntimeException, which the outer catch prints.
                params.put(EParameters.P_CERT_VALIDATION_POLICY, ESignatureUtil.getPolicy());
                params.put(EParameters.P_FORCE_STRICT_REFERENCE_USE, true);

                byte[] signedDocument = simpleSign(cert, signer, params, "http://localhost/aaa.txt");

                File xmldosya = new File("e:\\aaa.p7s");
                try (FileOutputStream outputStream = new FileOutputStream(xmldosya)) {

                    outputStream.write(signedDocument);
                }
            } finally {
                // Runs even when signing or writing the file fails, so the card session is logged
                // out before main ends.
                SmartCardManager.getInstance().logout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a BES signature to the document at fileURL. If a .p7s next to it exists,
     * the signature is added to that; otherwise a new signed data is built from the document.
     * @return the encoded signed document, or null on error
     */
    private static byte[] simpleSign(ECertificate cert, BaseSigner signer,
            HashMap<String, Object> params, String fileURL) {

         byte[] content=null;
        BaseSignedData bs=null;
        try {
           
            // Looks for an earlier signature file by swapping the last extension, so ".../aaa.txt"
            // becomes ".../aaa.p7s"; a URL with no '.' makes substring throw, which ends in
            // ShowError and a null return.
            content = ESignatureUtil.DownloadDocumentfromURL(fileURL.substring(0, fileURL.lastIndexOf('.')) + ".p7s");

            // A null download means no earlier .p7s exists, so new signed data is built around the
            // raw document; otherwise the new signer is added to the parsed existing structure.
            if (content == null) {
                content = ESignatureUtil.DownloadDocumentfromURL(fileURL);
                bs = new BaseSignedData();
                ISignable externalContent = new SignableByteArray(content);
                bs.addContent(externalContent);
            } else {
                bs = new BaseSignedData(content);
                
            }

            bs.addSigner(ESignatureType.TYPE_BES, cert, signer, null, params);
            byte[] signedDocument = bs.getEncoded();

            return signedDocument;

        } catch (Exception e) {
            ESignatureUtil.ShowError(e.toString());
            return null;
        }
    }

    private static byte[] serialSign(ECertificate cert, BaseSigner signer, HashMap<String, Object> params,String fileURL) {
        try {
            BaseSignedData bs = new BaseSignedData(ESignatureUtil.DownloadDocumentfromURL(fileURL));
            // Only the first signer is counter-signed; a file with no signers makes get(0) throw,
            // and the catch turns that into ShowError and null.
            bs.getSignerList().get(0).addCounterSigner(ESignatureType.TYPE_ESXLong, cert, signer, null, params);

            byte[] signedDocument = bs.getEncoded();
            return signedDocument;

        } catch (Exception e) {

            ESignatureUtil.ShowError(e.toString());
              return null;
        }

    }

}
