package in.mellavo.word_up;

import android.util.Log;

import c.a.a.d;
import c.a.a.e;
import c.a.a.f;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Opens the socket lazily on the first send. Messages sent before the socket opens wait in msgQ.
 */
public class Connection {

    public enum ConnectionStatus {
        OPENING,
        OPEN,
        CLOSED,
        OPEN_FAILED
    }

    private final d mConnection = new d();
    private String wsuri = "";
    private Controller controller = null;
    private ConnectionStatus wsConnStatus = ConnectionStatus.CLOSED;

    /**
     * Controller reads and edits this queue directly.
     */
    Queue<String> msgQ = new LinkedList<>();

    public Connection(String wsuri,Controller controller) {
        this.wsuri = wsuri;
        this.controller = controller;
    }

    private void wsConnect() {
        try {

            mConnection.a(wsuri, new f() {
                @Override
                public void onOpen() {
                    wsConnStatus = ConnectionStatus.OPEN;
                    // drain the queued messages; the iterator only checks for remaining items
                    Iterator<String> iterator = msgQ.iterator();
                    while (iterator.hasNext()) {
                        // remove() takes from the head, so queued messages go out in the order
                        // they were added.
                        String msg = msgQ.remove();
                        mConnection.a(msg);
                    }
                }

                @Override
                public void onTextMessage(String payload) {
                    controller.processResponse(payload);
                }

                @Override
                public void onClose(int code, String reason) {
                    // Queued messages are kept; the next sendMsg reconnects from CLOSED.
                    wsConnStatus = ConnectionStatus.CLOSED;
                    Log.d("WordTrek", "Connection lost."+reason);
                }
            });
        } catch (e ex) {
            wsConnStatus = ConnectionStatus.OPEN_FAILED;
            Log.d("WordTrek", ex.toString());
        }
    }
    public void sendMsg(String msg) {
        // Only CLOSED starts a connection. While OPENING or OPEN_FAILED, messages are queued.
        if(wsConnStatus == ConnectionStatus.CLOSED) {
            wsConnStatus = ConnectionStatus.OPENING;
            wsConnect();
        }
        if(wsConnStatus == ConnectionStatus.OPEN) {
            mConnection.a(msg);
        } else {
            msgQ.add(msg);
        }
    }
    public void clearMsqQueue(){
        msgQ.clear();
    }
}
