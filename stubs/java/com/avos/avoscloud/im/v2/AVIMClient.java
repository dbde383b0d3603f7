// Stand-in for the LeanCloud IM v2 SDK (not served, a cloud service): the clients of this
// process, one per client id, and the conversations they share, kept in memory. A message sent
// into a conversation is kept there and delivered to each other member that has a client here.
// Callbacks run on the calling thread.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVIMClient {

    private static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();
    static final Map<String, Room> rooms = new HashMap<String, Room>();
    private static int nextRoomId;

    private final String clientId;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        synchronized (clients) {
            AVIMClient client = clients.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                clients.put(clientId, client);
            }
            return client;
        }
    }

    static AVIMClient existing(String clientId) {
        synchronized (clients) {
            return clients.get(clientId);
        }
    }

    public String getClientId() {
        return clientId;
    }

    /** This client's view of the conversation with that id (one without members if unknown). */
    public AVIMConversation getConversation(String conversationId) {
        synchronized (rooms) {
            Room room = rooms.get(conversationId);
            if (room == null) {
                room = new Room(conversationId, null, new LinkedHashSet<String>(), null);
            }
            return new AVIMConversation(this, room);
        }
    }

    /**
     * Creates a conversation of this client and the given members. With isUnique, an existing
     * conversation with the same members is returned instead.
     */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
            boolean isTransient, boolean isUnique, AVIMConversationCreatedCallback callback) {
        Set<String> all = new LinkedHashSet<String>();
        all.add(clientId);
        all.addAll(members);
        Room found = null;
        synchronized (rooms) {
            if (isUnique) {
                for (Room room : rooms.values()) {
                    if (room.members.equals(all)) {
                        found = room;
                        break;
                    }
                }
            }
            if (found == null) {
                found = new Room("conv" + (++nextRoomId), clientId, all, name);
                rooms.put(found.id, found);
            }
        }
        callback.done(new AVIMConversation(this, found), null);
    }

    /** A conversation's state, shared by the clients of its members. */
    static final class Room {
        final String id;
        final String creator;
        final Set<String> members;
        final String name;
        final List<AVIMMessage> messages = new ArrayList<AVIMMessage>();

        Room(String id, String creator, Set<String> members, String name) {
            this.id = id;
            this.creator = creator;
            this.members = members;
            this.name = name;
        }
    }
}
