// Stand-in for Twitter's service, which can't be had here: answers what twitter4j sends (the OAuth
// request token, authorization and access token steps, and the status update with media). Tokens
// it hands out are the ones it later accepts; a posted status keeps its text and picture.
// twitter4j is pointed here by twitter4j.properties on the test classpath.
package stampserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

public class TwitterService {

    /** A posted status: its text and the picture it came with. */
    public static class Status {
        public final String text;
        public final byte[] media;

        Status(String text, byte[] media) {
            this.text = text;
            this.media = media;
        }
    }

    /** request token -> {secret, callback, verifier once authorized} */
    private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
    /** access token -> secret */
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    public final List<Status> statuses = new ArrayList<Status>();

    private static Map<String, String> oauth(Request request) {
        Map<String, String> params = new HashMap<String, String>();
        String header = request.getHeaders().get(HttpHeader.AUTHORIZATION);
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
        while (m.find()) {
            params.put(m.group(1), java.net.URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Unlike Twitter, no oauth_signature, nonce or timestamp is checked, so a request passes on
     * its oauth_token alone; every refusal, whatever the path, is a 401 with error code 89.
     */
    synchronized boolean handle(Request request, Response response, Callback callback) throws Exception {
        String path = request.getHttpURI().getPath();
        Map<String, String> oauth = oauth(request);
        if (path.startsWith("/oauth/")) {
            // twitter4j sends oauth_callback and oauth_verifier as form fields
            for (org.eclipse.jetty.util.Fields.Field field : Request.getParameters(request)) {
                oauth.put(field.getName(), field.getValue());
            }
        }
        if (path.equals("/oauth/request_token")) {
            String token = token(), secret = token();
            requestTokens.put(token, new String[] { secret, oauth.get("oauth_callback"), null });
            StampServer.send(response, callback, "text/plain", ("oauth_token=" + token + "&oauth_token_secret=" + secret
                    + "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/oauth/authorize") && requestTokens.containsKey(query(request, "oauth_token"))) {
            // the user signs in and allows the app: back to its callback with a verifier
            String token = query(request, "oauth_token");
            String[] entry = requestTokens.get(token);
            // Twitter shows a sign-in page first; here a known request token is sent straight back
            // to the callback it registered, with a fresh verifier.
            entry[2] = token();
            response.setStatus(302);
            response.getHeaders().put(HttpHeader.LOCATION, entry[1] + "?oauth_token=" + token + "&oauth_verifier=" + entry[2]);
            callback.succeeded();
        } else if (path.equals("/oauth/access_token") && requestTokens.containsKey(oauth.get("oauth_token"))
                && oauth.get("oauth_verifier") != null && oauth.get("oauth_verifier").equals(requestTokens.get(oauth.get("oauth_token"))[2])) {
            requestTokens.remove(oauth.get("oauth_token"));
            String token = "1-" + token(), secret = token();
            accessTokens.put(token, secret);
            StampServer.send(response, callback, "text/plain", ("oauth_token=" + token + "&oauth_token_secret=" + secret
                    + "&user_id=1&screen_name=photo_stamps_user").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/1.1/statuses/update_with_media.json") && accessTokens.containsKey(oauth.get("oauth_token"))) {
            Map<String, byte[]> parts = multipart(request);
            String text = new String(parts.get("status"), StandardCharsets.UTF_8);
            statuses.add(new Status(text, parts.get("media[]")));
            String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
            // The id is the count of statuses posted so far, not an id issued the way Twitter's
            // are.
            String json = "{\"id\":" + statuses.size() + ",\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"created_at\":\"" + date + "\",\"user\":{\"id\":1,\"name\":\"Photo Stamps user\",\"screen_name\":\"photo_stamps_user\",\"created_at\":\"" + date + "\"}}";
            StampServer.send(response, callback, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else {
            StampServer.send(response, callback, 401, "application/json",
                    "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}".getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }

    private static String query(Request request, String name) {
        return Request.extractQueryParameters(request).getValue(name);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Request request) throws Exception {
        String type = request.getHeaders().get(HttpHeader.CONTENT_TYPE);
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = Content.Source.asInputStream(request).readAllBytes();
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
