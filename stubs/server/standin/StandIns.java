package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

/**
 * Starts the stand-in servers on loopback: the HTTP API server (HttpStandIn, also the static
 * files, the pages, the SMS gateway and the chat upload), the MPN push server (MpnStandIn) and the
 * video site's play API (VideoSiteStandIn). Their ports come from the same system properties the
 * app reads: mivanix.http, mpn.port and video.api.
 * Run as a program, it then takes the school side's commands from its console (type "help").
 */
public class StandIns {

	/** The same key as the manifest's meta-data com.qualazo.mpn.apikey. */
	public static final String API_KEY = "dclass-mpn-apikey";

	private static HttpStandIn http;
	private static MpnStandIn mpn;

	/** Starts both servers once in this JVM (class loader); later calls return at once. */
	public static synchronized void ensureStarted() throws Exception {
		if (http == null) {
			http = HttpStandIn.start(URI.create(httpBase()).getPort());
			mpn = MpnStandIn.start(Integer.getInteger("mpn.port", 23456), API_KEY, http);
			VideoSiteStandIn.start(URI.create(System.getProperty("video.api", "http://127.0.0.1:18084/")).getPort());
		}
	}

	private static String httpBase() {
		return System.getProperty("mivanix.http", "http://127.0.0.1:18080/");
	}

	public static HttpStandIn http() {
		return http;
	}

	public static MpnStandIn mpn() {
		return mpn;
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("stand-ins listening: HTTP " + httpBase() + ", MPN port "
				+ Integer.getInteger("mpn.port", 23456) + "; type help");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			if (line.equals("help")) {
				System.out.println(http.help() + "\n" + mpn.help());
			} else if (!http.command(line) && !mpn.command(line)) {
				System.out.println("unknown command; type help");
			}
		}
	}
}
