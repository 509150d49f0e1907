// Stand-in for the document system (see README), one small HTTP server over a folder: a GET answers the
// folder's file named by the URL's last path segment (404 when there is none); a POST stores its body in
// the folder as the name its query gives (postFileV2's "fileGuid=NAME?dummy", postFile's "NAME"), with
// ".p7s" added when the name has no extension; time-stamp requests go to TimeStampServer.
// Usage: stubs.DocumentServer PORT FOLDER (the folder also holds the kit's tsa.key and tsa.pem)
package stubs;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public class DocumentServer {

	public static HttpServer start(int port, File folder) throws Exception {
		TimeStampServer timeStamps = new TimeStampServer(folder);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			if ("application/timestamp-query".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
				timeStamps.handle(exchange);
				return;
			}
			if ("POST".equals(exchange.getRequestMethod())) {
				String name = exchange.getRequestURI().getQuery().replaceFirst("^fileGuid=", "").replaceFirst("\\?.*", "");
				Files.write(new File(folder, name.contains(".") ? name : name + ".p7s").toPath(), exchange.getRequestBody().readAllBytes());
				exchange.sendResponseHeaders(200, -1);
			} else {
				String path = exchange.getRequestURI().getPath();
				File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
				if (file.isFile()) {
					exchange.sendResponseHeaders(200, file.length());
					Files.copy(file.toPath(), exchange.getResponseBody());
				} else
					exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Document server on port " + args[0] + ", folder " + args[1]);
	}
}
