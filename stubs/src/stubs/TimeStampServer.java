// Stand-in for the time-stamp server (see README): answers RFC 3161 requests posted on any path, signing
// with the time-stamping certificate of the stubs/ PKI (tsa.key and tsa.pem of the kit folder).
// Usage: stubs.TimeStampServer PORT KIT
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TimeStampServer implements HttpHandler {
	private final TimeStampResponseGenerator generator;
	private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

	public TimeStampServer(File kit) throws Exception {
		X509Certificate cert;
		try (InputStream in = new FileInputStream(new File(kit, "tsa.pem"))) {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		String pem = Files.readString(new File(kit, "tsa.key").toPath()).replaceAll("-----[A-Z ]+-----|\\s", "");
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, cert),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
				new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.1")); // the test time-stamp policy
		tokens.addCertificates(new JcaCertStore(List.of(cert)));
		generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody().readAllBytes());
			byte[] answer = generator.generateGrantedResponse(request, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
			exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
		} catch (Exception e) {
			// A request that cannot be read or answered gets a bare HTTP 400 here, whereas under
			// RFC 3161 a server replies with a time-stamp response whose status is a rejection.
			exchange.sendResponseHeaders(400, -1);
		}
		exchange.close();
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", new TimeStampServer(new File(args[1])));
		server.start();
	}
}
