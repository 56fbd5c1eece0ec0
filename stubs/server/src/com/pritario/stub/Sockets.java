// Part of the backend stand-in (the app's real backend isn't available): its own small program, not app code.
package com.pritario.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.FileInputStream;
import java.util.Map;

/**
 * socket.io side of the backend stand-in on 127.0.0.1:8089 (TLS): the call signalling of
 * helper/SignallingClient and the chat rooms of ConversationActivity.
 */
final class Sockets {

    static void start(String keystore, String password) throws Exception {
        Configuration cfg = new Configuration();
        cfg.setHostname("127.0.0.1");
        cfg.setPort(8089);
        // A run started right after another binds while that one's closed connections wait out TIME_WAIT.
        cfg.getSocketConfig().setReuseAddress(true);
        cfg.setKeyStoreFormat("PKCS12");
        cfg.setKeyStore(new FileInputStream(keystore));
        cfg.setKeyStorePassword(password);
        cfg.setSSLProtocol("TLS");
        SocketIOServer io = new SocketIOServer(cfg);

        // Calls: one room per room id; rtcmessage's inner message and bye go to the other member.
        io.addEventListener("create or join", Object.class, (client, room, ack) -> client.joinRoom(String.valueOf(room)));
        io.addEventListener("rtcmessage", Map.class, (client, data, ack) ->
                io.getRoomOperations(String.valueOf(data.get("room"))).sendEvent("rtcmessage", client, data.get("message")));
        io.addEventListener("bye", Object.class, (client, room, ack) -> {
            io.getRoomOperations(String.valueOf(room)).sendEvent("bye", client, String.valueOf(room));
            client.leaveRoom(String.valueOf(room));
        });

        // Chat: "join" with a chat id, then each "message" ({chat_id, ...}) goes to the others in that chat.
        io.addEventListener("join", Object.class, (client, chatId, ack) -> client.joinRoom("chat:" + chatId));
        io.addEventListener("leave", Object.class, (client, chatId, ack) -> client.leaveRoom("chat:" + chatId));
        io.addEventListener("message", Map.class, (client, msg, ack) ->
                io.getRoomOperations("chat:" + msg.get("chat_id")).sendEvent("message", client, msg));
        io.start();
    }
}
