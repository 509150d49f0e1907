/*
 * Builds CMS signatures in memory with the card's qualified certificate and signer, then checks
 * the text report that ValidationUtil.validate returns. The cases are: BES, ES-XL with a
 * timestamp, detached content changed after signing, a self-signed signer, a mix of parallel and
 * counter signers, and ES-XL with no reachable timestamp server. Login runs once before the class
 * and logout once after it, so every test shares one card session and the params map.
 */
package Sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.tubitak.uekae.esya.api.cmssignature.attribute.SigningTimeAttr;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.tubitak.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.tubitak.uekae.esya.api.common.ESYAException;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.tubitak.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.tubitak.uekae.esya.api.infra.tsclient.TSSettings;

/** Signatures that the card makes with the library stand-in, read with Sign.ValidationUtil. */
public class SignatureTest {
	private static ECertificate cert;
	private static BaseSigner signer;
	/**
	 * Shared signing parameters: the validation policy and the timestamp server settings. A test
	 * that needs other settings copies the map first.
	 */
	private static final HashMap<String, Object> params = new HashMap<String, Object>();

	@BeforeClass
	public static void login() throws Exception {
		Fixture.start();
		// Finding the certificate needs no PIN; getSigner then logs in with it.
		cert = SmartCardManager.getInstance().getSignatureCertificate(true, false);
		signer = SmartCardManager.getInstance().getSigner(Fixture.PIN, cert);
		params.put(EParameters.P_CERT_VALIDATION_POLICY, ESignatureUtil.getPolicy());
		// Timestamp settings with user id 1 and an empty password; the BES report below must show
		// no signature timestamp.
		params.put(EParameters.P_TSS_INFO, new TSSettings("http://localhost/DYS/ServiceProxy/TSSGet.aspx", 1, "", DigestAlg.SHA256));
	}

	@AfterClass
	public static void logout() throws Exception {
		SmartCardManager.getInstance().logout();
	}

	/**
	 * With encapsulated false the content is left out, so validation must be given it as external
	 * content. Each signer carries a signing-time attribute.
	 */
	private static BaseSignedData signed(String content, boolean encapsulated, ESignatureType type) throws Exception {
		BaseSignedData bs = new BaseSignedData();
		bs.addContent(new SignableByteArray(content.getBytes("UTF-8")), encapsulated);
		List<IAttribute> attributes = new ArrayList<IAttribute>();
		attributes.add(new SigningTimeAttr(Calendar.getInstance()));
		bs.addSigner(type, cert, signer, attributes, params);
		return bs;
	}

	private static String validate(BaseSignedData bs, String external) throws Exception {
		// A null external text means the content inside the signature is checked.
		return ValidationUtil.validate(bs.getEncoded(), external == null ? null : new SignableByteArray(external.getBytes("UTF-8")),
				ESignatureUtil.getPolicy());
	}

	@Test
	public void besIsValid() throws Exception {
		String report = validate(signed("belge", true, ESignatureType.TYPE_BES), null);
		// The report opens with the signer's subject followed by its verdict line.
		assertTrue(report, report.startsWith("CN=Test Kullanici, SERIALNUMBER=12345678901, C=TR\n Durum: İMZA GEÇERLİ"));
		assertTrue(report, report.contains("HashChecker: SUCCESS Hash geçerli") && !report.contains("Signature Time Stamp"));
	}

	@Test
	public void esxLongReportsItsTimeStamp() throws Exception {
		BaseSignedData bs = signed("belge", true, ESignatureType.TYPE_ESXLong);
		String report = validate(bs, null);
		assertTrue(report, !report.contains("GEÇERSİZ") && report.contains("Zaman Damgası Kontrolü: SUCCESS"));
		assertTrue(report, report.contains("Signature Time Stamp : ") && report.contains("Signature Time Stamp Certificate: Test Zaman Damgasi"));
		// The ES-XL signer carries certificate values in the signature itself; two are expected
		// with this card and timestamp server.
		assertEquals(2, bs.getSignerList().get(0).getSignerInfo().getCertificateValues().size());
	}

	@Test
	public void changedContentIsInvalid() throws Exception {
		// A detached signature is checked against the original text and then a changed one; for
		// the changed text the signature check fails.
		BaseSignedData bs = signed("özgün belge", false, ESignatureType.TYPE_BES);
		assertTrue(validate(bs, "özgün belge").contains("İMZA GEÇERLİ"));
		String report = validate(bs, "değiştirilmiş belge");
		assertTrue(report, report.contains("İMZA GEÇERSİZ") && report.contains("İmza Kontrolü: UNSUCCESS"));
	}

	@Test
	public void untrustedSignerIsInvalid() throws Exception {
		// The self-signed signer's signature itself verifies (İmza Kontrolü: SUCCESS); the verdict
		// fails because no trusted root is reached.
		Object[] untrusted = Fixture.untrustedSigner();
		BaseSignedData bs = new BaseSignedData();
		bs.addContent(new SignableByteArray("belge".getBytes()));
		bs.addSigner(ESignatureType.TYPE_BES, (ECertificate) untrusted[0], (BaseSigner) untrusted[1], null, params);
		String report = validate(bs, null);
		assertTrue(report, report.contains("İMZA GEÇERSİZ") && report.contains("Güvenilir kök sertifikaya ulaşılamadı"));
		assertTrue(report, report.contains("İmza Kontrolü: SUCCESS"));
	}

	@Test
	public void counterAndParallelSignersAreChecked() throws Exception {
		Object[] untrusted = Fixture.untrustedSigner();
		// Starting from an encoded BES, a second parallel signer is the untrusted one, and the
		// card counter-signs the first signer. After re-encoding that gives two top-level signers
		// and three in all.
		BaseSignedData bs = new BaseSignedData(signed("belge", true, ESignatureType.TYPE_BES).getEncoded());
		bs.addSigner(ESignatureType.TYPE_BES, (ECertificate) untrusted[0], (BaseSigner) untrusted[1], null, params);
		bs.getSignerList().get(0).addCounterSigner(ESignatureType.TYPE_BES, cert, signer, null, params);
		// Parsing again from bytes makes the counts reflect what the encoded form keeps.
		bs = new BaseSignedData(bs.getEncoded());
		assertEquals(2, bs.getSignerList().size());
		assertEquals(3, bs.getAllSigners().size());
		int trusted = 0, untrustedInvalid = 0;
		// The report is split before each line that starts with CN=, giving one block per signer.
		// The two card blocks must be valid and the one untrusted block invalid.
		for (String block : validate(bs, null).split("\n(?=CN=)")) {
			trusted += block.startsWith("CN=Test Kullanici") && block.contains("İMZA GEÇERLİ") ? 1 : 0;
			untrustedInvalid += block.startsWith("CN=Sahte") && block.contains("İMZA GEÇERSİZ") ? 1 : 0;
		}
		assertEquals(2, trusted);
		assertEquals(1, untrustedInvalid);
	}

	@Test
	public void timeStampNeedsItsServer() throws Exception {
		// Both cases, no timestamp settings and a server on port 1 where nothing listens, must
		// make ES-XL signing throw a message that begins with Zaman damgası.
		for (Object settings : new Object[] { null, new TSSettings("http://localhost:1/", 1, "", DigestAlg.SHA256) }) {
			// A copy keeps the shared params' working timestamp settings for the other tests.
			HashMap<String, Object> noServer = new HashMap<String, Object>(params);
			noServer.put(EParameters.P_TSS_INFO, settings);
			BaseSignedData bs = new BaseSignedData();
			bs.addContent(new SignableByteArray("belge".getBytes()));
			try {
				bs.addSigner(ESignatureType.TYPE_ESXLong, cert, signer, null, noServer);
				fail();
			} catch (ESYAException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Zaman damgası"));
			}
		}
	}
}
