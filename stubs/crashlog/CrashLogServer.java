/*
 * Stand-in for the studio's crash-log server, which can't be had here. It serves HTTPS on
 * 127.0.0.1:443 with the keystore given as its arguments (path, password), answers each POST with
 * 200 and prints the report's form fields, decoded, one per line.
 * Run: java stubs/crashlog/CrashLogServer.java target/crashlog.jks changeit
 */
package crashlog;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CrashLogServer {
	public static void main(String[] args) throws Exception {
		char[] password = args[1].toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(args[0])) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			try (InputStream in = exchange.getRequestBody()) {
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
			}
			StringBuilder report = new StringBuilder("crash report (" + exchange.getRequestMethod() + "):\n");
			for (String field : body.toString("UTF-8").split("&")) {
				int eq = field.indexOf('=');
				String name = eq < 0 ? field : field.substring(0, eq);
				String value = eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), "UTF-8");
				report.append("  ").append(name).append(": ").append(value).append('\n');
			}
			System.out.print(report);
			System.out.flush();
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("OK".getBytes("UTF-8"));
			exchange.close();
		});
		server.start();
		System.out.println("crash-log stand-in on https://127.0.0.1:443");
	}
}
