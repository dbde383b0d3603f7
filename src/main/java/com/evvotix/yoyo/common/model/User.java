package com.evvotix.yoyo.common.model;

/**
 * A user as the server describes one; AppState.currentUser holds the signed-in one.
 */
public class User implements java.io.Serializable {
    public String uid;
    public String avatar;
}
