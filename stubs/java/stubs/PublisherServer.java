// Stands in for the publisher's servers: the direct entitlement sign-in (/SignInWithCredentials,
// versions 1 and 2), the entitlement list (/entitlements), the library feed (/library) with its
// cover images (/covers/<id>.png) and the analytics collector (/analytics). Data: stubs/data.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublisherServer {
    public static final int PORT = 8765;
    private static final File DATA = new File("stubs/data");
    private static final List<String> ANALYTICS = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer _server;

    public static void main(final String[] args) {
        ensureStarted();
    }

    public static synchronized void ensureStarted() {
        if (_server != null) {
            return;
        }
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.createContext("/SignInWithCredentials", PublisherServer::signIn);
            server.createContext("/entitlements", PublisherServer::entitlements);
            server.createContext("/library", PublisherServer::library);
            server.createContext("/covers/", PublisherServer::cover);
            server.createContext("/analytics", PublisherServer::analytics);
            server.start();
            _server = server;
        } catch (final BindException e) {
            // Another process already serves the port (e.g. this class's main): use that one.
            System.err.println("PublisherServer: port " + PORT + " already served");
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<String> recordedAnalytics() {
        synchronized (ANALYTICS) {
            return new ArrayList<String>(ANALYTICS);
        }
    }

    private static void signIn(final HttpExchange x) throws IOException {
        String user;
        String password;
        if (x.getRequestMethod().equals("POST")) {
            final String body = readBody(x);
            user = xmlElement(body, "emailAddress");
            password = xmlElement(body, "password");
        } else {
            final Map<String, String> query = query(x);
            user = query.get("emailAddress");
            password = query.get("password");
        }
        final String expected = user == null ? null : users().get(user);
        if (expected != null && expected.equals(password)) {
            send(x, 200, "<result httpResponseCode=\"200\"><authToken>" + token(user) + "</authToken></result>");
        } else {
            send(x, 200, "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>");
        }
    }

    /** Lines of entitlements.txt: user (or * for everyone) productId [type [subscriberId [subscriberType]]]. */
    private static void entitlements(final HttpExchange x) throws IOException {
        final String token = query(x).get("authToken");
        String user = null;
        for (final String candidate : users().keySet()) {
            if (token(candidate).equals(token)) {
                user = candidate;
            }
        }
        if (token != null && user == null) {
            send(x, 401, "<result httpResponseCode=\"401\" errorCode=\"InvalidToken\"/>");
            return;
        }
        final StringBuilder xml = new StringBuilder("<entitlements>");
        final String[] names = {"productId", "type", "subscriberId", "subscriberType"};
        for (final String[] fields : lines("entitlements.txt")) {
            if (fields[0].equals("*") || fields[0].equals(user)) {
                xml.append("<entitlement");
                for (int i = 1; i < fields.length && i <= names.length; i++) {
                    xml.append(' ').append(names[i - 1]).append("=\"").append(escape(fields[i])).append('"');
                }
                xml.append("/>");
            }
        }
        send(x, 200, xml.append("</entitlements>").toString());
    }

    private static void library(final HttpExchange x) throws IOException {
        final File feed = new File(DATA, "library.xml");
        final long modified = feed.lastModified() / 1000 * 1000;
        final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String since = x.getRequestHeaders().getFirst("If-Modified-Since");
        x.getResponseHeaders().set("Last-Modified", format.format(new Date(modified)));
        try {
            if (since != null && format.parse(since).getTime() >= modified) {
                x.sendResponseHeaders(304, -1);
                x.close();
                return;
            }
        } catch (final java.text.ParseException e) {
            // An unreadable date gets the whole feed.
        }
        // A folio's folder (rootUri) stands for its installed copy: relative to the working directory here.
        final String text = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8)
                .replace("rootUri=\"", "rootUri=\"" + new File("").getAbsoluteFile().toURI());
        send(x, 200, "application/xml", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void cover(final HttpExchange x) throws IOException {
        final String name = new File(x.getRequestURI().getPath()).getName();
        final File file = new File(DATA, "covers/" + name);
        if (file.isFile()) {
            send(x, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            x.sendResponseHeaders(404, -1);
            x.close();
        }
    }

    private static void analytics(final HttpExchange x) throws IOException {
        if (x.getRequestMethod().equals("POST")) {
            ANALYTICS.add(readBody(x).trim());
            send(x, 200, "");
        } else {
            final StringBuilder text = new StringBuilder();
            for (final String line : recordedAnalytics()) {
                text.append(line).append('\n');
            }
            send(x, 200, "text/plain", text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** users.txt: one "emailAddress password" per line. */
    private static Map<String, String> users() throws IOException {
        final Map<String, String> users = new HashMap<String, String>();
        for (final String[] fields : lines("users.txt")) {
            users.put(fields[0], fields.length > 1 ? fields[1] : "");
        }
        return users;
    }

    private static List<String[]> lines(final String name) throws IOException {
        final List<String[]> result = new ArrayList<String[]>();
        for (final String line : Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                result.add(line.trim().split("\\s+"));
            }
        }
        return result;
    }

    private static String token(final String user) {
        return UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String xmlElement(final String xml, final String tag) {
        final Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                        .replace("&apos;", "'").replace("&amp;", "&") : null;
    }

    private static String escape(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(final HttpExchange x) throws IOException {
        final Map<String, String> query = new HashMap<String, String>();
        final String raw = x.getRequestURI().getRawQuery();
        if (raw != null) {
            for (final String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String readBody(final HttpExchange x) throws IOException {
        return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(final HttpExchange x, final int code, final String xml) throws IOException {
        send(x, code, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(final HttpExchange x, final int code, final String type, final byte[] body)
                    throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        final OutputStream out = x.getResponseBody();
        out.write(body);
        out.close();
    }
}
