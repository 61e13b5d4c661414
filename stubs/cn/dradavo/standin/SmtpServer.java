// Stand-in for the feedback mail server: SMTP with STARTTLS and AUTH on 127.0.0.1, keeping each message it receives.
package cn.dradavo.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class SmtpServer implements AutoCloseable {
    private static final char[] PASSWORD = "standin".toCharArray();

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    /** The raw messages (headers and body as sent after DATA). */
    public final List<String> messages = new CopyOnWriteArrayList<>();

    public SmtpServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = SmtpServer.class.getResourceAsStream("/standin/smtp.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::acceptLoop, "smtp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** A TLS context that trusts this server's certificate, for the client side. */
    public SSLContext clientContext() {
        return sslContext;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> {
                    try (Socket s = socket) {
                        s.setSoTimeout(10000);
                        session(s);
                    } catch (IOException e) {
                        // a client that went away
                    }
                }, "smtp-stand-in-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void session(Socket plain) throws IOException {
        Socket socket = plain;
        BufferedReader in = reader(socket);
        OutputStream out = socket.getOutputStream();
        send(out, "220 127.0.0.1 stand-in ESMTP");
        boolean tls = false;
        String line;
        while ((line = in.readLine()) != null) {
            String upper = line.toUpperCase();
            if (upper.startsWith("EHLO") || upper.startsWith("HELO")) {
                send(out, tls ? "250-127.0.0.1\r\n250 AUTH PLAIN LOGIN" : "250-127.0.0.1\r\n250 STARTTLS");
            } else if (upper.startsWith("STARTTLS")) {
                send(out, "220 ready");
                SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, "127.0.0.1", socket.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                socket = ssl;
                in = reader(socket);
                out = socket.getOutputStream();
                tls = true;
            } else if (upper.startsWith("AUTH LOGIN")) {
                send(out, "334 VXNlcm5hbWU6");
                in.readLine();
                send(out, "334 UGFzc3dvcmQ6");
                in.readLine();
                send(out, "235 ok");
            } else if (upper.startsWith("AUTH")) {
                if (upper.trim().equals("AUTH PLAIN")) {
                    send(out, "334 ");
                    in.readLine();
                }
                send(out, "235 ok");
            } else if (upper.startsWith("DATA")) {
                send(out, "354 go on");
                StringBuilder message = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    message.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                }
                messages.add(message.toString());
                send(out, "250 kept");
            } else if (upper.startsWith("QUIT")) {
                send(out, "221 bye");
                return;
            } else {
                // MAIL, RCPT, RSET and any unknown command all get 250 ok, whatever their argument
                // or order, whereas SMTP answers an unrecognised command with 500 and one out of
                // sequence with 503.
                send(out, "250 ok");
            }
        }
    }

    private static BufferedReader reader(Socket socket) throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
    }

    private static void send(OutputStream out, String reply) throws IOException {
        out.write((reply + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
