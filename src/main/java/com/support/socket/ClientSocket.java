package com.support.socket;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * One request/reply exchange with a host's socket server on port 1101: the message is written
 * as it is (no newline) and one line is read back as the reply.
 */
public class ClientSocket {

    private static final int PORT = 1101;
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * The socket I/O runs on a thread of its own and this waits for it, at most the connect and
     * read timeouts.
     *
     * @return the reply line, or null on any failure or timeout.
     */
    public static String process(final String message, final String host) {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(host, PORT), CONNECT_TIMEOUT);
                    socket.setSoTimeout(READ_TIMEOUT);
                    // Sent with no terminator or length prefix. readLine returns once the server
                    // sends a line break or closes the connection.
                    socket.getOutputStream().write(message.getBytes("UTF-8"));
                    socket.getOutputStream().flush();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    // Null if the server closes without sending anything.
                    return reader.readLine();
                } finally {
                    socket.close();
                }
            }
        });
        // A new thread per call, so the caller can stop waiting at a deadline of its own.
        new Thread(task).start();
        try {
            // Waits 15000 ms, the sum of both socket timeouts, so the socket's own timeouts
            // normally fire first.
            return task.get(CONNECT_TIMEOUT + READ_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            // The interrupt does not unblock socket I/O. That thread ends when a socket timeout
            // fires and its finally closes the socket.
            task.cancel(true);
            return null;
        }
    }

    /** Runs process in the background: execute(message, host) hands the reply to onPostExecute. */
    public abstract static class Exchange extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the message and params[1] the host.
            return process(params[0], params[1]);
        }
    }
}
