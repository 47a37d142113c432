// Stand-in for the vendor's API server: answers a POST to /a/b with the file a/b.json of a folder (200), else 404.
// It speaks HTTPS, with the key in the javax.net.ssl.keyStore setting, behind a CONNECT proxy that the app's fixed
// URLs reach through the JVM's proxy setting: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT.
package apiserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public class ApiServer {

    /** Usage: ApiServer PORT FOLDER */
    public static void main(String[] args) throws IOException, GeneralSecurityException {
        ServerSocket proxy = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("ApiServer serving " + args[1] + " on 127.0.0.1:" + proxy.getLocalPort());
    }

    /** Starts serving the folder, and the proxy to it on 127.0.0.1; port 0 takes a free one. Closing the proxy stops both. */
    public static ServerSocket start(int port, Path folder) throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            System.out.println("ApiServer: " + exchange.getRequestMethod() + " " + path);
            Path file = folder.resolve(path.substring(1) + ".json");
            exchange.getRequestBody().readAllBytes();
            if ("POST".equals(exchange.getRequestMethod()) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        ServerSocket proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        run(() -> {
            try {
                while (true) {
                    tunnel(proxy.accept(), server.getAddress());
                }
            } catch (IOException e) {
                server.stop(0);
            }
        });
        return proxy;
    }

    /** Joins a client that asks CONNECT to the HTTPS server; closes any other. */
    private static void tunnel(Socket client, InetSocketAddress target) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        while (head.indexOf("\r\n\r\n") < 0) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            head.append((char) c);
        }
        String request = head.toString().split("\r\n")[0];
        if (!request.startsWith("CONNECT ")) {
            client.close();
            return;
        }
        System.out.println("ApiServer: " + request);
        Socket server = new Socket(target.getAddress(), target.getPort());
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        pipe(client, server);
        pipe(server, client);
    }

    private static void pipe(Socket from, Socket to) {
        run(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException ignored) {
                // the other side closed
            }
        });
    }

    private static void run(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
}
