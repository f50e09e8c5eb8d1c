// Stand-in for the maker's static servers (review criteria, adverts and their images), which
// can't be had here. It serves the files under stubs/server/www from this machine by URL path, as
// an HTTP proxy: the JVM's http(s).proxyHost/proxyPort settings (surefire's argLine in pom.xml)
// send the placeholder hosts to it. An https request comes as CONNECT: the stand-in answers inside
// the tunnel with its own certificate for that host (stubs/server/standin.p12, which the same
// argLine makes the JVM trust). Tests and the app's start run it for their own time only.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer implements Runnable {

    private static final File ROOT = new File("stubs/server/www");

    private final ServerSocket mServerSocket;
    private final SSLContext mSslContext;

    private StandInServer() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        mSslContext = SSLContext.getInstance("TLS");
        mSslContext.init(keys.getKeyManagers(), null, null);
        mServerSocket = new ServerSocket(Integer.getInteger("http.proxyPort"), 50,
                InetAddress.getLoopbackAddress());
    }

    /** Listens on the proxy port until stop(). */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        Thread thread = new Thread(server, "stand-in server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public void stop() throws IOException {
        mServerSocket.close();
    }

    @Override
    public void run() {
        while (!mServerSocket.isClosed()) {
            try {
                Socket socket = mServerSocket.accept();
                new Thread(() -> handle(socket)).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket client = socket) {
            String[] request = readHead(client.getInputStream()).split(" ");
            if (!"CONNECT".equals(request[0])) {
                answer(client.getOutputStream(), URI.create(request[1]).getPath());
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            String host = request[1].substring(0, request[1].lastIndexOf(':'));
            try (SSLSocket tls = (SSLSocket) mSslContext.getSocketFactory()
                    .createSocket(client, host, client.getPort(), false)) {
                tls.setUseClientMode(false);
                answer(tls.getOutputStream(), readHead(tls.getInputStream()).split(" ")[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads the request's head byte by byte, so nothing after it is consumed; returns its first line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            if (head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
                break;
            }
        }
        String text = head.toString(StandardCharsets.US_ASCII);
        return text.substring(0, Math.max(text.indexOf("\r\n"), 0));
    }

    private static void answer(OutputStream out, String path) throws IOException {
        File file = new File(ROOT, path);
        boolean found = file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        String type = path.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8";
        out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
