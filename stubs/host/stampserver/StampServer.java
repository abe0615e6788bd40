// Stand-in for the app's own stamp server (stamp-server.example, stamp-api.example), which can't be
// had here, with Twitter's service (TwitterService, twitter.example) on port 80. Serves the shop list, the stamp-set zips, their preview images and the notice image,
// all read from the stamp-set folders under stubs/stamp-server, over TLS only (port 443, with the
// key the build makes in target/stamp-server.p12, which the test JVM trusts). The hosts file of the
// build points those names at 127.0.0.1. Run alone: java stampserver.StampServer
package stampserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.X509ExtendedKeyManager;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class StampServer {

    public static final String HOST = "https://stamp-server.example";

    private final File root;
    private final Server server;

    /** The Twitter service's stand-in, answered on the same server. */
    public final TwitterService twitter = new TwitterService();

    private StampServer(File root) throws Exception {
        this.root = root;
        server = new Server(new InetSocketAddress("127.0.0.1", 80));
        SslContextFactory.Server tls = new SslContextFactory.Server() {
            @Override
            protected X509ExtendedKeyManager newSniX509ExtendedKeyManager(X509ExtendedKeyManager keyManager) {
                // one key for both names; the Conscrypt engine that Robolectric installs can't report SNI names
                return keyManager;
            }
        };
        tls.setKeyStorePath("target/stamp-server.p12");
        tls.setKeyStorePassword("changeit");
        ServerConnector secure = new ServerConnector(server, tls);
        secure.setHost("127.0.0.1");
        secure.setPort(443);
        server.addConnector(secure);
        server.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {
                return StampServer.this.handle(request, response, callback);
            }
        });
        server.start();
    }

    /** Starts the server on 127.0.0.1:80 and :443, serving the folders under root (sets/, notice/). */
    public static StampServer start(File root) throws Exception {
        return new StampServer(root);
    }

    public static StampServer start() throws Exception {
        return start(new File(System.getProperty("stamp.server.root", "stubs/stamp-server")));
    }

    public void stop() throws Exception {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/stamp-server"));
        System.out.println("stamp server on 127.0.0.1:80 and :443");
    }

    boolean handle(Request request, Response response, Callback callback) throws Exception {
        String path = request.getHttpURI().getPath();
        boolean image = path.startsWith("/wapp/stamp/image/");
        // the set asked for: ?id= of a download, or the name of a preview image
        File set = set(image ? path.substring(18).replace(".png", "") : Request.extractQueryParameters(request).getValue("id"));
        if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
            return twitter.handle(request, response, callback);
        } else if (!request.isSecure()) {
            Response.writeError(request, response, callback, 403);
        } else if (path.equals("/wapp/stamp/list")) {
            send(response, callback, "text/xml; charset=UTF-8", list());
        } else if (path.equals("/wapp/stamp/download") && set != null) {
            send(response, callback, "application/zip", zip(set));
        } else if (image && set != null) {
            send(response, callback, "image/png", Files.readAllBytes(new File(set, "preview.png").toPath()));
        } else if (path.equals("/wapp/stamp/notice") && new File(root, "notice/notice.png").isFile()) {
            Properties p = properties(new File(root, "notice/notice.properties"));
            response.getHeaders().put("Content-Disposition", "attachment; filename=\"" + p.getProperty("filename") + "\"");
            response.getHeaders().put("X-Comicfoto-Notice-URL", "[" + p.getProperty("url") + "]");
            send(response, callback, "image/png", Files.readAllBytes(new File(root, "notice/notice.png").toPath()));
        } else {
            Response.writeError(request, response, callback, 404);
        }
        return true;
    }

    static void send(Response response, Callback callback, String type, byte[] body) {
        send(response, callback, 200, type, body);
    }

    static void send(Response response, Callback callback, int status, String type, byte[] body) {
        response.setStatus(status);
        response.getHeaders().put("Content-Type", type);
        response.write(true, ByteBuffer.wrap(body), callback);
    }

    private File[] sets() {
        File[] sets = new File(root, "sets").listFiles(File::isDirectory);
        Arrays.sort(sets);
        return sets;
    }

    private static Properties properties(File file) throws IOException {
        Properties properties = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        return properties;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private byte[] list() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
        for (File set : sets()) {
            Properties p = properties(new File(set, "set.properties"));
            int stamps = set.list((dir, name) -> name.endsWith("thumbs.png")).length;
            String[][] fields = {
                { "type", "1" }, { "id", set.getName() }, { "date", p.getProperty("date") },
                { "title", p.getProperty("title") }, { "summary", p.getProperty("summary") },
                { "price", p.getProperty("price") }, { "number", String.valueOf(stamps) },
                { "productid", p.getProperty("productid") }, { "path", "/wapp/stamp/download?id=" + set.getName() },
                { "image", HOST + "/wapp/stamp/image/" + set.getName() + ".png" },
                { "banner", HOST + "/wapp/stamp/image/" + set.getName() + ".png" }, { "new", p.getProperty("new") } };
            xml.append("<data>");
            for (String[] field : fields) {
                xml.append('<').append(field[0]).append('>').append(escape(field[1])).append("</").append(field[0]).append('>');
            }
            xml.append("</data>\n");
        }
        return xml.append("</list>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private File set(String id) {
        File set = new File(new File(root, "sets"), id == null ? "" : id);
        return id != null && id.matches("[0-9A-Za-z_]+") && new File(set, "set.properties").isFile() ? set : null;
    }

    /** The set laid out as the app reads it: icons, and each stamp with its "thumbs" picture. */
    private static byte[] zip(File set) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = set.listFiles((dir, name) -> name.endsWith(".png") && !name.equals("preview.png"));
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
