// Stands in for the web servers the app calls (the dispatch office's IIS and Google's front
// end): a small HTTP/1.1 server on a loopback socket, plain or TLS, one request per connection.
// Its connection acceptor also serves the socket service (VerifySocketServer).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class HttpStandIn {

    /** One request as it came. Header names are lower-case. */
    static final class Request {
        String path;
        String query = "";
        final Map<String, String> headers = new HashMap<String, String>();
        String body;
    }

    static final class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    interface Handler {
        Reply handle(Request request);
    }

    static Reply notFound(String path) {
        return new Reply(404, "text/plain; charset=utf-8", "Not Found: " + path);
    }

    private HttpStandIn() {
    }

    /** One connection's exchange, run on a thread of its own; the socket is closed after it. */
    interface Connection {
        void exchange(Socket socket) throws Exception;
    }

    /** Accepts the server's connections on daemon threads, each served on one of its own. */
    static void accept(final String name, final ServerSocket server, final Connection connection) {
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        Thread exchange = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try (Socket s = socket) {
                                    connection.exchange(s);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, name + " connection");
                        exchange.setDaemon(true);
                        exchange.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, name);
        accept.setDaemon(true);
        accept.start();
    }

    /** Serves HTTP on the server socket, each request answered by the handler. */
    static void serve(String name, ServerSocket server, final Handler handler) {
        accept(name, server, new Connection() {
            @Override
            public void exchange(Socket socket) throws IOException {
                HttpStandIn.exchange(socket, handler);
            }
        });
    }

    private static void exchange(Socket socket, Handler handler) throws IOException {
        InputStream in = socket.getInputStream();
        Request request = new Request();
        // Only the target is kept from the request line. The method and version are ignored, so
        // every method reaches the handler alike.
        String target = readLine(in).split(" ")[1];
        int q = target.indexOf('?');
        request.path = q < 0 ? target : target.substring(0, q);
        request.query = q < 0 ? "" : target.substring(q + 1);
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            int colon = header.indexOf(':');
            // A repeated header name keeps only its last value.
            request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                    header.substring(colon + 1).trim());
        }
        String length = request.headers.get("content-length");
        // The body is read only by Content-Length. A chunked request body, which HTTP/1.1 servers
        // must accept, is left unread here.
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        for (int read = 0; read < body.length; ) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                throw new IOException("Body cut short");
            }
            read += n;
        }
        request.body = new String(body, StandardCharsets.UTF_8);

        Reply reply = handler.handle(request);
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + reply.status + " " + reason(reply.status) + "\r\n"
                + "Content-Type: " + reply.contentType + "\r\n"
                + "Content-Length: " + out.length + "\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream os = socket.getOutputStream();
        os.write(head.getBytes(StandardCharsets.ISO_8859_1));
        os.write(out);
        os.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("Connection closed in the request head");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static String reason(int status) {
        // Any status other than 200 or 404 gets the phrase Internal Server Error, whatever its
        // code.
        switch (status) {
            case 200:
                return "OK";
            case 404:
                return "Not Found";
            default:
                return "Internal Server Error";
        }
    }

    /** The query's parameters, decoded; a value that is not valid URL encoding is kept as it came. */
    static Map<String, String> parameters(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                value = value.replace('+', ' ');
            }
            params.put(key, value);
        }
        return params;
    }
}
