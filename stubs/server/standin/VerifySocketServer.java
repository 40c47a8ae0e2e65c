// Stands in for the dispatch office's socket service on port 1101, reached as verify.example
// (verification codes, sign-up and sign-in strings) and as driver.example (driver tracking): the
// client writes one message without a newline and keeps its output open, then reads one line;
// the answer comes from Office.socketAnswer.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

final class VerifySocketServer {

    /** How long the first bytes of a message may take. */
    private static final int FIRST_READ_MILLIS = 20000;
    /** A pause this long after some bytes ends the message, as the client does not close. */
    private static final int IDLE_GAP_MILLIS = 100;

    private VerifySocketServer() {
    }

    static void serve(ServerSocket server) {
        HttpStandIn.accept("socket service 1101", server, new HttpStandIn.Connection() {
            @Override
            public void exchange(Socket socket) throws IOException {
                VerifySocketServer.exchange(socket);
            }
        });
    }

    private static void exchange(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        socket.setSoTimeout(FIRST_READ_MILLIS);
        int n = in.read(buffer);
        while (n > 0) {
            message.write(buffer, 0, n);
            if (buffer[n - 1] == '\n') {
                break;
            }
            socket.setSoTimeout(IDLE_GAP_MILLIS);
            try {
                n = in.read(buffer);
            } catch (SocketTimeoutException e) {
                break;
            }
        }
        String reply = Office.socketAnswer(new String(message.toByteArray(), StandardCharsets.UTF_8).trim());
        OutputStream out = socket.getOutputStream();
        out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
