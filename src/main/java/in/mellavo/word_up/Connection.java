/*
 * Carries text messages over one WebSocket that opens lazily, on the first sendMsg while CLOSED.
 * Messages sent before the socket is open wait in msgQ, and onOpen drains the queue in order.
 * Every incoming message goes to Controller.processResponse. The status moves CLOSED → OPENING →
 * OPEN and back to CLOSED on close, and the next sendMsg then builds a new client.
 */
package in.mellavo.word_up;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class Connection {

    /**
     * OPEN_FAILED is set only for a malformed URI. sendMsg reconnects only from CLOSED, so after
     * OPEN_FAILED it neither connects nor sends, and messages only queue.
     */
    public enum ConnectionStatus {
        OPENING,
        OPEN,
        CLOSED,
        OPEN_FAILED
    }

    private WebSocketClient mConnection = null;
    private String wsuri = "";
    private Controller controller = null;
    private ConnectionStatus wsConnStatus = ConnectionStatus.CLOSED;

    /**
     * Package-visible so Controller.checkAndSendRequest can remove superseded messages before they
     * are sent.
     */
    Queue<String> msgQ = new LinkedList<>();

    public Connection(String wsuri,Controller controller) {
        this.wsuri = wsuri;
        this.controller = controller;
    }

    private void wsConnect() {
        try {

            mConnection = new WebSocketClient(new URI(wsuri)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    // Set before draining, so the queued messages and any later sendMsg calls go
                    // straight to the open socket.
                    wsConnStatus = ConnectionStatus.OPEN;
                    // drain the queued messages; the iterator only checks for remaining items
                    Iterator<String> iterator = msgQ.iterator();
                    while (iterator.hasNext()) {
                        String msg = msgQ.remove();
                        send(msg);
                    }
                }

                @Override
                public void onMessage(String payload) {
                    controller.processResponse(payload);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    wsConnStatus = ConnectionStatus.CLOSED;
                    Log.d("WordTrek", "Connection lost."+reason);
                }

                @Override
                public void onError(Exception ex) {
                    // onClose follows
                    Log.d("WordTrek", ex.toString());
                }
            };
            mConnection.setDaemon(true);
            // connect returns before the handshake, so the status stays OPENING and sendMsg queues
            // messages until onOpen runs.
            mConnection.connect();
        } catch (URISyntaxException ex) {
            wsConnStatus = ConnectionStatus.OPEN_FAILED;
            Log.d("WordTrek", ex.toString());
        }
    }
    public void sendMsg(String msg) {
        // Example: the first call finds CLOSED, switches to OPENING and starts connecting. The
        // status is not yet OPEN, so that first message is queued and sent later by onOpen.
        if(wsConnStatus == ConnectionStatus.CLOSED) {
            wsConnStatus = ConnectionStatus.OPENING;
            wsConnect();
        }
        if(wsConnStatus == ConnectionStatus.OPEN) {
            mConnection.send(msg);
        } else {
            msgQ.add(msg);
        }
    }
    /**
     * Drops every message not yet sent; messages already written to the socket are unaffected.
     */
    public void clearMsqQueue(){
        msgQ.clear();
    }
}
