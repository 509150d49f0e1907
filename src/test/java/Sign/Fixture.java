package Sign;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import tr.gov.tubitak.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.tubitak.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.tubitak.uekae.esya.api.common.crypto.BaseSigner;

/**
 * The shared fixture: the card that the build made (stubs/card.sh, PIN 12345), the document server
 * stand-in on port 80 over the kit folder, and the signing service on a free port.
 */
public class Fixture {
	public static final File KIT = new File(System.getProperty("kit"));
	public static final String PIN = "12345";
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	private static int port;

	public static synchronized void start() throws Exception {
		if (port != 0)
			return;
		PrintStream out = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (OUT) {
					OUT.write(b);
				}
			}
		}, true, "UTF-8"));
		stubs.DocumentServer.start(80, KIT);
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		com.es.ApplicationMain.main(new String[] { String.valueOf(port) });
		for (int i = 0; i < 100 && !"OK".equals(get("IAmAlive")); i++)
			Thread.sleep(200);
	}

	/** What the program printed so far, the page's JavaScript calls among it. */
	public static String out() throws Exception {
		synchronized (OUT) {
			return OUT.toString("UTF-8");
		}
	}

	public static HttpURLConnection connect(String resource) throws Exception {
		return (HttpURLConnection) new URL("http://localhost:" + port + "/ees/signer/" + resource).openConnection();
	}

	/** GET on the signing service's /ees/signer/ resource; null when it does not answer. */
	public static String get(String resource) throws Exception {
		try {
			return new String(connect(resource).getInputStream().readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** A document of the document server; the signature beside it is removed. */
	public static String document(String name, String content) throws Exception {
		Files.write(new File(KIT, name).toPath(), content.getBytes("UTF-8"));
		signature(name).delete();
		return "http://localhost/docs/" + name;
	}

	public static File signature(String document) {
		return new File(KIT, document.replaceFirst("\\.[^.]*$", "") + ".p7s");
	}

	public static String validate(File signature, String externalContent) throws Exception {
		return ValidationUtil.validate(Files.readAllBytes(signature.toPath()),
				externalContent == null ? null : new SignableByteArray(externalContent.getBytes("UTF-8")), ESignatureUtil.getPolicy());
	}

	/** A signer under no trusted root: a software key with a self-signed certificate. */
	public static Object[] untrustedSigner() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("C=TR, SERIALNUMBER=99999999999, CN=Sahte");
		byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
				new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
		BaseSigner signer = data -> {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(data);
			return signature.sign();
		};
		return new Object[] { new ECertificate(cert), signer };
	}
}
