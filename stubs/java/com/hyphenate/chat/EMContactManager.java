// Stand-in for the Hyphenate (Easemob) chat SDK (not rebuilt): contacts, kept in memory for
// every user of the process. Adding a contact makes the two users each other's contacts at
// once (invitations are always accepted). Each request needs a logged-in user.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {

    private static final Map<String, Set<String>> contactsByUser = new HashMap<String, Set<String>>();

    private final EMClient client;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public void addContact(String username, String reason) throws HyphenateException {
        String me = loggedInUser();
        if (TextUtils.isEmpty(username) || username.equals(me)) {
            throw new HyphenateException(EMError.INVALID_USER_NAME, "cannot add " + username);
        }
        synchronized (contactsByUser) {
            contactsOf(me).add(username);
            contactsOf(username).add(me);
        }
    }

    public void deleteContact(String username) throws HyphenateException {
        String me = loggedInUser();
        synchronized (contactsByUser) {
            contactsOf(me).remove(username);
            contactsOf(username).remove(me);
        }
    }

    public List<String> getAllContactsFromServer() throws HyphenateException {
        String me = loggedInUser();
        synchronized (contactsByUser) {
            return new ArrayList<String>(contactsOf(me));
        }
    }

    private String loggedInUser() throws HyphenateException {
        String me = client.getCurrentUser();
        if (me == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return me;
    }

    private static Set<String> contactsOf(String user) {
        Set<String> contacts = contactsByUser.get(user);
        if (contacts == null) {
            contacts = new LinkedHashSet<String>();
            contactsByUser.put(user, contacts);
        }
        return contacts;
    }
}
