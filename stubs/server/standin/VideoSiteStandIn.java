package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the video site's play API that VideoSiteUtil asks (GET layout/phone2_1/play?id=):
 * it resolves a site video id into its stream pieces, from the lesson videos in stubs/seed.json
 * (each video's site address holds "id_<id>", its "pieces" their seconds and sizes). Piece
 * addresses point back at this server. An unknown id answers status "failed".
 */
public class VideoSiteStandIn implements HttpHandler {

	private final Map<String, JSONObject> videos = new HashMap<String, JSONObject>();
	private final HttpServer server;
	private final String base;

	private VideoSiteStandIn(int port) throws Exception {
		JSONArray lessons = new JSONObject(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), "UTF-8"))
				.getJSONArray("lessons");
		for (int i = 0; i < lessons.length(); i++) {
			JSONArray list = lessons.getJSONObject(i).optJSONArray("videos");
			for (int j = 0; list != null && j < list.length(); j++) {
				String url = list.getJSONObject(j).getString("url");
				videos.put(url.substring(url.indexOf("id_") + 3).split("\\.")[0], list.getJSONObject(j));
			}
		}
		base = "http://127.0.0.1:" + port + "/";
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/layout/phone2_1/play", this);
		server.start();
	}

	public static VideoSiteStandIn start(int port) throws Exception {
		return new VideoSiteStandIn(port);
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			String id = null;
			for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
				if (pair.startsWith("id=")) {
					id = URLDecoder.decode(pair.substring(3), "UTF-8");
				}
			}
			JSONObject video = videos.get(id);
			JSONObject reply = new JSONObject();
			if (video == null) {
				reply.put("status", "failed");
			} else {
				JSONArray pieces = new JSONArray();
				double total = 0;
				for (int i = 0; i < video.getJSONArray("pieces").length(); i++) {
					JSONObject p = video.getJSONArray("pieces").getJSONObject(i);
					total += p.getInt("seconds");
					pieces.put(new JSONObject().put("id", i + 1).put("seconds", p.getInt("seconds")).put("size", p.getInt("size"))
							.put("url", base + "stream/" + id + "/" + (i + 1) + ".mp4"));
				}
				reply.put("status", "success").put("title", video.getString("title")).put("totalseconds", total)
						.put("results", new JSONObject().put("3gphd", pieces));
			}
			byte[] body = reply.toString().getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
