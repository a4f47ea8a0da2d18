/*
 * Checks that NotificationManager closes its connection once the push endpoint answers. A plain
 * ServerSocket plays the endpoint and sendNotification runs on a second thread. The test thread
 * reads the request headers, sends an empty 200 and then reads until the stream ends. That end
 * only comes if the sender closes; otherwise the 10-second read timeout throws and the test fails.
 */
package com.mimetro.touch.notification;

import com.mimetro.touch.notification.config.NotificationConfigBean;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.beans.BeanUtils;

public class NotificationManagerTest {

    /** Once the push endpoint has answered, the sender closes its connection. */
    @Test
    public void connectionIsClosedAfterSend() throws Exception {
        // Port 0 picks a free loopback port; a backlog of 1 is enough for the single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NotificationConfigBean config = new NotificationConfigBean();
            config.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/");
            config.setServerKey("key");
            // instantiateClass is given the declared constructor and makes it accessible, so it
            // works even if that constructor is not public.
            NotificationManager manager = BeanUtils.instantiateClass(
                    NotificationManager.class.getDeclaredConstructor(NotificationConfigBean.class), config);
            // The sender runs on its own thread because the test thread must accept and answer as
            // the server.
            Thread sender = new Thread(() -> manager.sendNotification(
                    new NotificationMessage("shop/Bot", "hello", "tenant1", "room1", "token1"), "token1"));
            sender.start();
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                InputStream in = socket.getInputStream();
                String request = "";
                // Reads one byte at a time until the blank line that ends the HTTP headers.
                while (!request.endsWith("\r\n\r\n")) {
                    request += (char) in.read();
                }
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // the rest of the request body, then the end of the stream: a SocketTimeoutException
                // if the sender keeps the connection open
                while (in.read() != -1) {
                }
            }
            // Waits until sendNotification has returned.
            sender.join();
        }
    }
}
