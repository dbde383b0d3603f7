package com.evvotix.yoyo.common.model;

/**
 * A user as the server describes one; AppState.currentUser holds the signed-in one.
 */
public class User {

    /** The user's chat client id, which is the uid. */
    public String clientId;
    public String nick;
    public String avatar;
    public int gender;
}
