/*
 * Part of the plain stand-in server (see StandInServer): the voice-broadcast WebSocket that SocketManager connects to
 * (socket.url in the test conf.properties), on Java-WebSocket's WebSocketServer. It keeps what each client sends (its
 * heartbeat, the user id) and pushes a notice to every client in the shape the app reads: {"body":{"content":…}}.
 */
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VoiceSocket extends WebSocketServer {

    /** The port socket.url in src/test/resources/conf.properties names. */
    public static final int PORT = 18544;

    /** Every text a client sent, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public VoiceSocket() {
        super(new InetSocketAddress("127.0.0.1", PORT));
        setReuseAddr(true);
    }

    /** Pushes a notice to be read aloud to every connected client. */
    public void announce(String content) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("content", content);
        broadcast(StandInServer.GSON.toJson(Collections.singletonMap("body", body)));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
