// Stand-in for the Hyphenate (Easemob) chat SDK (not rebuilt): groups and their members, kept
// in memory for every user of the process. Each request needs a logged-in user.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMGroupManager {

    private static final Map<String, Set<String>> membersByGroup = new HashMap<String, Set<String>>();

    private final EMClient client;

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        String me = loggedInUser();
        synchronized (membersByGroup) {
            existingMembers(groupId).remove(me);
        }
    }

    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        loggedInUser();
        synchronized (membersByGroup) {
            existingMembers(groupId).remove(username);
        }
    }

    /**
     * The chat server's side: the app's server creates a group with its members (the backend
     * stand-in does so from its data); the app never creates one.
     */
    public static void putServerGroup(String groupId, List<String> members) {
        synchronized (membersByGroup) {
            membersByGroup.put(groupId, new LinkedHashSet<String>(members));
        }
    }

    /** A copy of the group's members, or null when there is no such group. */
    static List<String> membersOf(String groupId) {
        synchronized (membersByGroup) {
            Set<String> members = membersByGroup.get(groupId);
            return members == null ? null : new ArrayList<String>(members);
        }
    }

    private static Set<String> existingMembers(String groupId) throws HyphenateException {
        Set<String> members = membersByGroup.get(groupId);
        if (members == null) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "no group " + groupId);
        }
        return members;
    }

    private String loggedInUser() throws HyphenateException {
        String me = client.getCurrentUser();
        if (me == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return me;
    }
}
