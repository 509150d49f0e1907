/*
 * Applet with a single button. A click loads the library license, then builds parameters that
 * include time-stamp settings and a grace period. It then upgrades the first signer of a
 * downloaded .p7s to an ESXLong signature and writes the encoded result to a local file. Errors
 * are only printed.
 */
package Sign;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JApplet;
import javax.swing.JButton;

import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.tubitak.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.tubitak.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.tubitak.uekae.esya.api.infra.tsclient.TSSettings;
import tr.gov.tubitak.uekae.esya.asn.util.AsnIO;

public class Convert extends JApplet implements ActionListener {

    /**
     * Kept on the applet, so each click overwrites the same keys instead of starting from an empty
     * map.
     */
    HashMap<String, Object> params = new HashMap<String, Object>();

    @Override
    public void init() {
        JButton button1 = new JButton("Dene");
        button1.addActionListener(this);
        add(button1);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {

            ESignatureUtil utils = new ESignatureUtil(null);
            // The resource name resolves inside the Sign package on the classpath; the license is
            // set before any signed data is parsed in this handler.
            LicenseUtil.setLicenseXml(utils.getFile("lisans.xml"));

            params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, false);
            params.put(EParameters.P_CERT_VALIDATION_POLICY, utils.getPolicy());
            params.put(EParameters.P_FORCE_STRICT_REFERENCE_USE, true);

            // Time-stamp server settings using a SHA-256 digest, needed for the long-term
            // conversion below.
            params.put(EParameters.P_TSS_INFO, new TSSettings(
                    "http://zd.kamusm.gov.tr", 0, "TSS_PASSWORD", DigestAlg.SHA256));
            
            params.put(EParameters.P_GRACE_PERIOD, true);

            byte[] data = ESignatureUtil.DownloadDocumentfromURL("http://localhost/a.p7s");
            BaseSignedData bs = new BaseSignedData(data);

            // Only the first signer is converted; an empty signer list throws here and is caught
            // below.
            bs.getSignerList().get(0).convert(ESignatureType.TYPE_ESXLong, params);

            AsnIO.dosyayaz(bs.getEncoded(), "c:\\x.p7s");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
