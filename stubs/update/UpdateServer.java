// Stand-in for the update server (update.vendor.example cannot be had here): serves the files of a folder
// over http on this machine's loopback, and routes this JVM's https requests there, same path.
package update;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public final class UpdateServer {
    private static final String PORT = "update.server.port";
    private static HttpServer server;

    private UpdateServer() {
    }

    public static synchronized void serve(File root) throws IOException {
        if (server != null) server.stop(0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        if (System.getProperty(PORT) == null) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String host = InetAddress.getLoopbackAddress().getHostAddress();
                    return new URL("http", host, Integer.getInteger(PORT), url.getFile()).openConnection();
                }
            });
        }
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    }
}
