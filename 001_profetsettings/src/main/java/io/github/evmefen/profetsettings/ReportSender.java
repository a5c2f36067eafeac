/*
 * Serializes a bug report into a JSON object and posts it asynchronously to the given endpoint,
 * then reports a Result through the callback. A malformed endpoint fails at once with the network
 * error on the calling thread. Otherwise the response is sorted into network failure, rate limit
 * or a parsed server reply, and the callback runs on the Minecraft client thread.
 */
package io.github.evmefen.profetsettings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

/**
 * Posts a bug report as JSON to the report endpoint and hands the
 * result back on the client thread.
 */
final class ReportSender {
    private ReportSender() {}

    /**
     * ok marks success; number is the server-assigned report number (0 on failure); error is a
     * short code such as network, rate_limited, server or the server's own error string.
     */
    record Result(boolean ok, int number, String error) {}

    private static final int MAX_BODY = 59_000;

    static void send(String endpoint, BugDiagnostics.Snapshot snap,
                            BugDiagnostics.Report report,
                            Consumer<Result> done) {
        // modVersion drops any "+" suffix; an empty result makes the user agent read
        // ProfetSettings/dev.
        String lib = ProfetSettings.modVersion(ProfetSettings.ID);
        JsonObject o = new JsonObject();
        o.addProperty("mod", snap.modId());
        o.addProperty("version", snap.modVersion());
        o.addProperty("lib", lib);
        o.addProperty("title", report.title());
        String b = report.fullBody();
        // A body over MAX_BODY characters keeps its first 59,000 characters, followed by a newline
        // and an ellipsis.
        o.addProperty("body", b.length() > MAX_BODY
                ? b.substring(0, MAX_BODY) + "\n…" : b);

        HttpRequest req;
        try {
            req = HttpRequest.newBuilder(URI.create(endpoint))
                .timeout(Duration.ofSeconds(20))
                .header("content-type", "application/json")
                .header("user-agent", "ProfetSettings/" + (lib.isEmpty() ? "dev" : lib))
                .POST(HttpRequest.BodyPublishers.ofString(o.toString(), StandardCharsets.UTF_8))
                .build();
        } catch (RuntimeException ex) { // bad endpoint / IAE
            done.accept(new Result(false, 0, "network"));
            return;
        }
        HttpClient client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(8)).build();
        client.sendAsync(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
              .whenComplete((res, ex) -> {
                  Result r;
                  if (ex != null || res == null) {
                      ProfetSettings.LOG.warn("Bug report not sent: {}",
                              ex == null ? "no response" : ex.toString());
                      r = new Result(false, 0, "network");
                  } else if (res.statusCode() == 429) {
                      r = new Result(false, 0, "rate_limited");
                  } else {
                      r = parse(res.statusCode(), res.body());
                  }
                  Result fin = r;
                  // whenComplete runs on an HTTP client thread, so the callback is handed to the
                  // client thread; fin exists because the lambda needs an effectively final value.
                  Minecraft.getInstance().execute(() -> done.accept(fin));
              });
    }

    private static Result parse(int status, String body) {
        try {
            JsonObject j = JsonParser.parseString(body).getAsJsonObject();
            // Success needs status 200, a true ok field and a number. A body that is not a JSON
            // object, or fields of the wrong type, throw and fall to the catch as server.
            if (status == 200 && j.has("ok") && j.get("ok").getAsBoolean()
                    && j.has("number"))
                return new Result(true, j.get("number").getAsInt(), "");
            String err = j.has("error") ? j.get("error").getAsString() : "server";
            ProfetSettings.LOG.warn("Bug report rejected: {} {}", status, err);
            return new Result(false, 0, err);
        } catch (RuntimeException ex) {
            ProfetSettings.LOG.warn("Bug report: bad response {}", status);
            return new Result(false, 0, "server");
        }
    }
}
