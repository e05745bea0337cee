/*
 * Stand-in for the billing server that app.game.core.OrderActivator posts its order to, which
 * cannot be had here: a small HTTP server on loopback (127.0.0.1:18072) that takes the order and
 * answers in the form the game parses, "status=<code>\r". It answers 1312 (not subscribed), so
 * nothing is paid; only a test's own call to answer() changes the code. Its main starts it, then
 * MicroEmulator's phone with the arguments given; the phone reads the order URL (Order-URL) from
 * stand-in.jad beside this file.
 */
package billing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class BillingStandIn {
    public static final int PORT = 18072;
    private static HttpServer server;
    private static String status = "1312";
    /** The orders taken. */
    public static int orders;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/bizcontrol/OrderSingleGame", exchange -> {
            InputStream in = exchange.getRequestBody();
            while (in.read() >= 0) {
                // The order's form data; this stand-in takes any.
            }
            orders++;
            byte[] answer = ("hRet=0\r\nstatus=" + status + "\r\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
    }

    /** For a test only: the status code the next orders get. */
    public static void answer(String code) {
        status = code;
    }

    public static void main(String[] args) throws Exception {
        start();
        org.microemu.app.Main.main(args);
    }
}
