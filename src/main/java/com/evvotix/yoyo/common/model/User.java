package com.evvotix.yoyo.common.model;

import java.io.Serializable;

/**
 * A user as the server describes one; AppState.currentUser holds the signed-in one.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uid;
    /** The user's chat client id, which is the uid. */
    public String clientId;
    public String nick;
    public String avatar;
    /** The server sends "1" (male) or "2" (female); the app keeps female as true. */
    public boolean gender;
}
