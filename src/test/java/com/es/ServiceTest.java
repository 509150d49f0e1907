/*
 * Calls the signing service's /ees/signer/ resources over HTTP, as the document system's pages do.
 * It checks the answers, the signatures posted back to the document server, and their CMS
 * structure, read with Bouncy Castle. Signing resources rely on InitiliazeCert to set the
 * timestamp server in ESignature.params, so signing tests call initCert() first. Tests share one
 * service, the card and the kit folder, so each document is rewritten and its old signature
 * deleted before it is signed.
 */
package com.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.BeforeClass;
import org.junit.Test;

import Sign.Fixture;
import tr.gov.tubitak.uekae.esya.api.infra.tsclient.TSSettings;

/** The signing service's resources, called as the document system's pages call them. */
public class ServiceTest {
	private static final String POST = "http://localhost/dys/documentmanagement/Signature/SignedSave.aspx";
	private static final String TSS = "http://localhost/DYS/ServiceProxy/TSSGet.aspx";

	@BeforeClass
	public static void start() throws Exception {
		Fixture.start();
	}

	/**
	 * AES with the provider's default mode and padding under a fixed key, then Base64. The
	 * InitiliazeCert test shows the service recovers the plain values.
	 */
	private static String encrypt(String value) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_PLACEHLD".getBytes(), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes()));
	}

	private static String initCert() throws Exception {
		// The three encrypted values (URL, user id 1234, password) are joined by the literal word
		// timestamp. Each Base64 + is written as ees* before the whole string is URL-encoded.
		String timestamp = (encrypt(TSS) + "timestamp" + encrypt("1234") + "timestamp" + encrypt("sifre")).replace("+", "ees*");
		return Fixture.get("InitiliazeCert?xlong=true&dysapppath=http://localhost&timestamp=" + URLEncoder.encode(timestamp, "UTF-8"));
	}

	private static String q(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static CMSSignedData signedData(File signature) throws Exception {
		return new CMSSignedData(Files.readAllBytes(signature.toPath()));
	}

	private static SignerInformation firstSigner(File signature) throws Exception {
		return signedData(signature).getSignerInfos().iterator().next();
	}

	private static void assertValid(File signature, String content, boolean timeStamped) throws Exception {
		String report = Fixture.validate(signature, content);
		// Valid only when no verdict says GEÇERSİZ. timeStamped must match whether the timestamp
		// certificate line appears.
		assertTrue(report, report.contains("İMZA GEÇERLİ") && !report.contains("GEÇERSİZ") && report.contains("Hash geçerli"));
		assertEquals(report, timeStamped, report.contains("Signature Time Stamp Certificate: Test Zaman Damgasi"));
	}

	private static boolean hasPolicy(File signature) throws Exception {
		// True when the first signer's signed attributes hold a signature policy identifier.
		return firstSigner(signature).getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId) != null;
	}

	@Test
	public void iAmAliveAnswersOkToOtherOrigins() throws Exception {
		// Sent with an Origin header; the CORS filter answers with that same origin, not with a
		// wildcard.
		HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(Fixture.connect("IAmAlive").getURL().toURI())
				.header("Origin", "http://ebys.example").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("OK", answer.body());
		assertEquals("http://ebys.example", answer.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
	}

	@Test
	public void getJavaSignVer() throws Exception {
		assertEquals("ver1.6", Fixture.get("GetJavaSignVer"));
	}

	@Test
	public void returnUserPath() throws Exception {
		assertEquals(System.getProperty("user.dir"), Fixture.get("ReturnUserPath"));
	}

	@Test
	public void logCurrentDYSWritesThePath() throws Exception {
		assertEquals("OK", Fixture.get("LogCurrentDYS?currdysapppath=http://ebys/dys"));
		assertEquals("http://ebys/dys", Files.readString(new File("C:\\EBYSEIMZA\\lastebysurl.txt").toPath()));
	}

	@Test
	public void updateESignAnswersOkWithoutTheBatchFile() throws Exception {
		assertEquals("OK", Fixture.get("UpdateESign"));
	}

	@Test
	public void restartNewESignAnswersOkWithoutTheBatchFile() throws Exception {
		assertEquals("OK", Fixture.get("RestartNewESign"));
	}

	@Test
	public void initiliazeCertSetsTheDecryptedTimeStampServer() throws Exception {
		assertEquals("true", initCert());
		// The decrypted values land in the shared params map, with the user id parsed to 1234.
		TSSettings settings = (TSSettings) ESignature.params.get("P_TSS_INFO");
		assertEquals(TSS, settings.url());
		assertEquals(1234, settings.userId());
		assertEquals("sifre", settings.password());
	}

	@Test
	public void signDocumentPostsAnESXLongOrADetachedBES() throws Exception {
		initCert();
		String url = Fixture.document("sd1.txt", "belge 1");
		String signDocument = "SignDocument?pin=12345&xlong=true&documentPath=" + q(url) + "&Posturl=" + q(POST);
		// xlong=true gives a timestamped signature with no policy. Signing again adds a second
		// signer, and each signer must carry its own timestamp token.
		assertEquals("true", Fixture.get(signDocument));
		assertValid(Fixture.signature("sd1.txt"), null, true);
		assertFalse(hasPolicy(Fixture.signature("sd1.txt")));
		assertEquals("true", Fixture.get(signDocument));
		CMSSignedData twice = signedData(Fixture.signature("sd1.txt"));
		assertEquals(2, twice.getSignerInfos().size());
		for (SignerInformation signer : twice.getSignerInfos())
			assertNotNull(signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
		assertValid(Fixture.signature("sd1.txt"), null, true);

		url = Fixture.document("kep1.txt", "KEP belgesi");
		// xlong=false posts a detached BES, so validation is given the original text.
		assertEquals("true", Fixture.get("SignDocument?pin=12345&xlong=false&documentPath=" + q(url) + "&Posturl=" + q(POST)));
		assertTrue(signedData(Fixture.signature("kep1.txt")).isDetachedSignature());
		assertValid(Fixture.signature("kep1.txt"), "KEP belgesi", false);
	}

	@Test
	public void signDocumentP4AddsThePolicy() throws Exception {
		initCert();
		String url = Fixture.document("p4.txt", "P4 belgesi");
		assertEquals("true", Fixture.get("SignDocumentP4?pinP4=12345&documentPathP4=" + q(url) + "&PosturlP4=" + q(POST)));
		assertValid(Fixture.signature("p4.txt"), null, true);
		assertTrue(hasPolicy(Fixture.signature("p4.txt")));
	}

	@Test
	public void multiDocumentSignPostsEachDocument() throws Exception {
		initCert();
		String urls = Fixture.document("m1.txt", "bir") + "," + Fixture.document("m2.txt", "iki");
		// Each comma-separated document URL is signed and posted as its own .p7s.
		assertEquals("true", Fixture.get("MultiDocumentSign?mpin=12345&mxlong=true&mdocumentPaths=" + q(urls) + "&Posturl=" + q(POST)));
		assertValid(Fixture.signature("m1.txt"), null, true);
		assertValid(Fixture.signature("m2.txt"), null, true);

		urls = Fixture.document("mp1.txt", "bir") + "," + Fixture.document("mp2.txt", "iki");
		assertEquals("true", Fixture.get("MultiDocumentSignP4?mpinP4=12345&mdocumentPathsP4=" + q(urls) + "&PosturlP4=" + q(POST)));
		assertValid(Fixture.signature("mp2.txt"), null, true);
		assertTrue(hasPolicy(Fixture.signature("mp1.txt")) && hasPolicy(Fixture.signature("mp2.txt")));
	}

	@Test
	public void besSingerSignsTheDocumentOrTheLoginText() throws Exception {
		String url = Fixture.document("bes1.txt", "BES belgesi");
		// Cleared before each call so the second call does not reuse state from the first. The
		// first call's dysapppath is on port 1, where nothing listens.
		ESignature.xmlDownloaded = false;
		String failed = Fixture.get("BESSinger?BESpin=12345&dysapppath=http://localhost:1&besdocumentPaths=" + q(url) + "&PosturlBES=" + q(POST));
		ESignature.xmlDownloaded = false;
		assertEquals("true", Fixture.get("BESSinger?BESpin=12345&dysapppath=http://localhost&besdocumentPaths=" + q(url) + "&PosturlBES=" + q(POST)));
		assertValid(Fixture.signature("bes1.txt"), null, false);
		// The call through port 1 must have answered with an exception name rather than true.
		assertTrue(failed, failed != null && failed.contains("NullPointerException"));

		// A document path named loginebys42.txt with a post URL ending in loginebys signs a fixed
		// login sentence instead, and the result is saved as 42.p7s.
		Fixture.signature("42.txt").delete();
		assertEquals("true", Fixture.get("BESSinger?BESpin=12345&dysapppath=http://localhost&besdocumentPaths="
				+ q("http://localhost/docs/loginebys42.txt") + "&PosturlBES=" + q(POST + "loginebys")));
		assertValid(Fixture.signature("42.txt"), null, false);
		assertEquals("Bu imzam ile  BIZDOCS EBYS sistemine giriş yapıyorum.", new String(
				(byte[]) signedData(Fixture.signature("42.txt")).getSignedContent().getContent(), "UTF-8"));
	}

	@Test
	public void signArchivePostsMuhurAsESA() throws Exception {
		initCert();
		Fixture.document("muhur.xml", "<muhur/>");
		// SignArchive takes muhur.xml from the document server and posts a timestamped signature
		// with a policy, which must also carry the unsigned attribute with that OID.
		assertEquals("OK", Fixture.get("SignArchive"));
		File muhur = Fixture.signature("muhur.xml");
		assertValid(muhur, null, true);
		assertTrue(hasPolicy(muhur));
		assertNotNull(firstSigner(muhur).getUnsignedAttributes().get(new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.48")));
		new File(Fixture.KIT, "muhur.xml").delete();
		muhur.delete();
		// With muhur.xml gone, SignArchive must answer something other than OK.
		assertNotEquals("OK", Fixture.get("SignArchive"));
	}

	@Test
	public void testModeWritesImzares() throws Exception {
		File imzares = new File(System.getProperty("user.dir") + "\\imzares.p7s");
		String[] modes = { "test", "testxlong", "testxlongp4" };
		for (int i = 0; i < modes.length; i++) {
			imzares.delete();
			// Port 0 with a mode argument runs a test signing that writes imzares.p7s. With i as
			// the mode index, modes with i>0 must be timestamped, and only i==2 (testxlongp4)
			// carries a policy.
			ApplicationMain.main(new String[] { "0", modes[i] });
			assertValid(imzares, null, i > 0);
			assertEquals(i == 2, hasPolicy(imzares));
		}
	}

	@Test
	public void wrongPinOrMissingDocumentPostsNothing() throws Exception {
		initCert();
		String url = Fixture.document("yanlis.txt", "belge");
		// A wrong PIN answers with the PKCS#11 error and no signature is posted.
		String answer = Fixture.get("SignDocument?pin=0000&xlong=true&documentPath=" + q(url) + "&Posturl=" + q(POST));
		assertTrue(answer, answer.contains("CKR_PIN_INCORRECT"));
		assertFalse(Fixture.signature("yanlis.txt").exists());

		Fixture.signature("yok.txt").delete();
		// A document missing from the server posts nothing. The wrong PIN is then tried again and
		// must still be refused by the card.
		answer = Fixture.get("SignDocument?pin=12345&xlong=true&documentPath=" + q("http://localhost/docs/yok.txt") + "&Posturl=" + q(POST));
		assertNotEquals("true", answer);
		assertFalse(Fixture.signature("yok.txt").exists());
		answer = Fixture.get("SignDocument?pin=0000&xlong=true&documentPath=" + q(url) + "&Posturl=" + q(POST));
		assertTrue(answer, answer.contains("CKR_PIN_INCORRECT"));
	}
}
