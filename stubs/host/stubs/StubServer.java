package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's content server and push server, which cannot be had here. HTTP on port
 * 80 serves the files of one folder (GET /redirect/down?pname=P serves apk/P.apk, honouring
 * "Range: bytes=N-"); HTTPS on port 443 serves the same, with the key that the build makes in
 * target/stub-tls.p12; POST /push sends its body as one line to every push client connected on
 * port 8886. Run: java -cp target/test-classes stubs.StubServer FOLDER
 */
public class StubServer {
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    public static final int PUSH_PORT = 8886;

    private static StubServer instance;
    private final File root;
    /** The user id line that each push client sent, in order. */
    public final List<String> pushUsers = new CopyOnWriteArrayList<String>();
    private final List<Socket> pushClients = new CopyOnWriteArrayList<Socket>();
    private ServerSocket push;

    private StubServer(File root) {
        this.root = root;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]));
        System.out.println("serving " + args[0] + " on ports " + HTTP_PORT + ", " + HTTPS_PORT + " and " + PUSH_PORT);
    }

    /** Starts the server on the folder once per process. */
    public static synchronized StubServer start(File root) throws IOException {
        if (instance == null) {
            final StubServer server = new StubServer(root);
            HttpServer http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            for (HttpServer listener : new HttpServer[] { http, https }) {
                listener.createContext("/", exchange -> server.handle(exchange));
                listener.setExecutor(Executors.newCachedThreadPool());
                listener.start();
            }
            server.pushReachable(true);
            instance = server;
        }
        return instance;
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream("target/stub-tls.p12")) {
            char[] password = "stubpass".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Opens the push port, or closes it so that the push server can't be reached. */
    public synchronized void pushReachable(boolean reachable) throws IOException {
        if (!reachable) {
            push.close();
        } else if (push == null || push.isClosed()) {
            push = new ServerSocket(PUSH_PORT);
            final ServerSocket listening = push;
            new Thread(() -> acceptPushClients(listening)).start();
        }
    }

    private void acceptPushClients(ServerSocket push) {
        while (true) {
            try {
                Socket client = push.accept();
                pushUsers.add(readLine(client.getInputStream()));
                pushClients.add(client);
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        return line.toString("UTF-8");
    }

    /** Sends the message to every connected push client; returns how many took it. */
    public int push(String message) {
        int sent = 0;
        for (Socket client : pushClients) {
            try {
                OutputStream out = client.getOutputStream();
                out.write((message.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                sent++;
            } catch (IOException e) {
                pushClients.remove(client);
            }
        }
        return sent;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && "/push".equals(path)) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                body.write(buffer, 0, n);
            }
            send(exchange, 200, ("sent to " + push(body.toString("UTF-8").trim()) + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(root, path);
        String query = exchange.getRequestURI().getQuery();
        if ("/redirect/down".equals(path) && query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("pname=")) {
                    file = new File(root, "apk/" + pair.substring(6) + ".apk");
                }
            }
        }
        if (!file.isFile()) {
            send(exchange, 404, "not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long offset = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            offset = Long.parseLong(range.substring(6, range.length() - 1));
        }
        RandomAccessFile data = new RandomAccessFile(file, "r");
        byte[] content = new byte[(int) Math.max(0, data.length() - offset)];
        data.seek(Math.min(offset, data.length()));
        data.readFully(content);
        if (range != null && offset > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + offset + "-" + (data.length() - 1) + "/" + data.length());
        }
        data.close();
        send(exchange, offset > 0 ? 206 : 200, content);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
