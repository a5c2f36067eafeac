/*
 * Runs ReportSender.send against a local HttpServer that answers /report with a chosen status and
 * body, then waits on the client loop for the result. Each test names one reply and the Result it
 * must turn into: success with an issue number, rate limiting, the server's own error text, or a
 * generic server error. The callback also records whether it ran on the client thread.
 */
package io.github.evmefen.profetsettings;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How a bug report's send reads the report server's replies; results arrive on the client thread. */
class ReportSenderTest {
    @TempDir Path dir;
    Minecraft mc;
    HttpServer server;
    /**
     * Holds the request body the fake server last received, for checking what the sender posted.
     */
    final AtomicReference<String> posted = new AtomicReference<>();

    @BeforeEach
    void client() {
        // A client rooted in the temporary folder; its thread check and task loop are what the
        // result hand-over is tested against.
        mc = new Minecraft(dir.toFile(), 960, 540, new User("Dev", UUID.randomUUID()));
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop(0);
    }

    /** Serves one reply at /report and returns what the sender made of it. */
    ReportSender.Result send(int status, String reply) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", ex -> {
            posted.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            // A fixed length is given, so the whole reply body is written before close ends the
            // exchange.
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        BugDiagnostics.Snapshot snap = new BugDiagnostics.Snapshot("demo", "Demo", "1.0", "someone/demo", "26.1",
                "Fabric", "0.17", "Linux", "21", "", "", List.of(), 0, "", List.of(), List.of(), "", List.of());
        BugDiagnostics.Report report = new BugDiagnostics.Report("[1.0] It broke", "## Description\nIt broke", "", false);
        AtomicReference<ReportSender.Result> got = new AtomicReference<>();
        AtomicReference<Boolean> onClient = new AtomicReference<>();
        ReportSender.send("http://127.0.0.1:" + server.getAddress().getPort() + "/report", snap, report, r -> {
            onClient.set(mc.isSameThread());
            got.set(r);
        });
        // Sets a deadline 20 seconds out, in nanoseconds, so a sender that never calls back fails
        // the no-result check instead of hanging.
        long end = System.nanoTime() + 20_000_000_000L;
        // The wait ends on a result or the deadline; either way, the callback must have run on the
        // client thread.
        mc.managedBlock(() -> got.get() != null || System.nanoTime() > end);
        assertNotNull(got.get(), "no result");
        assertTrue(onClient.get(), "result handed over off the client thread");
        return got.get();
    }

    @Test
    void okWithNumberIsSent() throws Exception {
        assertEquals(new ReportSender.Result(true, 12, ""), send(200, "{\"ok\":true,\"number\":12}"));
        var body = JsonParser.parseString(posted.get()).getAsJsonObject();
        assertEquals("demo", body.get("mod").getAsString());
        assertEquals("[1.0] It broke", body.get("title").getAsString());
    }

    @Test
    void tooManyRequestsIsRateLimited() throws Exception {
        // The reply carries its own error text, yet status 429 still maps to rate_limited.
        assertEquals(new ReportSender.Result(false, 0, "rate_limited"), send(429, "{\"error\":\"slow down\"}"));
    }

    @Test
    void anErrorReplyCarriesItsError() throws Exception {
        assertEquals(new ReportSender.Result(false, 0, "title missing"), send(400, "{\"error\":\"title missing\"}"));
    }

    @Test
    void aReplyThatIsNotJsonIsAServerError() throws Exception {
        // Status 200 is not enough: a body that fails to parse as JSON gives the server error.
        assertEquals(new ReportSender.Result(false, 0, "server"), send(200, "<html>Bad Gateway</html>"));
    }
}
