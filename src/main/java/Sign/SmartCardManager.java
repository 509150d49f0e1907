package Sign;

import java.io.File;
import java.io.IOException;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jboss.logging.Logger;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.common.ESYAException;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;

/**
 * The smart card, reached through Java's PKCS#11 provider with the library that smartcard-config.xml
 * names in its library element. The provider's KeyStore shows nothing before the PIN is given, so the
 * card's public certificates are read through its PKCS#11 wrapper (the JVM runs with --add-exports
 * jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED).
 */
public class SmartCardManager {

	public static final Logger LOGGER = Logger.getLogger(SmartCardManager.class);

	private static SmartCardManager instance;

	private final String library;
	private final Provider provider;
	private final KeyStore keyStore;

	private SmartCardManager() throws ESYAException {
		try {
			library = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(System.getProperty("user.dir") + "\\smartcard-config.xml"))
					.getElementsByTagName("library").item(0).getTextContent().trim();
			provider = Security.getProvider("SunPKCS11").configure("--name=SmartCard\nlibrary=" + library);
			keyStore = KeyStore.getInstance("PKCS11", provider);
		} catch (Exception e) {
			throw new ESYAException("Akıllı kart bulunamadı: " + e, e);
		}
	}

	public static synchronized SmartCardManager getInstance() throws ESYAException {
		if (instance == null)
			instance = new SmartCardManager();
		return instance;
	}

	public static void useAPDU(boolean useAPDU) {
		// The card is reached through PKCS#11 here; the flag changes nothing.
	}

	/**
	 * The card's signing certificate (key usage non-repudiation): a qualified one (with the
	 * qcStatements extension) when qualified is asked, a non-qualified one when nonQualified is.
	 */
	public ECertificate getSignatureCertificate(boolean qualified, boolean nonQualified) throws Exception {
		PKCS11 p11 = PKCS11.getInstance(library, "C_GetFunctionList", null, false);
		long session = p11.C_OpenSession(p11.C_GetSlotList(false)[0], PKCS11Constants.CKF_SERIAL_SESSION, null, null);
		try {
			p11.C_FindObjectsInit(session, new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE) });
			long[] objects = p11.C_FindObjects(session, 100);
			p11.C_FindObjectsFinal(session);
			for (long object : objects) {
				CK_ATTRIBUTE[] value = { new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE) };
				p11.C_GetAttributeValue(session, object, value);
				ECertificate cert = new ECertificate(value[0].getByteArray());
				X509Certificate certificate = cert.asX509Certificate();
				boolean qc = certificate.getExtensionValue("1.3.6.1.5.5.7.1.3") != null;
				if (certificate.getKeyUsage() != null && certificate.getKeyUsage()[1] && (qc ? qualified : nonQualified))
					return cert;
			}
		} finally {
			p11.C_CloseSession(session);
		}
		throw new ESYAException("Kartta uygun imza sertifikası bulunamadı");
	}

	/** Logs in with the PIN; the signer signs with the private key of the certificate on the card. */
	public BaseSigner getSigner(String pin, ECertificate cert) throws Exception {
		try {
			keyStore.load(null, pin.toCharArray());
		} catch (IOException e) {
			Throwable cause = e;
			while (cause.getCause() != null)
				cause = cause.getCause();
			throw new ESYAException("Karta giriş yapılamadı: " + cause.getMessage(), e);
		}
		PrivateKey key = (PrivateKey) keyStore.getKey(keyStore.getCertificateAlias(cert.asX509Certificate()), null);
		if (key == null)
			throw new ESYAException("Sertifikanın anahtarı kartta bulunamadı");
		return data -> {
			Signature signature = Signature.getInstance("SHA256withRSA", provider);
			signature.initSign(key);
			signature.update(data);
			return signature.sign();
		};
	}

	public void logout() throws Exception {
		synchronized (SmartCardManager.class) {
			instance = null;
		}
		((AuthProvider) provider).logout();
	}
}
