/*
 * Turns a video page URL into a SiteVideo by calling the site's play API. getSiteVideoInfo checks
 * the host and routes matching URLs to getYouKuSiteVideo. That method extracts the id, builds the
 * request URL, fetches it with a client from getHttpClient, parses the JSON reply and copies each
 * stream entry into a VideoFragment. Each request makes its own client and shuts its connection
 * manager down afterwards, so calls share no state.
 */
package cn.mivanix.android.video;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * [视频站点工具类] <BR>
 */
public class VideoSiteUtil {
    /**
     * Only a URL containing the checked host string is looked up; any other URL gives null. Any
     * exception thrown by the lookup is caught and also turns into null, so callers see a single
     * null result for every failure.
     */
    public static SiteVideo getSiteVideoInfo(String url) {
        SiteVideo siteVideo = null;
        if (url.indexOf("v.youku.com") != -1) {
            // 优酷视频网址
            try {
                siteVideo = getYouKuSiteVideo(url);
            } catch (Exception e) {
                return null;
            }
        }
        return siteVideo;
    }

    /**
     * Pulls the video id out of the page URL, asks the play API for it and builds a SiteVideo with
     * one fragment per stream entry. Returns null when the URL has no "id_", the reply cannot be
     * read as JSON or its status is not "success". A failed request throws its own error.
     */
    public static SiteVideo getYouKuSiteVideo(String url) throws Exception {
        String prefix = "id_";
        int index = url.indexOf(prefix);
        if (index == -1) {
            return null;
        }
        // Worked example: for the URL in main, the text after "id_" is XNjYzMTI3MzQ0.html.
        // Splitting on dots keeps XNjYzMTI3MzQ0, and an underscore after the first character would
        // cut the id there.
        String temp = url.substring(index + prefix.length());
        String[] temps = temp.split("\\.");
        String id = temps[0];
        int index1 = id.indexOf("_");
        // The test is greater than 0, not 0 or more, so an underscore at the very start leaves the
        // id unchanged.
        if (index1 > 0) {
            id = id.substring(0, index1);
        }
        // 视频站点接口地址, 可由系统属性 video.api 指定
        String itemURL = System.getProperty("video.api", "http://api.3g.youku.com/") + "layout/phone2_1/play?point=1&id="
                + id
                + "&pid=YOUR_YOUKU_PID&format=4&language=guoyu&audiolang=1&guid=YOUR_DEVICE_GUID&ver=2.3.1&operator=%E4%B8%AD%E5%9B%BD%E8%81%94%E9%80%9A_46001&network=WIFI";

        HttpClient httpClient = getHttpClient();
        HttpGet get = new HttpGet(itemURL);
        HttpResponse response = null;
        // If the request throws, the client is shut down before the same exception is rethrown to
        // the caller.
        try {
            response = httpClient.execute(get);
        } catch (Exception e) {
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            throw e;
        }
        JSONObject resultJsonObject = null;
        int statusCode = response.getStatusLine().getStatusCode();
        // Only a 200 reply is read. The body is decoded as UTF-8 and joined line by line with
        // newlines, then parsed as one JSON object. A read or parse error is printed and leaves
        // resultJsonObject null.
        if (statusCode == 200) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(
                            entity.getContent(), "UTF-8"), 8 * 1024);
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    resultJsonObject = new JSONObject(sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The reader is closed even when parsing fails. Closing the BufferedReader
                    // also closes the entity's content stream beneath it.
                    if (reader != null) {
                        reader.close();
                    }
                }
            }
        }
        // Every path that gets past the request reaches this shutdown, whatever the status code.
        httpClient.getConnectionManager().shutdown();
        // No reply to read (not 200, no body, unreadable or not JSON) gives null, as a failed
        // status does.
        if (resultJsonObject == null) {
            return null;
        }
        String status = null;
        // The status is fetched with get and cast to String. A reply without a status key throws
        // JSONException out to the caller instead of returning null.
        status = (String) resultJsonObject.get("status");
        if (!status.equals("success")) {
            return null;
        }
        SiteVideo siteVideo = new SiteVideo();
        siteVideo.setId(id);
        // These getters throw JSONException when a key is missing or has the wrong type. A success
        // reply that lacks totalseconds, title or results therefore reaches the caller as an
        // exception.
        double totalSeconds = resultJsonObject.getDouble("totalseconds");
        siteVideo.setTotalSeconds(totalSeconds);
        String title = resultJsonObject.getString("title");
        siteVideo.setTitle(title);
        JSONObject objResults = resultJsonObject.getJSONObject("results");
        // Only the 3gphd stream list is read. Each entry's id becomes the fragment index, and
        // fragments are added in array order.
        JSONArray objArray = objResults.getJSONArray("3gphd");
        int count = objArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject o = objArray.getJSONObject(i);
            VideoFragment vf = new VideoFragment();
            vf.setSeconds(o.getInt("seconds"));
            vf.setUrl(o.getString("url"));
            vf.setIndex(o.getInt("id"));
            vf.setSize(o.getInt("size"));
            siteVideo.addFragment(vf);
        }
        return siteVideo;
    }

    /**
     * Builds a new client on each call, with 20000 ms connect and read timeouts, an 8 KB socket
     * buffer and redirects followed.
     */
    private static HttpClient getHttpClient() {
        HttpParams mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 20000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 20000);
        HttpConnectionParams.setSocketBufferSize(mHttpParams, 8 * 1024);
        HttpClientParams.setRedirecting(mHttpParams, true);
        return new DefaultHttpClient(mHttpParams);
    }

    /**
     * Runs one lookup on a sample page URL and discards the result.
     */
    public static void main(String[] args) {
        String url = "http://v.youku.com/v_show/id_XNjYzMTI3MzQ0.html";
        getSiteVideoInfo(url);
    }
}
