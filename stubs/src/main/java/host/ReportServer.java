// Stand-in for the Profet Settings bug-report server: takes ReportSender's JSON POST on 127.0.0.1, keeps and
// prints each report, numbers them and answers {"ok":true,"number":N}; anything else gets {"error":...}.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportServer {
    /** The reports received, in order; report N is reports.get(N - 1). */
    public static final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    /** Standard output as the start found it: the reports are not the game's log (logs/latest.log). */
    private static final PrintStream OUT = System.out;

    /** Starts the server on a free port; returns the URL to POST reports to. */
    public static String start() throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/report", ReportServer::handle);
        s.start();
        String url = "http://127.0.0.1:" + s.getAddress().getPort() + "/report";
        System.out.println("[report server] " + url);
        return url;
    }

    private static void handle(HttpExchange x) throws IOException {
        int status = 200;
        String answer;
        try (x) {
            if (!x.getRequestMethod().equals("POST")) {
                status = 405;
                answer = error("method");
            } else {
                JsonObject r = null;
                try {
                    r = JsonParser.parseString(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    for (String k : new String[] {"mod", "title", "body"}) r.get(k).getAsString();
                } catch (RuntimeException e) {
                    r = null;
                }
                if (r == null) {
                    status = 400;
                    answer = error("malformed");
                } else {
                    int n;
                    synchronized (reports) {
                        reports.add(r);
                        n = reports.size();
                    }
                    OUT.println("[report #" + n + "] " + r.get("mod").getAsString() + " " + str(r, "version") + " (lib "
                            + str(r, "lib") + "): " + r.get("title").getAsString() + "\n" + r.get("body").getAsString());
                    answer = "{\"ok\":true,\"number\":" + n + "}";
                }
            }
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("content-type", "application/json");
            x.sendResponseHeaders(status, b.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(b);
            }
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "?";
    }

    private static String error(String what) {
        JsonObject o = new JsonObject();
        o.addProperty("error", what);
        return o.toString();
    }
}
