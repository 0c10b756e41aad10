// Stand-in for the ZaltaVia statistics server, which can't be had: it accepts the SDK's uploads
// (LaunchTask's JSON POST) on 127.0.0.1 and keeps every body received for a test to read.
package com.zaltavia.statistics.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Start with {@link #start()}, point the app at {@link #getUploadUrl()} through the system
 * property com.zaltavia.statistics.b.Config.UPLOAD_URL_PROPERTY, read bodies with
 * {@link #takeUpload(long)}, answer with another status through {@link #setStatus(int)}, and
 * {@link #stop()} at the end.
 */
public class StatisticsServer {

    public static final String PATH = "/upload";

    private final HttpServer server;
    private final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
    private volatile int status = 200;

    private StatisticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                uploads.add(body.toString(StandardCharsets.UTF_8));
            }
            int code = status;
            byte[] reply = (code == 200 ? "{\"status\":\"ok\"}" : "{\"status\":\"refused\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1 on a free port. */
    public static StatisticsServer start() throws IOException {
        return new StatisticsServer();
    }

    public String getUploadUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The status every later upload is answered with: 200 accepts, anything else refuses. */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the next upload body received (accepted or refused), or null when none arrives in time
     */
    public String takeUpload(long timeoutMillis) throws InterruptedException {
        return uploads.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
