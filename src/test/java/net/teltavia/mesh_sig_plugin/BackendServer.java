/*
 * Runs the backend script with node as a child process and learns its port from the first line the
 * script prints. The constructor blocks until that line arrives. A daemon thread then reads the
 * rest of the output so the process does not stall on a full pipe, and close destroys the process.
 */
package net.teltavia.mesh_sig_plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test helper: starts the stand-in backend (stubs/backend/server.js) on 127.0.0.1 and a free port, and stops it. */
public class BackendServer implements AutoCloseable {

    private final Process process;
    public final int port;

    public BackendServer() throws IOException {
        // The port argument 0 asks for a free port; stderr is merged into stdout so errors appear
        // where the first line is read.
        process = new ProcessBuilder("node", "stubs/backend/server.js", "0").redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.startsWith("listening ")) {
            process.destroy();
            throw new IOException("backend did not start: " + line);
        }
        // A first line of "listening 43121" gives port 43121.
        port = Integer.parseInt(line.substring("listening ".length()).trim());
        Thread drain = new Thread(() -> {
            try {
                while (reader.readLine() != null) {
                    // keeps the pipe from filling
                }
            } catch (IOException ignored) {
            }
        });
        // Daemon so the reader thread does not keep the JVM alive after the tests.
        drain.setDaemon(true);
        drain.start();
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Calls one of the server's test-only routes (/stub/...) and returns the HTTP status. */
    public int post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer; an error status is returned,
        // not thrown.
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
